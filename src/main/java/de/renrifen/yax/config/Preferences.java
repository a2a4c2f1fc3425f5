package de.renrifen.yax.config;

import de.renrifen.yax.YaxFactory;
import de.renrifen.yax.common.ConfigurationEvent;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.LogBuilder;
import de.renrifen.yax.log.Message;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and stores YAX preferences.
 */
public class Preferences extends LogBuilder implements NamespaceContext {
	/**
	 * The file is looked up directly inside the directory returned by
	 * YaxFactory.getYaxConfigurationDirectory(), with "/" as the separator.
	 */
	private final static String PREFERENCES_FILE = "preferences.xml";
	
	public final static String AUTOMATIC_OUTPUT = "automaticOutput";
	public final static String APPEARANCE = "appearance";
	public final static String BASE_URI = "baseURI";
	public final static String BOOLEAN = "boolean";
	public final static String CHECK_TRANSFORMER_AVAILABILITY = "checkTransformerAvailability";
	public final static String CLASSNAME = "classname";
	public final static String COLOR = "color";
	public final static String DOT = ".";
	public final static String DEFAULT = "default";
	public final static String DEFAULT_ENCODING = "defaultEncoding";
	/**
	 * A null transformer name stands for the system default XSLT transformer.
	 * setDefaultTransformer also falls back to null when the configured name is unusable.
	 */
	public final static String DEFAULT_TRANSFORMER = null;
	public final static String EXPLICIT_CONNECTION = "explicitConnection";
	public final static String EXPLICIT_PORT = "explicitPort";
	private final static String ISO_8859_1 = "ISO-8859-1";
	public final static String IMPLICIT_CONNECTION = "implicitConnection";
	public final static String IMPLICIT_PORT = "implicitPort";
	public final static String NAME = "name";	
	public final static String STANDARD_IMPLEMENTATION_WARNINGS = "standardImplementationWarnings";
	public final static String PREFERENCE_VALUE_MESSAGES = "preferenceValueMessages";
	public final static String PIPE_TRACE = "pipetrace";
	public final static String PORT_TRACE = "porttrace";	
	public final static String PREFERENCES = "preferences";
	public final static String PROCESS = "process";
	public final static String SAXON6 = "Saxon6";
	public final static String SAXON8 = "Saxon8";
	public final static String STRING = "string";
	public final static String SUPPRESS = "suppress";
	public final static String TRANSFORMER = "transformer";
	public final static String TRANSFORMERS = "transformers";	
	private final static String UTF_8 = "UTF-8";
	private final static String XINCLUDE = "xinclude";
	public final static String XSLTC = "XSLTC";
	
	public static final String BLACK = "black";
	public static final String GREEN = "green";
	public static final String RED = "red";	
	
	/**
	 * These fields are static and start at their declared defaults. The constructor overwrites
	 * them one at a time, so any read that never runs leaves the declared value in place.
	 */
	private static boolean checkTransformerAvailability = false;
	private static String defaultTransformer = DEFAULT_TRANSFORMER;
	private static boolean preferenceValueMessages = true;
	private static boolean standardImplementationWarnings = true;
	private static boolean pipeTraceAutomaticOutput = true;
	private static String pipeTraceExplicitConnectionColor = GREEN;
	private static String pipeTraceExplicitPortColor = GREEN;
	private static String pipeTraceImplicitConnectionColor = BLACK;
	private static String pipeTraceImplicitPortColor = BLACK;
	private static boolean portTraceAutomaticOutput = true;
	private static String portTraceExplicitConnectionColor = GREEN;
	private static String portTraceExplicitPortColor = GREEN;
	private static String portTraceImplicitConnectionColor = BLACK;
	private static String portTraceImplicitPortColor = BLACK;
	/**
	 * Starts as "." but readPreference defaults to the absolute working directory. The "." only
	 * survives when reading stops before setProcessBaseURI, for example when the preferences file
	 * is missing.
	 */
	private static String processBaseURI = DOT;
	private static boolean processSuppress = false;	
	private static String xIncludeDefaultEncoding = UTF_8;
	
	

	/**
	 * Keyed by the transformer's name attribute. Only setTransformers fills it, and only once,
	 * because the constructor runs once through getInstance.
	 */
	private static Map<String, Component> transformers = new HashMap<String, Component>();
	
