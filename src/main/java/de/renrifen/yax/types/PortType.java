package de.renrifen.yax.types;

import de.renrifen.yax.common.ConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The class defines a kind of model for the XProc standard port types. Moreover 
 * YAX adds some additional ports and port attributes.
 * 
 */
public class PortType {

	/**
	 * The URI for the YAX namespace
	 */
	public final static String YAX_NAMESPACE_URI = "http://www.renrifen.de/yax/1.0";
	/**
	 * The prefix for the YAX namespace named "yax"
	 */
	public final static String YAX_NAMESPACE_PREFIX = "yax";
	/**
	 * The URI for the XProc namespace
	 */
	public final static String XPROC_NAMESPACE_URI = "http://www.w3.org/TR/2006/xproc/1.0";
	/**
	 * The prefix for the XProc namespace named "xproc"
	 */
	public final static String XPROC_NAMESPACE_PREFIX = "xproc";
	/**
	 * The element name for ports named "port". In addition the attribute is used 
	 * in pipeline environments for container context connections.   
	 */
	public final static String PORT = "port";
	/**
	 * The attribute for the declaration of a port is a sequence of contents 
	 * named "sequence"
	 */
	public final static String SEQUENCE = "sequence";
	/**
	 * The attribute xproc:port/@select
	 */
	public final static String SELECT = "select";
	/**
	 * The attribute xproc:port/@bySourceRequired
	 */
	public final static String BY_SOURCE_REQUIRED = "bySourceRequired";
	/**
	 * The parameter for an input port named "in" 
	 */
	public final static String SOURCE = "in";
	/**
	 * Ther parameter for an (optional) input port named "pre"
	 */
	public final static String PRE = "pre";
	/**
	 * Ther parameter for an (optional) input port named "post"
	 */
	public final static String POST = "post";
	/**
	 * The parameter for an input port named "ref"
	 */
	public final static String REFERENCE = "ref";
	/**
	 * The parameter for an input port named "schema"
	 */
	public final static String SCHEMA = "schema";
	/**
	 * The parameter for an input port named "stylesheet"
	 */
	public final static String STYLESHEET = "stylesheet";
	/**
	 * The parameter for an output port named "out"
	 */
	public final static String RESULT = "out";
	/**
	 * The parameter defining whether the port is required or not 
	 */
	public final static String REQUIRED ="required";
	/**
	 * The defined values for the REQUIRED attribute
	 */
	public final static String YES ="yes";
	/**
	 * The defined values for the REQUIRED attribute
	 */
	public final static String NO ="no";
	
	/*
	 * defined port types divided into the grand three kind of ports:
	 * - input 
	 * - output
	 * - input and output
	 */
	private String[] portNameValues	=  {SOURCE,REFERENCE,SCHEMA,STYLESHEET,PRE,POST,RESULT};
	/**
	 * The name list combines the input and output lists, so any name that passes setName is also
	 * found by setDirection, and setDirection's own error cannot occur.
	 */
	private String[] inputPortValues  =  {SOURCE,REFERENCE,SCHEMA,STYLESHEET,PRE,POST};
	private String[] outputPortValues = {RESULT,PRE,POST};
	private String[] sequenceValues     =  {YES,NO};
	private String[] bySourceRequiredValues =  {YES,NO};
	private String name = null;
	private String sequence =null;
	private String select = null;
	private String bySourceRequired = null;
	private String direction = null;
	
	/**
	 * name of element for the port direction input
	 */
	public final static String INPUT = "input";
	/**
	 * name of element for the port direction output
	 */
	public final static String OUTPUT = "output";
	
	/*
	 * Default Constructor
	 */
	@SuppressWarnings("unused")
	private PortType()
	{
		// Private, so every instance goes through a constructor that validates the name and sets a
		// direction.
		super();
	}

	/**
	 * Constructs and initializes an instance of a port type of a step (declaration).
	 * 
	 * @param name The name of the port
	 * @throws ConfigurationException Thrown in the case of an invalid port declaration
	 */
	public PortType (String name)
	throws ConfigurationException
	{
		super();
		// setName runs first, so an unknown name throws before any other field is set.
		setName(name);
		setSequence(PortType.NO);
		setDirection(name); 
		// toElement writes the empty select out as select="" rather than leaving it out.
		setSelect("");				// XPath "self axis"
		setBySourceRequired(NO); 	// standard value
	}
	
