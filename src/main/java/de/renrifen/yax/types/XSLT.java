package de.renrifen.yax.types;

import de.renrifen.yax.ElString;
import de.renrifen.yax.Parameter;
import de.renrifen.yax.Port;
import de.renrifen.yax.Step;
import de.renrifen.yax.Token;
import de.renrifen.yax.YaxFactory;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.EmptyResultException;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.common.StepEvent;
import de.renrifen.yax.config.Component;
import de.renrifen.yax.config.Preferences;
import de.renrifen.yax.helpers.Document;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;

/**
 * Pipeline step that applies an XSL stylesheet, read from the file named by the stylesheet port's
 * href attribute, to the source token's content. The result replaces that content. The class is
 * also the ErrorListener of every transformer it creates, so transformation diagnostics go to the
 * step log.
 */
public class XSLT extends StepType implements ErrorListener {
	/**
	 * private static final String <code>TRANSFORMER</code> is the key in a
	 * yax step representing the id of the  transformer which should be used.
	 * This id will be used to extract the classname for the transformer from
	 * the preferences. This classname will overwrite the system property
	 * "javax.xml.transform.TransformerFactory" while processing the actual yax step.
	 */
	private static final String TRANSFORMER = "transformer";
	/**
	 * Needed to provide output to log in transformation errors
	 */
	private Step step = null;
	/**
	 * The transformer factory used to create the transformers
	 */
	private TransformerFactory tf = null;
	/**
	 * The actual XSL transformer
	 * @see javax.xml.transform.Transformer
	 */
	private Transformer transformer = null;
 
	/**
	 * Registers the step type under "xproc"/"XSLT" with source, result and stylesheet ports.
	 */
	public XSLT() throws ConfigurationException {
		registerStepType( "xproc", "XSLT" );
		addPortType( PortType.getSourcePortName(), false );
		addPortType( PortType.getResultPortName(), false );
		addPortType( PortType.getStylesheetPortName(), false );
	}