	private static File preferencesFile = null;	
	private Document preferencesDocument = null;
	private static Preferences preferences = null;
	
	

	/**
	 * Records the prefix the file itself declares for the yax namespace. It is used only to check
	 * that the namespace is present. Queries always use getYaxPrefix().
	 */
	private String yaxNSPrefix = null;
	
	/**
	 * Every failure here is logged and never thrown, so getInstance always returns an instance,
	 * possibly holding only the declared defaults.
	 */
	private Preferences() {
		preferencesFile = new File(YaxFactory.getYaxConfigurationDirectory() + "/" + PREFERENCES_FILE);
		if(preferencesFile.exists()) {
			log(new ConfigurationEvent(this, new Message("Preferences file '" + preferencesFile.getAbsolutePath() + "' will be used.", Log.VERBOSE)));
		} else {
			log(new ConfigurationEvent(this, new Message("Can't find preferences file at '" + preferencesFile.getAbsolutePath() + "'. Application preferences will be used.", Log.WARN)));			
		}
		
		try {		
			// Must run first because every later read queries preferencesDocument. If the file is
			// missing it throws, the catch below logs it, and no preference is read at all.
			setPreferencesDocument();
			// Must precede the other reads because readPreference checks this flag to decide
			// whether to log each value. During this call the flag still holds its declared value
			// true, so its own value is always logged.
			setPreferenceValueMessages();
			setCheckTransformerAvailability();
			setProcessBaseURI();
			setPipeTraceAutomaticOutput();
			setPipeTraceExplicitConnectionColor();
			setPipeTraceExplicitPortColor();
			setPipeTraceImplicitConnectionColor();
			setPipeTraceImplicitPortColor();
			setPortTraceAutomaticOutput();
			setPortTraceExplicitConnectionColor();
			setPortTraceExplicitPortColor();
			setPortTraceImplicitConnectionColor();
			setPortTraceImplicitPortColor();
			setProcessSuppress();
			setStandardImplementationWarnings();
			setXIncludeDefaultEncoding();
			// Must precede setDefaultTransformer, which discards a default name not found in the
			// transformers map.
			setTransformers();
			setDefaultTransformer();
			
			// Runs after both setCheckTransformerAvailability and setTransformers, so it sees the
			// configured flag and a filled map.
			if(isCheckTransformerAvailability()) {
				checkTransformerAvailability();
			}
		} catch(ConfigurationException ce) {
			log(new ConfigurationEvent(this, new Message("Error during preferences initialization", Log.ERROR)));
		}	
	}
	
	/**
	 * Sets the <code>standardImplementationWarnings</code> attribute value of
	 * the current <code>Preferences</code>. The
	 * <code>standardImplementationWarnings</code> attribute indicates whether
	 * XProc implementation warning messages should be generated or not. Default
	 * attribute is <code>true</code>
	 * 
	 * @throws ConfigurationException
	 */
	private void setStandardImplementationWarnings() throws ConfigurationException {
		// "//" matches a yax:process element anywhere in the document, and readPreference uses
		// only the first match.
		standardImplementationWarnings = (Boolean)readPreference("//" + getYaxPrefix() + ":" + PROCESS, 
									  STANDARD_IMPLEMENTATION_WARNINGS + " of " + PROCESS, 
									  STANDARD_IMPLEMENTATION_WARNINGS, true, BOOLEAN);
	}	
	
	/**
	 * Sets the <code>preferenceValueMessages</code> attribute value of the last
	 * preferences. The <code>preferenceValueMessages</code> attribute indicates
	 * whether control messages for all preference values should be generated in
	 * the log file or not. Default attribute is <code>false</code>
	 * 
	 * @throws ConfigurationException
	 */
	private void setPreferenceValueMessages() throws ConfigurationException {
		preferenceValueMessages = (Boolean)readPreference("//" + getYaxPrefix() + ":" + PROCESS, 
				      					 	  PREFERENCE_VALUE_MESSAGES + " of " + PROCESS, 
				      					 	  PREFERENCE_VALUE_MESSAGES, false, BOOLEAN);
	}
	
