package de.renrifen.yax.helpers;

import de.renrifen.yax.common.ConfigurationEvent;
import de.renrifen.yax.common.YaxEvent;
import de.renrifen.yax.common.YaxException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Loggable;
import de.renrifen.yax.log.Message;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xml.resolver.tools.ResolvingXMLFilter;
import org.xml.sax.SAXException;

public class ResolvingXMLReader extends ResolvingXMLFilter implements Loggable {

    // ======================================================== PRIVATE MEMBERS
    
    private SAXParserFactory _saxParserFactory = null;

    // ================================================================ METHODS

    // ----------------------------------------------------------- CONSTRUCTORS
    /**
     * Creates a resolving reader.
     * 
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws UnsupportedOperationException 
     */
    public ResolvingXMLReader()
            throws ParserConfigurationException, UnsupportedOperationException, SAXException {
        configure();
        run();
    }
    
    // ========================================================== CONFIGURATION 
    /**
     * Configures the SAXParserFactory.
     * 
     * @throws ParserConfigurationException
     * @throws UnsupportedOperationException
     */
    private void configure() throws ParserConfigurationException, UnsupportedOperationException {
        // If the parameter for instantiating the SAXParserFactory is not set 
        // to Xerces it is set to Xerces, the factory built and the parameter 
        // set back to its individual status.
                
        // fetch factory instance for testing purpose
        _saxParserFactory = SAXParserFactory.newInstance();
        final String _saxParserFactoryTestClassName = _saxParserFactory.getClass().getName();

        // verbose logging: the factory parameter as found at start
        final String _saxParserFactoryParameterContent = System.getProperty("javax.xml.parsers.SAXParserFactory");
        if (Log.isVerbose()) {
            String _msg = "Parameter for determining the SAXParserFactory (javax.xml.parsers.SAXParserFactory)";
            _msg = _saxParserFactoryParameterContent == null
                    ? _msg + " is not set."
                            : "Parameter javax.xml.parsers.SAXParserFactory is set to " + _saxParserFactoryParameterContent;
            log(new ConfigurationEvent(this, new Message(_msg, Log.VERBOSE)));
        }
        log(new ConfigurationEvent(this, new Message("Current SAXParserFactory is " + _saxParserFactoryTestClassName + ".", Log.VERBOSE)));

        // force resolving parser to use Xerces;
        // modify the system property only if SAXParserFactory is not xerces
        if ("org.apache.xerces.jaxp.SAXParserFactoryImpl".equals(_saxParserFactoryTestClassName) || "org.apache.xerces.jaxp.SAXParserFactoryImpl".equals(_saxParserFactoryParameterContent)) {
            // SAXParserFactory is already set to Xerces or parameter to instantiate it is already set to Xerces
            // nothing to do        
        } else {
            // set parameter to instantiate SAXParserFactory temporarily to Xerces and build it
            System.setProperty("javax.xml.parsers.SAXParserFactory", "org.apache.xerces.jaxp.SAXParserFactoryImpl");
            _saxParserFactory = SAXParserFactory.newInstance();
            
            // set instantiation parameter to its individual status
            if (_saxParserFactoryParameterContent == null) {
                System.getProperties().remove("javax.xml.parsers.SAXParserFactory");    
            } else {
                System.setProperty("javax.xml.parsers.SAXParserFactory", _saxParserFactoryParameterContent);
            }
        }
        // verbose logging: the factory finally in use
        final String _saxParserFactoryClassName = _saxParserFactory.getClass().getName();
        log(new ConfigurationEvent(this, new Message("Current SAXParserFactory is now " + _saxParserFactoryClassName + ".", Log.VERBOSE)));
        
        // configure SAXParserFactory
        _saxParserFactory.setNamespaceAware(true);
        _saxParserFactory.setValidating(false);
        _saxParserFactory.setXIncludeAware(true);
    }

    /**
     * Create the parser.
     * 
     * @throws SAXException
     * @throws ParserConfigurationException 
     */
    public void run() throws ParserConfigurationException, SAXException {
        final SAXParser _parser = _saxParserFactory.newSAXParser();
        setParent(_parser.getXMLReader());
    }
    
    // ======================================================= LOGGABLE METHODS
    /* (non-Javadoc)
     * @see de.renrifen.yax.log.Loggable#log(java.lang.String)
     */
    @Override
    public void log(final String _message) {
        Log.getInstance().log(_message);
    }
    
    /* (non-Javadoc)
     * @see de.renrifen.yax.log.Loggable#log(java.lang.String, int)
     */
    @Override
    public void log(final String _msg, final int _msgSeverity) {
        Log.getInstance().log(_msg, _msgSeverity);
    }
    
    /* (non-Javadoc)
     * @see de.renrifen.yax.log.Loggable#log(de.renrifen.yax.common.YaxEvent)
     */
    @Override
    public void log(final YaxEvent _yaxEvent) {
        Log.getInstance().log(_yaxEvent.getMessageMessage(), _yaxEvent.getMessageSeverity(), _yaxEvent);
    }

    /* (non-Javadoc)
     * @see de.renrifen.yax.log.Loggable#log(de.renrifen.yax.common.YaxException)
     */
    @Override
    public void log(final YaxException _yaxException) {
        final YaxEvent _yaxEvent = _yaxException.getYaxEvent();
        if (_yaxEvent == null) {
            Log.getInstance().log(_yaxException.getMessage(), Log.ERROR);
        } else {
            Log.getInstance().log(_yaxEvent.getMessageMessage(), _yaxEvent.getMessageSeverity(), _yaxEvent);            
        }
    }
}
