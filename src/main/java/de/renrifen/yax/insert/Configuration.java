/*
 * Collects and validates the six settings an insert run needs: source file, source element, target
 * file, mode, target element and output file. configure accepts either one argument, read as the
 * path of an XML configuration file, or six positional arguments. A configuration file is parsed
 * with this same object as the SAX handler. Both routes fill the same fields through the setters,
 * and checkConfiguration then rejects the first missing or invalid value. While the file is
 * parsed, startElement records which recognised element is open, characters stores that element's
 * text in the matching field, and endElement clears the marker.
 */
package de.renrifen.yax.insert;

import de.renrifen.yax.common.ConfigurationException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Configuration extends DefaultHandler {

    // ----- the xml command's token
    public final String SOURCE_FILE     = "sourceFile";    
    /**
     * These IDs serve as case labels in characters, which is legal only because each is a final
     * int with a literal initializer; giving one a computed value would stop that switch from
     * compiling.
     */
    public final int    SOURCE_FILE_ID  = 1;
    public final String SOURCE_ELEMENT  = "sourceElement"; 
    public final int    SOURCE_ELEMENT_ID = 2;
    public final String TARGET_FILE     = "targetFile";
    public final int    TARGET_FILE_ID = 3;
    public final String TARGET_MODE     = "targetMode";
    public final int    TARGET_MODE_ID = 4;
    public final String TARGET_ELEMENT  = "targetElement";
    public final int    TARGET_ELEMENT_ID = 5;
    public final String OUTPUT_FILE     = "outputFile";
    public final int    OUTPUT_FILE_ID = 6;
    public final String INSERT          = "insert";
    /**
     * startElement records INSERT_ID, but characters has no case for it, so text directly inside
     * the insert element is ignored.
     */
    public final int    INSERT_ID = 7;
    
    // ----- the xml command's values
    public final String BEFORE          = "before";
    public final String AFTER           = "after";
    
    // XML document values    
    private File    sourceFile;
    private String  sourceElement;
    private File    targetFile;
    private String  targetMode;
    private String  targetElement;
    private File    outputFile;
    
    // control variables
    private int currentElementID;
    /**
     * Becomes true only at the end of configure, after checkConfiguration passes; Inserter.run
     * refuses to start while it is false.
     */
    private boolean configured;    
    
    // ================================================================ METHODS   
    /**
     * Configures the <code>Inserter</code>.
     * 
     * @param args the arguments as passed to <code>main</code> from within 
     *             <code>Inserter</code>.
     * @return true if this instance is successfully configured; false otherwise
     * @throws ConfigurationException
     */
    public boolean configure(final String[] args) throws ConfigurationException {
        // For example, {"conf.xml"} selects the configuration-file route and {"s.xml", "a",
        // "t.xml", "before", "b", "out.xml"} the positional route; any other count fails with the
        // usage text.
        if (args.length != 1 && args.length != 6) {
            throw new ConfigurationException(
                    "Usage: java yax (sourceFile sourceElement\ttargetFile (before | after) targetElement outputFile | configfilename");
        }
        
        try {
            if (args.length == 1) {
                configureWithConfigfile(args);
            } else {
                configureWithParams(args);
            }
            // Runs after both routes, so settings from a file and from arguments are validated by
            // the same rules.
            checkConfiguration();
        } catch(ConfigurationException ce) {
            // Rethrows as a new exception that keeps only the message text.
            throw new ConfigurationException(ce.getMessage());
        }            
        
        // Reached only when nothing was thrown, so configure either returns true or throws; it
        // never returns false.
        configured = true;                
        
        return configured;
    }
    
    /**
     * Configures Inserter using a configuration file.
     * 
     * @param args
     * @throws ConfigurationException
     */
    private void configureWithConfigfile(final String[] args) throws ConfigurationException {
        
        final File _configFile = new File(args[0]);
        
        if (_configFile == null) {
            throw new ConfigurationException("no configuration file passed.");
        } 
        // The message shows the absolute path, so a relative name reveals the directory it was
        // resolved against.
        if (!_configFile.exists()) {
            throw new ConfigurationException("configuration file not found at "
                    + _configFile.getAbsoluteFile());
        } 
        
        // This object is the SAX handler, so parsing writes directly into its own fields through
        // startElement and characters.
        final Configuration _handler = this;
        SAXParserFactory _saxParserFactory = SAXParserFactory.newInstance();
        SAXParser _saxParser;
        
        try {
            // External entity and external DTD loading are turned off before the parser is built.
            // If the factory does not recognise or support a feature, setFeature throws, and
            // configuration then fails with a ConfigurationException.
            _saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            _saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            _saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            _saxParser = _saxParserFactory.newSAXParser();
            _saxParser.parse(_configFile, _handler);
        } catch (ParserConfigurationException pce) {
            throw new ConfigurationException(
                    "ConfigurationException due to a ParserConfigurationException: " 
                    + pce.getMessage());
        } catch (SAXException se) {
            throw new ConfigurationException(
                    "ConfigurationException due to a SAXException: "
                    + se.getMessage());
        } catch (IOException ioe) {
            throw new ConfigurationException(
                    "ConfigurationException due to an IOException: "
                    + ioe.getMessage());
        }  
    }
    
    /**
     * Configures Inserter using passed parameters.
     * 
     * @param args
     * @throws ConfigurationException
     */
    private void configureWithParams(final String[] args) throws ConfigurationException {
        // Each position maps to one setting: 0 source file, 1 source element, 2 target file, 3
        // mode, 4 target element, 5 output file. Values are stored as given and checked later in
        // checkConfiguration.
        for (int i = 0; i < args.length; ++i) {
            if (i == 0) {
                setSourceFile(new File(args[i]));
            } else if (i == 1) {
                setSourceElement(args[i]);
            } else if (i == 2) {
                setTargetFile(new File(args[i]));
            } else if (i == 3) {
                setTargetMode(args[i]);
            } else if (i == 4) {
                setTargetElement(args[i]);
            } else if (i == 5) {
                setOutputFile(new File(args[i]));
            }            
        }
    }
    
    /**
     * Checks if all necessary parts of the configuration are present. 
     * 
     * @throws ConfigurationException
     */
    private void checkConfiguration() throws ConfigurationException {
        // Checks run in a fixed order and stop at the first failure, so one problem is reported
        // per attempt. Each null check comes before the equals call on the same field, which would
        // otherwise throw a NullPointerException.
        if (sourceFile == null) {
            throw new ConfigurationException(
                    "source file is not fetched from configuration.");
        } 
        
        // The source and target files must already exist; the output file only needs a value.
        if (!sourceFile.exists()) {
            throw new ConfigurationException("source file not found at "
                    + sourceFile.getAbsoluteFile());
        }
        
        if (sourceElement == null) {
            throw new ConfigurationException(
                    "source element is not fetched from configuration.");             
        }
        
        // An empty path is rejected separately from a missing one, and because nothing is trimmed,
        // text such as a single space passes this check.
        if (sourceElement.equals("")) {
            throw new ConfigurationException(
                    "source element must not be empty but has to contain a path.");
        }
        
        if (targetFile == null) {
            throw new ConfigurationException(
                    "target file is not fetched from configuration.");
        }
        
        if (!targetFile.exists()) {
            throw new ConfigurationException("target file not found at "
                    + targetFile.getAbsoluteFile());
        }

        if (targetMode == null) {
            throw new ConfigurationException(
                    "target mode is not fetched from configuration.");            
        }
        
        if (!(targetMode.equals(BEFORE) || targetMode.equals(AFTER))) {
            throw new ConfigurationException(
                    "target mode must be 'before' or 'after'");            
        }
        
        if (targetElement == null) {
            throw new ConfigurationException(
                    "target element is not fetched from configuration.");             
        }
        
        if (targetElement.equals("")) {
            throw new ConfigurationException(
                    "target element must not be empty but has to contain a path.");
        }
        
        // The output file need not exist, because Inserter.run opens it with a FileOutputStream,
        // which creates or truncates it.
        if (outputFile == null) {
            throw new ConfigurationException(
                    "output file is not fetched from configuration.");
        }
    }
    
    // ===================================================== CONTENT HANDLING
    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(final String namespaceURI,
            final String localName,
            final String qName,
            final Attributes attrs)
    throws SAXException {
        
        // localName is empty when the parser is not namespace aware, as with the default factory
        // used here. The name is then taken from qName after the first colon: 'c:targetMode' gives
        // 'targetMode', and a plain 'targetMode' stays whole because indexOf returns -1 and
        // substring(0) keeps everything.
        String eName = localName; 
        if (eName.equals("")) {
            eName = qName.substring(qName.indexOf(":")+1); 
        }

        // Matching ignores any prefix, and an unrecognised element leaves currentElementID
        // unchanged.
        if (SOURCE_FILE.equals(eName)) {
            currentElementID = SOURCE_FILE_ID;
        } else if (SOURCE_ELEMENT.equals(eName)) {
            currentElementID = SOURCE_ELEMENT_ID;
        } else if (TARGET_FILE.equals(eName)) {
            currentElementID = TARGET_FILE_ID;
        } else if (TARGET_MODE.equals(eName)) {
            currentElementID = TARGET_MODE_ID;
        } else if (TARGET_ELEMENT.equals(eName)) {
            currentElementID = TARGET_ELEMENT_ID;
        } else if (OUTPUT_FILE.equals(eName)) {
            currentElementID = OUTPUT_FILE_ID;
        } else if (INSERT.equals(eName)) {
            currentElementID = INSERT_ID;
        } 
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(final String namespaceURI,
            final String localName,
            final String qName)
    throws SAXException {
        // Resetting on every end tag, recognised or not, keeps the whitespace between elements
        // from being stored into the field last matched.
        currentElementID = 0;
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(final char ch[], 
                           final int start, 
                           final int length) 
    throws SAXException {
        // Each call replaces the field with the current chunk of text. For example,
        // <targetMode>after</targetMode> sets ID 4 in startElement, stores "after" here, and
        // endElement then resets the ID to 0.
        switch (currentElementID) {
            case SOURCE_FILE_ID:
                setSourceFile(new File(new String(ch,start,length)));
                break;
            case SOURCE_ELEMENT_ID:
                setSourceElement(new String(ch,start,length));
                break;
            case TARGET_FILE_ID:
                setTargetFile(new File(new String(ch,start,length)));
                break;
            case TARGET_MODE_ID:
                setTargetMode(new String(ch,start,length));
                break;
            case TARGET_ELEMENT_ID:
                setTargetElement(new String(ch,start,length));
                break;
            case OUTPUT_FILE_ID:
                setOutputFile(new File(new String(ch,start,length)));
                break;
            default:
                break;              
        }        
    }

    // ===================================================== GETTER & SETTER
    public File getOutputFile() {
        return outputFile;
    }
    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }
    public String getSourceElement() {
        return sourceElement;
    }
    public void setSourceElement(String sourceElement) {
        this.sourceElement = sourceElement;
    }
    public File getSourceFile() {
        return sourceFile;
    }
    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }
    public String getTargetElement() {
        return targetElement;
    }
    public void setTargetElement(String targetElement) {
        this.targetElement = targetElement;
    }
    public File getTargetFile() {
        return targetFile;
    }
    public void setTargetFile(File targetFile) {
        this.targetFile = targetFile;
    }
    public String getTargetMode() {
        return targetMode;
    }
    public void setTargetMode(String targetMode) {
        this.targetMode = targetMode;
    }
    public boolean isConfigured() {
        return configured;
    }        
}