	/**
	 * Sets the <code>checkTransformerAvailability</code> attribute value of the
	 * last preferences. The <code>checkTransformerAvailability</code> attribute
	 * indicates whether the availability of all transformers registered within
	 * preferences file should be verified during startup or not. Default
	 * attribute is <code>false</code>
	 * 
	 * @throws ConfigurationException
	 */
	private void setCheckTransformerAvailability() throws ConfigurationException {
		checkTransformerAvailability = (Boolean)readPreference("//" + getYaxPrefix() + ":" + TRANSFORMERS, 
									   CHECK_TRANSFORMER_AVAILABILITY + " of " + TRANSFORMERS, 
									   CHECK_TRANSFORMER_AVAILABILITY, false, BOOLEAN);
	}
	
	/**
	 * Sets the base URI attribute value of the last preferences. The base URI
	 * attribute is used as base URI for all relative URI references.
	 * 
	 * @throws ConfigurationException
	 */
	private void setProcessBaseURI() throws ConfigurationException  {
		// The default is the absolute path of the working directory with a trailing "/". For
		// example, starting in /work gives "/work/".
		processBaseURI = (String)readPreference("//" + getYaxPrefix() + ":" + PROCESS, BASE_URI + " of " + PROCESS, 
										        BASE_URI,
										        new File(DOT).toURI().getPath(), STRING);
	}
	
	/**
	 * Sets the value of the <code>suppress</code> attribute to the last
	 * preferences. The <code>suppress</code> attribute indicates if YAX should
	 * really process (configure and run) the passed XProc pipeline or not.
	 * Default attribute value is <code>false</code>
	 * 
	 * @throws ConfigurationException
	 */
	private void setProcessSuppress() throws ConfigurationException {
		processSuppress = (Boolean)readPreference("//" + getYaxPrefix() + ":" + PROCESS, SUPPRESS + " of " + PROCESS, 
								  				  SUPPRESS, false, BOOLEAN);
	}	
	
	/**
	 * Sets the <code>automaticOutput</code> attribute of the pipetrace
	 * preferences of YAX. The automaticOutput attribute indicates, whether the
	 * users begins all ports automatically when creating the respective trace
	 * file or not. Default attribute is <code>true</code>
	 * 
	 * @throws ConfigurationException
	 */
	private void setPipeTraceAutomaticOutput() throws ConfigurationException {
		pipeTraceAutomaticOutput = (Boolean)readPreference("//" + getYaxPrefix() +":" + PIPE_TRACE, 
										  			   	   AUTOMATIC_OUTPUT + " of " + PIPE_TRACE,
										  			   	   AUTOMATIC_OUTPUT, true, BOOLEAN); 
	}

	/**
	 * Sets the kind of color for an explicit connection within a rendered
	 * pipetrace file to the "color" attribute value of YAX pipetrace
	 * preferences.
	 * 
	 * @throws ConfigurationException
	 */
	private void setPipeTraceExplicitConnectionColor() throws ConfigurationException {
		// Default green for explicit and black for implicit. These match the field initializers,
		// so the result is the same whether or not the document was read.
		pipeTraceExplicitConnectionColor = (String)readPreference("//" + getYaxPrefix() + ":" + PIPE_TRACE 
															      + "/" + getYaxPrefix() + ":" + APPEARANCE 
															      + "/" + getYaxPrefix() + ":" + EXPLICIT_CONNECTION,
															      COLOR + " of explicit connection in " + PIPE_TRACE,
															      COLOR, GREEN, STRING);
	}

	/**
	 * Sets the kind of color for explicit components within a rendered pipetrace
	 * file to the "color" attribute value of YAX pipetrace preferences.
	 * 
	 * @throws ConfigurationException
	 */
	private void setPipeTraceExplicitPortColor() throws ConfigurationException {
		pipeTraceExplicitPortColor = (String)readPreference("//" + getYaxPrefix() + ":" + PIPE_TRACE 
														    + "/" + getYaxPrefix() + ":" + APPEARANCE 
														    + "/" + getYaxPrefix() + ":" + EXPLICIT_PORT,
														    COLOR + " of explicit ports in " + PIPE_TRACE,
														    COLOR, GREEN, STRING);
	}