	@Override
	public void run( Step step ) throws RunException {
		// The ErrorListener callbacks receive no step, so they log against this field. It holds
		// the step of the most recent run call.
		this.step = step;
		Message message = null;
		StepEvent event = null;
		
		if( Log.isVerbose() ) {
			log( new StepEvent( step, new Message( "started.", Log.VERBOSE ) ) );
		}

		// Get token from source port
		Token token = setInputToken( step );

		// Is content of source token sufficient?
		try {
			// An empty source is rejected before any stylesheet work. The exception is caught at
			// once and wrapped, so callers only ever see a RunException carrying a StepEvent.
			if( token.getContentSize() < 1 ) {
				throw new EmptyResultException(
						new StringBuilder( "content of context " )
							.append( token.getName() )
							.append( "is empty. Can not treat an empty content." )
							.toString() );
			}
		}
		catch( EmptyResultException ere ) {
			message = new Message( "Process aborted ", Log.ERROR );
			event = new StepEvent( step, message, RunException.class, ere );
			throw new RunException( message.getMessage(), ere, event );
		}

		// Treat preference for system default transformer
		String transformerName = resolveTransformer( step );
		if (Log.isVerbose()) {
			log( new StepEvent( step, new Message( "Transformer determination completed.", Log.VERBOSE)));
		}
		
		/*
		 * Set stylesheet onto pipeline
		 */
		Port stylesheetPort = step.getStylesheetPort();
		if (stylesheetPort == null ) {
			throw new RunException( 
					new StringBuilder( "step '" )
						.append( step.getName() )
						.append( "': stylesheet port not found." )
						.toString() );
		}
		
		// Get referred stylesheet file from stylesheet port
		String href = stylesheetPort.getAttributes().getValue( "href" );
		// The stylesheet port is required, and so is its href. Neither has a fallback.
		if (href == null) {
			event = new StepEvent( step, new Message( "href value not found.", Log.ERROR ), RunException.class );
			throw new RunException( event.getMessageMessage(), event );
		}
		ElString el = new ElString( href );
		// Variables in href are replaced from the configuration properties before it is used as a
		// file path. Step parameter values get the same treatment.
		String fileName = el.getReplaced( step.getConfiguration().getProperties() );
		
		if (Log.isVerbose()) {
			log( new StepEvent( step, new Message( new StringBuilder( "Replacing variables within '" )
				.append( href )
				.append( "' results '" )
				.append( fileName )
				.append( "'" )
				.toString(), Log.VERBOSE ) ) );
		}

		// Is stylesheet file accessible?
		File stylesheetFile = new File( fileName );
		try {
			// Only existence is checked. An unreadable file or a directory fails later in
			// newTransformer as a TransformerConfigurationException.
			if( !stylesheetFile.exists() ) {
				message = new Message( 
						new StringBuilder( "stylesheet file '" )
							.append( stylesheetFile.getAbsolutePath() )
							.append( "' not found" )
							.toString(), Log.ERROR );
				throw new FileNotFoundException( message.getMessage() );
			}
			if (Log.isVerbose()) {
				log( new StepEvent( step, new Message( 
						new StringBuilder( "stylesheet file '" )
							.append( stylesheetFile.getAbsolutePath() )
							.append( "' is used.")
							.toString(), Log.VERBOSE ) ) );
			}
		}
		catch( FileNotFoundException fnfe ) {
			message = new Message( "Process aborted ", Log.ERROR );
			event = new StepEvent( step, message, RunException.class, fnfe );
			throw new RunException( message.getMessage(), fnfe, event );		
		}
		if( !Log.isQuiet()) {
			log( new StepEvent( step, new Message( 
					new StringBuilder( "Transforming with stylesheet '" )
						.append( stylesheetFile.getName() )
						.append( "' using '" )
						.append( transformerName )
						.append( "'." )
						.toString(), Log.INFO ) ) );
		}
		/*
		 * If Catalog Resolver is available, use it. Usage of catalog resolver
		 * is driven by transformer implementation. Used catalog resolver will
		 * be logged.
		 */
		boolean catalog = false;
		Class resolverClass = null;
		try {
			// Looked up by name, so the step runs without that library on the classpath. When it
			// is absent, this is only logged as a warning.
			resolverClass = Class.forName( "org.apache.xml.resolver.tools.CatalogResolver" );
			catalog = true;
		}
		catch( ClassNotFoundException cnfe ) {
			catalog = false;
		}

		
		if( catalog ) {
			try {
				URIResolver cr = (URIResolver)resolverClass.newInstance();
				// If this probe call throws a TransformerException, the catch below runs and the
				// resolver is not installed on the factory. It is installed only when the probe
				// returns normally.
				cr.resolve( "a", "b" );
				// The resolver is set on tf, which resolveTransformer creates anew for each run.
				tf.setURIResolver( cr );
			}
			catch( IllegalAccessException iae ) {
				log( new StepEvent( step, new Message( 
						new StringBuilder( "catalog resolver not reachable due to IllegalAccessException: " )
							.append( iae.getMessage() )
							.toString(), Log.WARN ) ) );
			}
			catch( InstantiationException ie ) {
				log( new StepEvent( step, new Message( 
						new StringBuilder( "catalog resolver not reachable due to InstantiationException: " )
							.append( ie.getMessage() )
							.toString(), Log.WARN ) ) );
			}
			catch( TransformerException te ) {
				log( new StepEvent( step, new Message( 
						new StringBuilder( "catalog resolver not reachable due to TranformerException: " )
							.append( te.getMessage() )
							.toString(), Log.WARN ) ) );
			}
		}
		else {
				log( new StepEvent( step, new Message( "catalog resolver not reachable ", Log.WARN ) ) );
		}
		
		/*
		 * Prepare parameters for transformation.
		 */
		try {
			transformer = tf.newTransformer( new StreamSource( stylesheetFile ));
			URIResolver uriResolver = transformer.getURIResolver();
			if (uriResolver != null) {
				log( new StepEvent( step, new Message( new StringBuilder( "transformer uses catalog resolver '" )
						.append( uriResolver.getClass().getName() )
						.append( "'" )
						.toString(), Log.VERBOSE ) ) );
			} else {
				log( new StepEvent( step, new Message( "transformer do not use a catalog resolver ", Log.VERBOSE)));
			}
			// These callbacks only log and never rethrow. Whether transform stops after an error
			// is therefore left to the transformer implementation.
			transformer.setErrorListener( this );
			StringWriter sw = new StringWriter();
			// Set parameters to transformation
			for( Parameter parameter : step.getParameters() ) {
				String name = parameter.getName();
				String value = parameter.getValue();
				ElString valueNormalized = new ElString( value );
				// Names are passed unchanged. Only values go through variable replacement.
				transformer.setParameter( name, valueNormalized.getReplaced( step.getConfiguration().getProperties() ) );
			}
			
			/*
			 *  Use the transformer to apply the associated 
			 *  stylesheet to the XML document.
			 */	
			if( step.getConfiguration().isDebug() ) {							
				log( token.getContent(), Log.DEBUG );
			}
			transformer.transform( 
					new StreamSource( token.getContentReader() ),
					new StreamResult( sw ) );
			if( step.getConfiguration().isDebug() ) {							
				log( sw.toString(), Log.DEBUG );
			}
			// Copy transformation result to the token which will be handed as output
		 	token.setContent( sw.toString() );
		}
		catch( TransformerConfigurationException tce ) {
			message = new Message( "Process aborted ", Log.ERROR );
			event = new StepEvent( step, message, RunException.class, tce );
			throw new RunException( message.getMessage(), tce, event );
		}
		catch( TransformerException te ) {
			message = new Message( "Process aborted ", Log.ERROR );
			event = new StepEvent( step, message, RunException.class, te );
			throw new RunException( message.getMessage(), te, event );
		}
		catch( DOMException de ) {
			message = new Message( "Process aborted ", Log.ERROR );
			event = new StepEvent( step, message, RunException.class, de );
			throw new RunException( message.getMessage(), de, event );			
		}
		
		// Is context of target token sufficient?
		try {
			// An empty transformation result aborts the step, just as an empty source does.
			if( token.getContentSize() < 1 ) {
				message = new Message( "Result of transformation is empty.", Log.ERROR );
				throw new EmptyResultException( message.getMessage() );
			}
		}
		catch( EmptyResultException ere ) {
			message = new Message( "Process aborted ", Log.ERROR );
			event = new StepEvent( step, message, RunException.class, ere );
			throw new RunException( message.getMessage(), ere, event );			
		}

		if (Log.isVerbose()) {
			log( new StepEvent( step, new Message( "completed.", Log.VERBOSE)));
		}
		// Hand over the token
		setOutputToken( step, token );
	}
	