	/**
	 * Constructs and initializes an instance of a port type of a step (declaration).
	 * 
	 * @param name The name of the port
	 * @param sequence Defines whether it is allowed to connect more than one components port to this port.
	 * @throws ConfigurationException Thrown in the case of an invalid port declaration
	 */
	public PortType (String name, boolean sequence)
	throws ConfigurationException 
	{
		super();
		setName(name);
		setSequence((sequence) ? PortType.YES : PortType.NO);
		setDirection(name); 
		setSelect("");				// XPath "self axis"
		setBySourceRequired(NO); 	// standard value
	}
	/**
	 * Constructs and initializes an instance of a port type of a step (declaration).
	 * 
	 * @param name The name of the port
	 * @param sequence Defines whether it is allowed to connect more than one components port to this port.
	 * @param select Value of a select expression
	 * @throws ConfigurationException Thrown in the case of an invalid port declaration
	 */
	public PortType (String name, boolean sequence, String select)
	throws ConfigurationException 
	{
		super();
		setName(name);
		setSequence((sequence) ? PortType.YES : PortType.NO);
		setDirection(name);
		// A null select is kept as is, and toElement then leaves the select attribute out.
		setSelect(select);
		setBySourceRequired(NO); 	// standard value
	}
		
	/**
	 * Constructs and initializes an instance of a port type of a step (declaration).
	 * 
	 * @param name The name of the port
	 * @param sequence Defines whether it is allowed to connect more than one components port to this port.
	 * @param bySourceRequired Defines whether is to be connected to a source subelement in the step's contents or, alternatively, to something being sent on the output port.
	 * @throws ConfigurationException Thrown in the case of an invalid port declaration
	 */
	public PortType (String name, boolean sequence, boolean bySourceRequired)
			throws ConfigurationException
	{
		super();
		setName(name);
		setSequence((sequence) ? PortType.YES : PortType.NO);
		setDirection(name);
		setSelect("");	// XPath "self axis"
		setBySourceRequired((bySourceRequired) ? PortType.YES : PortType.NO);
	}
		
	/**
	 * Constructs and initializes an instance of a port type of a step (declaration).
	 * 
	 * @param name The name of the port
	 * @param sequence Defines whether it is allowed to connect more than one components port to this port.
	 * @param select Value of a select expression
	 * @param bySourceRequired Defines whether is to be connected to a source subelement in the step's contents or, alternatively, to something being sent on the output port.
	 * @throws ConfigurationException Thrown in the case of an invalid port declaration
	 */
	public PortType (String name, boolean sequence, String select, boolean bySourceRequired)
	throws ConfigurationException
	{
		super();
		setName(name);
		setSequence((sequence) ? PortType.YES : PortType.NO);
		setDirection(name);
		setSelect(select);
		setBySourceRequired((bySourceRequired) ? PortType.YES : PortType.NO);
	}
	
	/**
	 * Returns the name of the type
	 * 
	 * @return The name of the port
	 */
	public String getName()
	{
		return this.name;
	}
		
	/*
	 * Sets the name of the port. The name must be one of the pre-defined port names
	 * (in, ref, ... etc.).
	 */
	private void setName(String name) throws ConfigurationException 
	{
		try 
		{
			// The match is exact and case-sensitive, so "In" or " in" is rejected, and so is null.
			checkValue(name, portNameValues);
		} 
		catch (ConfigurationException ce) 
		{
			// This adds to the checkValue text, e.g. "The value 'foo' is not valid for the
			// attribute 'name'."
			throw new ConfigurationException(ce.getMessage()+" for the attribute 'name'.");
		}
		// The name is assigned only after the check, so a rejected name never replaces the current
		// one.
		this.name = name;
	}
		
	/**
	 * Returns the sequence setting
	 *          
	 * @return The sequence setting
	 */
	public String getSequence()
	{
		return this.sequence;
	}

	/*
	 * Sets the sequence attribute value
	 */
	private void setSequence(String sequence)
	throws ConfigurationException
	{
		// The constructors pass only YES or NO here, so the check cannot fail on their values.
		this.sequence = sequence;
		try {
			checkValue(sequence,sequenceValues);
		}
		catch (ConfigurationException ce) 
		{
			throw new ConfigurationException(ce.getMessage()+" for the attribute sequence.");
		}
	}
			
	/**
	 * Returns the direction setting
	 * 
	 * @return The direction setting
	 */
	public String getDirection()
	{
		return this.direction;
	}
	
	/*
	 * Sets the direction derived from the port name: input for the input port names,
	 * otherwise output for the output port names.
	 */
	private void setDirection(String portName)
	throws ConfigurationException
	{
		try 
		{
			// Input names are tested first, so "pre" and "post", which are listed for both
			// directions, always become input. Only "out" becomes output.
			checkValue(portName, inputPortValues);
			direction =	PortType.INPUT;
		} 
		catch (ConfigurationException ce) 
		{
			try {
				checkValue(portName, outputPortValues);
				direction =	PortType.OUTPUT;
			} 
			catch (ConfigurationException ce2) 
			{
				// Both checks failed, and only the second message is kept.
				throw new ConfigurationException(ce2.getMessage()+" for the attribute direction.");
			}
		}
	}