	/**
	 * Sets the kind of color for an implicit connection within a rendered
	 * pipetrace file to the "color" attribute value of YAX pipetrace
	 * preferences.
	 * 
	 * @throws ConfigurationException
	 */	
	private void setPipeTraceImplicitConnectionColor() throws ConfigurationException {
		pipeTraceImplicitConnectionColor = (String)readPreference("//" + getYaxPrefix() + ":" + PIPE_TRACE 
															      + "/" + getYaxPrefix() + ":" + APPEARANCE 
															      + "/" + getYaxPrefix() + ":" + IMPLICIT_CONNECTION,
															      COLOR + " of implicit connection in " + PIPE_TRACE,
															      COLOR, BLACK, STRING);
	}
	
	/**
	 * Sets the kind of color for an implicit components within a rendered
	 * pipetrace file to the "color" attribute value of YAX pipetrace
	 * preferences.
	 * 
	 * @throws ConfigurationException
	 */
	private void setPipeTraceImplicitPortColor() throws ConfigurationException {
		pipeTraceImplicitPortColor = (String)readPreference("//" + getYaxPrefix() + ":" + PIPE_TRACE 
															      + "/" + getYaxPrefix() + ":" + APPEARANCE 
															      + "/" + getYaxPrefix() + ":" + IMPLICIT_PORT,
															      COLOR + " of implicit ports in " + PIPE_TRACE,
															      COLOR, BLACK, STRING);
	}
	
	/**
	 * Sets the <code>automaticOutput</code> attribute of the porttrace
	 * preferences of YAX. The automaticOutput attribute indicates, whether the
	 * users begins all ports automatically when creating the respective trace
	 * file or not. Default attribute is <code>true</code>
	 * 
	 * @throws ConfigurationException
	 */	
	private void setPortTraceAutomaticOutput() throws ConfigurationException {
		portTraceAutomaticOutput = (Boolean)readPreference("//" + getYaxPrefix() +":" + PORT_TRACE, 
										  			   	   AUTOMATIC_OUTPUT + " of " + PORT_TRACE,
										  			   	   AUTOMATIC_OUTPUT, true, BOOLEAN); 
	}
	
	/**
	 * Sets the kind of color for an explicit connection within a rendered port
	 * trace file to the "color" attribute value of YAX porttrace preferences.
	 * 
	 * @throws ConfigurationException
	 */	
	private void setPortTraceExplicitConnectionColor() throws ConfigurationException {
		portTraceExplicitConnectionColor = (String)readPreference("//" + getYaxPrefix() + ":" + PORT_TRACE 
															      + "/" + getYaxPrefix() + ":" + APPEARANCE 
															      + "/" + getYaxPrefix() + ":" + EXPLICIT_CONNECTION,
															      COLOR + " of explicit connection in " + PORT_TRACE,
															      COLOR, GREEN, STRING);
	}

	/**
	 * Sets the kind of color for explicit components within a rendered port
	 * trace file to the "color" attribute value of YAX porttrace preferences.
	 * 
	 * @throws ConfigurationException
	 */
	private void setPortTraceExplicitPortColor() throws ConfigurationException {
		portTraceExplicitPortColor = (String)readPreference("//" + getYaxPrefix() + ":" + PORT_TRACE 
														    + "/" + getYaxPrefix() + ":" + APPEARANCE 
														    + "/" + getYaxPrefix() + ":" + EXPLICIT_PORT,
														    COLOR + " of explicit ports in " + PORT_TRACE,
														    COLOR, GREEN, STRING);
	}

	/**
	 * Sets the kind of color for an implicit connection within a rendered port
	 * trace file to the "color" attribute value of YAX porttrace preferences.
	 * 
	 * @throws ConfigurationException
	 */	
	private void setPortTraceImplicitConnectionColor() throws ConfigurationException {
		portTraceImplicitConnectionColor = (String)readPreference("//" + getYaxPrefix() + ":" + PORT_TRACE 
															      + "/" + getYaxPrefix() + ":" + APPEARANCE 
															      + "/" + getYaxPrefix() + ":" + IMPLICIT_CONNECTION,
															      COLOR + " of implicit connection in " + PORT_TRACE,
															      COLOR, BLACK, STRING);
	}
	
	/**
	 * Sets the kind of color for an implicit components within a rendered port
	 * trace file to the "color" attribute value of YAX porttrace preferences.
	 * 
	 * @throws ConfigurationException
	 */	
	private void setPortTraceImplicitPortColor() throws ConfigurationException {
		portTraceImplicitPortColor = (String)readPreference("//" + getYaxPrefix() + ":" + PORT_TRACE 
															      + "/" + getYaxPrefix() + ":" + APPEARANCE 
															      + "/" + getYaxPrefix() + ":" + IMPLICIT_PORT,
															      COLOR + " of implicit ports in " + PORT_TRACE,
															      COLOR, BLACK, STRING);
	}
	