	/**
	 * Resolves the transformer which should be used.
	 * Preferences are evaluated in the following order:
	 * First preference: 
	 * if the name of a transformer is set as step parameter 
	 * its name will be resolved using the preferences. 
	 * If its name or its class name could not be resolved an exception will
	 * be thrown to abort the running process. Second preference: 
	 * if no transformer name is set as step parameter
	 * the default transformer defined in preferences will be evaluated the same way.
	 * Third preference:
	 * if no default transformer is defined
	 * the system default transformer will be used.
	 * 
	 * The class name of the determined transformer will be used to overwrite
	 * the system property 'javax.xml.transform.TransformerFactory'. If no class
	 * name is determined or the class is not reachable, the property is cleared.
	 * In verbose mode the used transformer will be reported
	 * using the transformerInfos.xsl stylesheet of the YAX configuration directory.
	 * 
	 * @param step the used YAX step
	 * @return the name of the used transformer
	 * @throws RunException
	 */
	private String resolveTransformer( Step step ) throws RunException {
		Preferences preferences = Preferences.getInstance();
		Map<String, Component> transformers = preferences.getTransformers();
		Component transformerComponent = null;
		String transformerName = null;
		String transformerClassName = null;

		// A "transformer" step parameter takes precedence over the default in the preferences. An
		// unknown name, or one without a class name, aborts instead of falling back.
		transformerName = step.getParameter( TRANSFORMER );
		if( transformerName != null ) {
			transformerComponent = transformers.get( transformerName );
			if( transformerComponent != null ) {
				transformerClassName = transformerComponent.getClassName();
			} else {
				throw new RunException( 
						new StringBuilder( "step '" )
							.append( step.getName() )
							.append( "': parameters for desired transformer '" )
							.append( transformerName )
							.append( "' not found." )
							.toString() );		
			}
			if( transformerClassName == null ) {
				throw new RunException( 
						new StringBuilder( "step '" )
							.append( step.getName() )
							.append( "': class name of desired transformer '" )
							.append( transformerName )
							.append( "' is not set." )
							.toString() );					
			}
		}
		// The class name can only still be null here when no step parameter was given, because the
		// branch above throws otherwise.
		if( transformerClassName == null ) {
			transformerName = preferences.getDefaultTransformer();
			if( transformerName != null ) {
				transformerComponent = transformers.get( transformerName ); 
				if( transformerComponent != null ) {
					transformerClassName = transformerComponent.getClassName();
				} else {
					throw new RunException( 
							new StringBuilder( "step '" )
								.append( step.getName() )
								.append( "': parameters for desired transformer '" )
								.append( transformerName )
								.append( "' not found." )
								.toString() );		
				}
				if( transformerClassName == null ) {
					throw new RunException( 
							new StringBuilder( "step '" )
								.append( step.getName() )
								.append( "': class name of desired transformer '" )
								.append( transformerName )
								.append( "' is not set." )
								.toString() );					
				}
			}
			else {
				// This is a display name only. With no class name, the property is cleared below.
				transformerName = "system default transformer";
			}
		}
		/*
		 * Overwrite system property if transformer
		 * is found and class can be loaded from
		 * classpath.
		 */
		String propertyName = "javax.xml.transform.TransformerFactory";
		// The system property applies to the whole JVM. It affects every later
		// TransformerFactory.newInstance call, not just this step.
		if( transformerClassName == null ) {
			// Delete system property to use system default
			System.clearProperty( propertyName );
			if( Log.isVerbose() ) {
				log( new StepEvent( step, new Message( 
						new StringBuilder( "System property '" )
							.append( propertyName )
							.append( "' deleted." )
							.toString(), 
					Log.VERBOSE ) ) );
			}
		} else {
			try { // Try to load class from a classpath 
				  // to ensure that it is available
				Class.forName( transformerClassName );
				System.setProperty( 
					"javax.xml.transform.TransformerFactory",
					transformerClassName );
				if( Log.isVerbose() ) {
					log( new StepEvent( step, new Message( 
						new StringBuilder( "System property '" )
							.append( propertyName )
							.append( "' set to '" )
							.append( transformerClassName )
							.append("." )
							.toString(), 
						Log.VERBOSE ) ) );
				}
			}
			catch( ClassNotFoundException cnfe ) {
				System.clearProperty( propertyName );
				log( new StepEvent( step, new Message( 
					new StringBuilder( "system default transformer will be used due to transformer class '" )
						.append( transformerClassName )
						.append( "' is not reachable" )
						.toString(), 
					Log.WARN ) ) );
			}
		}

		// Replacing tf here means that run transforms with a factory created after the property
		// above was set or cleared.
		tf = TransformerFactory.newInstance();
		/* Log transformers system information only in verbose mode, this ensures that we
		 * can find out if the transformer is reachable.
		 */
		if( Log.isVerbose() ) {
			// Runs only in verbose mode. Any failure here aborts the step, so a missing
			// transformerInfos.xsl stops verbose runs only.
			try {
				StreamSource scriptSource = 
					new StreamSource( 
						new File( 
							new StringBuilder( YaxFactory.getYaxConfigurationDirectory()
								.getAbsoluteFile().toString() )
 							.append( File.separator )
 							.append( "transformerInfos.xsl" )
 							.toString() ) );
				Document document = 
					new Document();
				StreamSource documentSource = new StreamSource( document.getContentReader() );
				// The transformer field is overwritten here. run assigns a new one from the
				// stylesheet before it uses the field.
				transformer = tf.newTransformer( scriptSource );
				DOMResult result = new DOMResult();
				transformer.transform( documentSource, result );
				// Vendor and version are read as attributes of the first node the info stylesheet
				// produces.
				NamedNodeMap attributes = result.getNode().getFirstChild().getAttributes();
				String transformerVendor = "unknown";		
				String transformerVersion = "unknown";	
				// getAttributes returns null for nodes that are not elements. In that case both
				// values stay "unknown".
				if( attributes != null ) {
					transformerVendor = attributes.getNamedItem( "vendor" ).getNodeValue();
					transformerVersion = attributes.getNamedItem( "version" ).getNodeValue();
				}
				else {
					log( new StepEvent( step, new Message( "No transformer system informations availabe.", Log.VERBOSE)));
				}
				log( new StepEvent( step, new Message( 
					new StringBuilder( "Transformer '" )
						.append( transformerVendor )
						.append( "' (Version " )
						.append( transformerVersion )
						.append( ") is used." )
						.toString(), 
					Log.VERBOSE)));
			}
			catch( TransformerConfigurationException tce ) {
				Message message = new Message( 
					new StringBuilder ( "Cannot set desired transformer due to " )
						.append( tce.getMessage())
						.toString(), Log.ERROR);
				StepEvent event = new StepEvent( step, message, RunException.class, tce );
				throw new RunException( message.getMessage(), tce, event );
			}
			catch( TransformerException te ) {
				Message message = new Message( 
						new StringBuilder ( "Cannot set desired transformer due to " )
							.append( te.getMessage())
							.toString(), Log.ERROR);
					StepEvent event = new StepEvent( step, message, RunException.class, te );
					throw new RunException( message.getMessage(), te, event );
			}
			catch( DOMException de ) {
				Message message = new Message( 
						new StringBuilder ( "Cannot set desired transformer due to " )
							.append( de.getMessage())
							.toString(), Log.ERROR);
					StepEvent event = new StepEvent( step, message, RunException.class, de );
					throw new RunException( message.getMessage(), de, event );
			}
		}
		return  transformerName;
	}
	
	/*
	 * Implementation of ErrorListener to log the transformation errors
	 */
	@Override
	public void warning( TransformerException te ) {
		// Warnings are logged at WARN. Errors and fatal errors are logged at ERROR.
		log( new StepEvent( step, new Message( "Transformer warning", Log.WARN), RunException.class, te));		
	}

	@Override
	public void error( TransformerException te ) {
		log( new StepEvent( step, new Message( "Transformer error", Log.ERROR), RunException.class, te));		
		
	}
	
	@Override
	public void fatalError( TransformerException te ) {
		log( new StepEvent( step, new Message( "Transformer fatalError", Log.ERROR), RunException.class, te));
	}
}