	/**
	 * Returns the value of the select attribute
	 * 
	 * @return The select attribute value
	 */
	public String getSelect()
	{
		return this.select;
	}

	/*
	 * Sets the select attribute value
	 */
	private void setSelect(String select)
	{
		this.select = select;
	}
	
	/**
	 * Returns the bySouceRequired attribute setting value. In fact the attributes
	 * settings are only <i>yes</i> or <i>no</i>.
	 *  
	 * @return The bySouceRequired attribute setting value
	 */
	public String getBySourceRequired()
	{
		return this.bySourceRequired;
	}
	
	/*
	 * Sets the bySouceRequired attribute setting value.
	 */
	private void setBySourceRequired(String bySourceRequired)
	throws ConfigurationException
	{
		try {
			checkValue(bySourceRequired,bySourceRequiredValues);
		}
		catch (ConfigurationException ce) 
		{
			throw new ConfigurationException(ce.getMessage()+" for the attribute bySourceRequired.");
		}
		this.bySourceRequired = bySourceRequired;
	}

	/*
	 * Checks attribute values
	 */
	private void checkValue(String value, String[] values)
	throws ConfigurationException
	{
		// checks whether the value is defined within the value array
		for (String v : values)
		{
			// The list entry is the receiver, so a null value matches nothing and ends in the
			// exception below.
			if (v.equals(value))
				return;
		}
		// The trailing space lets callers append " for the attribute ..." to finish the sentence.
		throw new ConfigurationException("The value '"+value+"' is not valid ");
	}
	
	/**
	 * Returns an element representation of the containing port type. The value own namespace and local name
	 * are <i>xproc:input</i> or <i>xproc:output</i>. The default namespace prefix is <i>xproc</i>
	 * 
	 *  @return The port element
	 */
	public Element toElement(Document document)
	{
		Element config = null;
		
		// The prefix is part of a plain element name, and no namespace URI is attached to the
		// element or to the yax attribute. Example: port "out" gives <xproc:output port="out"
		// sequence="no" select="" yax:bySourceRequired="no"/>.
		config = document.createElement(XPROC_NAMESPACE_PREFIX+":"+getDirection());
		config.setAttribute(PortType.PORT, getName());
		config.setAttribute(PortType.SEQUENCE, getSequence());
		
		// additional attributes for YAX and XProc
		if (getSelect()!=null)
			config.setAttribute(PortType.SELECT, getSelect());
		// Every constructor sets bySourceRequired to YES or NO, so this attribute is always
		// written.
		if (getBySourceRequired()!=null)
			config.setAttribute(YAX_NAMESPACE_PREFIX+":"+PortType.BY_SOURCE_REQUIRED, getBySourceRequired());		
		return config;
	}
	
	/**
	 * Returns the SAX attributes interface from the containing port 
	 * 
	 * @return Attributes interface for SAX parsing
	 */
	public Attributes getPortAttributes()
	{
		AttributesImpl attributes = new AttributesImpl();
		
		// Only port and sequence reach SAX; select and bySourceRequired are left out.
		attributes.addAttribute("", PORT, PORT, "String", getName());
		attributes.addAttribute("", SEQUENCE, SEQUENCE, "String", getSequence());

		return attributes;
	}

	/**
	 * Returns the static String token of the pre port
	 * @return The String token of the pre port.
	 */
	public static String getPrePortName() {
		return PRE;
	}

	/**
	 * Returns the static String token of the post port
	 * @return The String token of the post port.
	 */
	public static String getPostPortName() {
		return POST;
	}

	/**
	 * Returns the static String token of the in port.
	 * @return The String token of the in port.
	 */
	public static String getSourcePortName() {
		return SOURCE;
	}

	/**
	 * Returns the static String token of the ref port.
	 * @return The String token of the ref port.
	 */
	public static String getReferencePortName() {
		return REFERENCE;
	}

	/**
	 * Returns the static String token of the stylesheet port.
	 * @return The String token of the stylesheet port.
	 */
	public static String getStylesheetPortName() {
		return STYLESHEET;
	}
	
	/**
	 * Returns the static String token of the schema port.
	 * @return The String token of the schema port.
	 */
	public static String getSchemaPortName() {
		return SCHEMA;
	}
	
	/**
	 * Returns the static String token of the out port.
	 * @return The String token of the out port.
	 */
	public static String getResultPortName() {
		return RESULT;
	}
}