	/**
	 * Sets the default encoding for XInclude specific java transformer purposes.
	 * 
	 * @throws ConfigurationException
	 */	
	private void setXIncludeDefaultEncoding() throws ConfigurationException {
		xIncludeDefaultEncoding = (String)readPreference("//" + getYaxPrefix() + ":" + XINCLUDE, 
					  							   		 DEFAULT_ENCODING + " in " + XINCLUDE,
					  							   		 DEFAULT_ENCODING, UTF_8, STRING);
	}	
	
	/**
	 * Sets available XSLT transformers for the last preferences.
	 * 
	 * @throws ConfigurationException
	 */
	private void setTransformers() throws ConfigurationException {
		String msg = "";
		String resultString = null;
		XPathFactory xpf = XPathFactory.newInstance();
		
		XPath xpath = xpf.newXPath();
		xpath.setNamespaceContext(this);
		
		// Matches yax:transformer elements only when they are direct children of a
		// yax:transformers element.
		String xpathExprString = "//" + getYaxPrefix() + ":" + TRANSFORMERS 
								+ "/" + getYaxPrefix() + ":" + TRANSFORMER;
		NodeList nodes = null;
		try {
			XPathExpression xpathExpr = xpath.compile(xpathExprString);
			Object result = xpathExpr.evaluate(preferencesDocument, XPathConstants.NODESET);
			nodes = (NodeList)result;
		} catch(XPathExpressionException xpee) {
			throw new ConfigurationException("can't fetch " + TRANSFORMERS 
											 + " due to an XPath expression error. XPath expression: '"+ xpathExprString + "'. ");
		}
		
		if(nodes != null && nodes.getLength() > 0) {
			for(int i=0;i< nodes.getLength();i++) {
				NamedNodeMap attributes = nodes.item(i).getAttributes();
				Node nameNode = attributes.getNamedItem(NAME);
				Node classnameNode = attributes.getNamedItem(CLASSNAME);
				String name = nameNode != null ? nameNode.getNodeValue() : null;
				String classname = classnameNode != null ? classnameNode.getNodeValue() : null;
				// Elements lacking either the name or the classname attribute are skipped
				// silently. A later element with the same name replaces the earlier entry.
				if(name != null && classname != null) {
					Component component = new Component(name, null, classname);
					transformers.put(name, component);
				}
			}
		}
		
		// The map is unordered, so transformers are listed in HashMap key order, not file order.
		if(isPreferenceValueMessages()) {			
			Set<String> keys = transformers.keySet();
			String indent = "- ";
			if(keys.size() > 0) {
				msg = "transformers within preferences:";
			} else {
				msg = "no transformers within preferences";
			}
			log(new ConfigurationEvent(this, new Message(msg, Log.VERBOSE)));			
			for(String key: keys) {
				Component component = transformers.get(key);
				log(new ConfigurationEvent(this, new Message(indent+ "name: " + key + ", classname: " + component.getClassName(), Log.VERBOSE)));   
			}
		}	
	}
		

	/**
	 * This method verifies the availability of all transformers within the last
	 * preferences.
	 * 
	 * @throws ConfigurationException
	 */
	private void checkTransformerAvailability() throws ConfigurationException {
		String msg = "";
		Set<String> keys = transformers.keySet();
		String indent = "- ";

		if(keys.size() > 0) {
			msg = "transformers availability:";
		} else {
			msg = "no transformers within preferences";
		}
		log(new ConfigurationEvent(this, new Message(msg, Log.INFO)));

		for(String key: keys) {
			Component component = transformers.get(key);
			String className = component.getClassName();
			String searchResultMsg = "available";
			int severity = Log.INFO;
			try {
				// Class.forName also initializes the class, so static initializers of every
				// registered transformer run here. Only ClassNotFoundException counts as
				// unavailable.
				Class.forName(className);
				searchResultMsg = ", classname: " + className + " is available.";
			} catch (ClassNotFoundException cnfe) {
				searchResultMsg = "NOT available due to class '" + className + "' not found.";
				severity = Log.WARN;
			}
			log(new ConfigurationEvent(this, new Message(indent + key + " " + searchResultMsg, severity)));
		}
	}

	/**
	 * Sets the default transformer to the defaultTransformer of the last
	 * preferences.
	 * 
	 * @throws ConfigurationException
	 */
	private void setDefaultTransformer() throws ConfigurationException  {
		// With the default attribute absent, the default argument is null, so o is null and the
		// system default transformer is used.
		Object o = readPreference("//" + getYaxPrefix() + ":" + TRANSFORMERS, DEFAULT + " in " + TRANSFORMERS,
								  DEFAULT, DEFAULT_TRANSFORMER, STRING);
		if (o instanceof String) {
			defaultTransformer = (String)o;
		} else {
			defaultTransformer = null;
		}
		// The name must equal a registered transformer's name exactly. For example,
		// default="Saxon8" with only XSLTC registered falls back to null with a warning.
		if (defaultTransformer != null && !transformers.containsKey(defaultTransformer)) {
			log(new ConfigurationEvent(this, new Message("default transformer is set to system default transformer due to default transformer value '"
														  + defaultTransformer + "' not found within transformers", Log.WARN)));
			defaultTransformer = null;
		}
		if(isPreferenceValueMessages()) {
			if (defaultTransformer == null) {
				log(new ConfigurationEvent(this, new Message("system default transformer will be used due to default transformer is not (properly) set within preferences", Log.VERBOSE)));
				defaultTransformer = null;
			}
		}
	}
	
	/**
	 * A more general internal preference value reader.
	 * 
	 * @param xpathExprString -
	 *            String of the XPath expression that is used to search the
	 *            preferences file for the desired attribute.
	 * @param name -
	 *            String of the preference value, that is searched for. This
	 *            parameter is used for exception and warning messages. ex.:
	 *            setStandardImplementationWarnings()
	 * @param attributeName -
	 *            String of the desired attribute within the preference
	 *            elementtype.
	 * @param defaultValue -
	 *            Object of the default value. The defaultValue should correspond
	 *            to one of these datatypes: Boolean, String
	 * @param type -
	 *            String of the desired preference datatype. Valid attributes are
	 *            'boolean' or 'string'
	 * @return The result of the search either a String or a Boolean.
	 * @throws ConfigurationException
	 */
	private Object readPreference(String xpathExprString, String name, String attributeName, Object defaultValue, String type) throws ConfigurationException {
		// Every outcome except a successful attribute read falls back to defaultValue: an XPath
		// error, no matching element, or a missing attribute. The error text only ends up in the
		// optional log message.
		String resultString = null;
		XPathFactory xpf = XPathFactory.newInstance();
		
		XPath xpath = xpf.newXPath();
		xpath.setNamespaceContext(this);
		
		String msg = "";
		NodeList nodes = null;
		try {
			XPathExpression xpathExpr = xpath.compile(xpathExprString);
			Object result = xpathExpr.evaluate(preferencesDocument, XPathConstants.NODESET);
			nodes = (NodeList)result;
		} catch(XPathExpressionException xpee) {
			msg+= "can't fetch value of preference '" + name + "' due to an XPath expression error. ";
			msg+= "XPath expression: '"+ xpathExprString + "'. ";
		}
		if (nodes != null && nodes.getLength() > 0) {
			// Only the first matching element is consulted. Later elements with the same path are
			// ignored.
			Node attribute = nodes.item(0).getAttributes().getNamedItem(attributeName);
			if(attribute != null) {
				resultString = attribute.getNodeValue();
			} else {
				msg+= "can not find preference '" + name + "' within the preference file '" + preferencesFile.getAbsolutePath() + " . ";
				msg+= "XPath expression: '"+ xpathExprString + "'. ";
			}
		} else {
			msg+= "can not find preference '" + name + "' within the preference file '" + preferencesFile.getAbsolutePath() + " . ";
			msg+= "XPath expression: '"+ xpathExprString + "'. ";			
		}
		if(resultString == null) {
			if(defaultValue instanceof String) {
				resultString = defaultValue.toString();
			} else if(defaultValue instanceof Boolean) {
				// A Boolean default is turned into "yes"/"no" so that it goes through the same
				// string parsing as a file value.
				resultString = ((Boolean)defaultValue).booleanValue() ? "yes" : "no";
			} else {
				resultString = null;
			}
		}
		if (type.equals(BOOLEAN)) {
			// Boolean parsing is case-insensitive. "yes" and "true" in any case give true, and
			// every other value gives false. For example, "TRUE" gives true, while "1" or "on"
			// give false.
			resultString = resultString.toLowerCase();
			if (resultString.equals("yes") || resultString.equals("true")) {
				msg += name + " is set to 'yes'. ";
			} else {
				msg += name + " is set to 'no'. ";
			}
		} else {
			msg += name + " is set to '" + resultString + "'. ";
		}
		// Since a "set to" sentence is always appended, the message is never empty. Logging
		// depends only on preferenceValueMessages.
		if (msg.length() > 0 && isPreferenceValueMessages()) {
			log(new ConfigurationEvent(this, new Message(msg, Log.VERBOSE)));
		}
		if(type.equals(BOOLEAN)) {
			if (resultString.equals("yes") || resultString.equals("true")) {
				return true;
			} else {
				return false;
			}
		} else {
			// String values come back exactly as written in the attribute, with no trimming or
			// case change. A null default yields null.
			return resultString;
		}
	}
	
	
	
// methods for reading the preferences.xml file
	
	/**
	 * Returns the <code>Preferences</code> singleton.
	 * 
	 * @return The <code>Preferences</code> singleton.
	 */
	public static Preferences getInstance() {
		// Creates the instance on the first call. Later calls return that same instance, and the
		// file is never re-read.
		if(preferences == null) {
			preferences = new Preferences();
		}
		
		return preferences;
	}
	
	/**
	 * Stores the content of the &lt;preferences;gt; element of the last
	 * preferences file in an accessible Document Object Model.
	 * 
	 * @throws ConfigurationException
	 */
	private void setPreferencesDocument() throws ConfigurationException {
		// This exception aborts all remaining reads in the constructor, unlike the root-element
		// checks below, which only log.
		if(!preferencesFile.exists()) {
			throw new ConfigurationException("can't find preferences file '" + preferencesFile.getAbsolutePath() + "'.");
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required for getLocalName, lookupPrefix and the prefixed XPath
		// steps to resolve the yax namespace.
		dbf.setNamespaceAware(true);
		try {
			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			preferencesDocument = db.parse(preferencesFile);
			
			XPathFactory xpf = XPathFactory.newInstance();
			
			XPath xpath = xpf.newXPath();
			xpath.setNamespaceContext(this);
			
			XPathExpression expr = xpath.compile("/*");
			Object result = expr.evaluate(preferencesDocument, XPathConstants.NODESET);
			NodeList nodes = (NodeList)result;
			
			String msg = "";
			
			if(nodes.getLength() > 0) {
				for(int i=0;i<nodes.getLength();i++) {
					// The file may bind the yax namespace to any prefix. Queries still work
					// because they go through getNamespaceURI, which maps "yax" to the same URI.
					yaxNSPrefix = preferencesDocument.lookupPrefix("http://www.renrifen.de/yax/1.0");	
					if(yaxNSPrefix == null) {
						msg += "root element do not contain yax namespace '" + "http://www.renrifen.de/yax/1.0" + "'. ";
					}
					if(!nodes.item(i).getLocalName().equals(PREFERENCES)) {
						msg += "root element is called '" + nodes.item(i).getLocalName() + "' but the name '" + PREFERENCES + "' is mandatory. ";
					}
				}
			} else {
				msg += "preference file is empty. ";
			}
			
			// A wrong root name or a missing namespace only produces a warning. Reading continues,
			// and preferences not found then take their defaults.
			if(msg.length()>0) {
				msg = "preference file '" + preferencesFile.getAbsolutePath() + "' is corrupted due to " + msg;
				log(new ConfigurationEvent(this, new Message(msg, Log.WARN)));
			}
		} catch (ParserConfigurationException pce) {
			throw new ConfigurationException("ParserConfigurationException: " + pce.getMessage());
		} catch (SAXException se) {
			throw new ConfigurationException("SAXException: " + se.getMessage());
		} catch (IOException ioe) {
			throw new ConfigurationException("IOException: " + ioe.getMessage());
		} catch (XPathExpressionException xpee) {
			throw new ConfigurationException("XPathExpressionException: " + xpee.getMessage());
		}
	}

	/**
	 * This mapping must agree with getYaxPrefix(), because every XPath expression in this class is
	 * built with that prefix. An unknown prefix maps to "", meaning no namespace.
	 */
	public String getNamespaceURI(String prefix) {
		if(prefix.equals("yax")) {
			return "http://www.renrifen.de/yax/1.0";
		} else if(prefix.equals("xproc")) {
			return "http://www.w3.org/TR/2006/xproc/1.0";
		}
		return "";
	}

	/**
	 * The reverse of getNamespaceURI, returning null for a namespace with no known prefix.
	 */
	public String getPrefix(String namespace) {
		if(namespace.equals("http://www.renrifen.de/yax/1.0")) {
			return "yax";
		} else if(namespace.equals("http://www.w3.org/TR/2006/xproc/1.0")) {
			return "xproc";
		}
		return null;
	}

	/**
	 * Always "yax", independent of the prefix the preferences file declares.
	 */
	public String getYaxPrefix() {
		return "yax";
	}
	
	public Iterator getPrefixes(String namespace) {
		return null;
	}	
	
	/**
	 * Returns the <code>automaticOutput</code> value of the pipetrace
	 * preferences.
	 */
	public boolean isPipeTraceAutomaticOutput() {
		return pipeTraceAutomaticOutput;
	}

	public boolean isPortTraceAutomaticOutput() {
		return portTraceAutomaticOutput;
	}

	/**
	 * Returns the <code>suppress</code> property value of the last
	 * preferences.
	 */
	public boolean isProcessSuppress() {
		return processSuppress;
	}

	/**
	 * Returns the default transformer of the last preferences.
	 */
	public String getDefaultTransformer() {
		return defaultTransformer;
	}

	/**
	 * Returns a <code>Map</code> of available XSLT transformers within the
	 * last preferences.
	 */
	public Map<String, Component> getTransformers() {
		// Returns the map field itself, so changes made by callers are seen by every user of the
		// singleton.
		return transformers;
	}
	
	/**
	 * Returns the color for explicit connections.
	 * @return String
	 */
	public String getPipeTraceExplicitConnectionColor() {
		return pipeTraceExplicitConnectionColor;
	}

	/**
	 * Returns the color for explicit components.
	 * @return String
	 */	
	public String getPipeTraceExplicitPortColor() {
		return pipeTraceExplicitPortColor;
	}

	/**
	 * Returns the color for implicit connections.
	 * @return String
	 */	
	public String getPipeTraceImplicitConnectionColor() {
		return pipeTraceImplicitConnectionColor;
	}

	/**
	 * Returns the color for implicit components.
	 * @return String
	 */
	public String getPipeTraceImplicitPortColor() {
		return pipeTraceImplicitPortColor;
	}

	public String getPortTraceExplicitConnectionColor() {
		return portTraceExplicitConnectionColor;
	}

	public String getPortTraceExplicitPortColor() {
		return portTraceExplicitPortColor;
	}

	public String getPortTraceImplicitConnectionColor() {
		return portTraceImplicitConnectionColor;
	}

	public String getPortTraceImplicitPortColor() {
		return portTraceImplicitPortColor;
	}
	
	/**
	 * Returns the <code>standardImplementationWarnings</code> property
	 * value of the last preferences.
	 */
	public boolean isStandardImplementationWarnings() {
		return standardImplementationWarnings;
	}

	/**
	 * Returns the <code>PreferenceValueMessages</code> property value of the
	 * last preferences.
	 */
	public boolean isPreferenceValueMessages() {
		return preferenceValueMessages;
	}
	
	/**
	 * Returns the default encoding of the last preferences for XInclude related issues.
	 */
	public String getXIncludeDefaultEncoding() {
		return xIncludeDefaultEncoding;
	}
	
	/**
	 * Returns the base URI connected to the current preferences
	 */
	public String getProcessBaseURI() {
		return processBaseURI;
	}

	/**
	 * Returns the value of checkTransformerAvailability attribute of the last
	 * preferences.
	 */
	public static boolean isCheckTransformerAvailability() {
		// Static so it can be queried without an instance, but it holds the file value only after
		// getInstance has run.
		return checkTransformerAvailability;
	}	

	
}
