/*
 * Copies the target XML document to the output file event by event, and splices in content from
 * the source document at each element whose name equals the configured target element. main calls
 * configure, which validates the arguments through Configuration and prepares a SourceSAXResult
 * for the source file and element. It then calls run, which opens the output stream and parses the
 * target file with this object as the SAX handler. startElement, characters and endElement re-emit
 * tags and escaped text, inserting the source content before a matching start tag or after its end
 * tag. lastText and indent pass indentation between these callbacks.
 */
package de.renrifen.yax.insert;

import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.helpers.SAXDocumentWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Inserts a context of a source document at the place within a target document.
 *
 */
public class Inserter extends DefaultHandler 
{
    private final String TAG_BEG     = "<";
    private final String TAG_END     = ">";
    private final String END_TAG_BEG = "</";
    private final String EMPTY_TAG_END = "/>";    
    private final String EOL         = "\n";      
    private final String TAB         = "\t";    
    
    private final String SPACE         = " ";
    private final String QUOTE         = "'";
    private final String DOUBLE_QUOTE  = "\"";
    
    /**
     * Holds the most recent text chunk passed to characters, from which startElement derives the
     * indentation; it starts empty, so the root element gets no indent.
     */
    private String lastText = "";
    /**
     * The indentation handed to SourceSAXResult.writeTo; endElement reuses whatever value the
     * latest startElement set, not a value tied to the element being closed.
     */
    private String indent = "";
    
    /**
     * Created with the instance; its fields stay unset until configure runs.
     */
    private Configuration config = new Configuration();
    
    /**
     * Opened by run, written by all three callbacks, then flushed and closed once the parse
     * completes.
     */
    private FileOutputStream out;    
    
    /**
     * Null until configure succeeds; the callbacks use it only when an element matches the target,
     * and run refuses to parse before configuration.
     */
    SourceSAXResult sourceResult;
        
    // ================================================================ METHODS 
    /**
     * Runs the <code>Inserter</code> as a command line program: exit status 1 for configuration
     * errors, 2 for run errors.
     * 
     * @param args sourceFile sourceElement targetFile (before | after) targetElement outputFile,
     *             or a configuration file
     */
    public static void main(String[] args) {
        // Exit status 1 means bad arguments or a bad configuration file, and 2 means a failure
        // while reading, parsing or writing; on success main simply returns.
        Inserter inserter = new Inserter();
        try {
            inserter.configure(args);
            inserter.run();
        } catch (ConfigurationException ce) {
            System.err.println(ce.getMessage());
            System.exit(1);
        } catch (RunException re) {
            System.err.println(re.getMessage());
            System.exit(2);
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
    throws SAXException 
    {        
    	String eName = localName; 
        if (eName.equals("")) {
            eName = qName.substring(qName.indexOf(":")+1); 
        }
        
    	// Each attribute is written as a space followed by its name with any prefix removed, then
    	// its value inside double quotes, escaped by SAXDocumentWriter.escape with the flag set to
    	// true.
    	String attrsString = "";
        for (int i = 0; i < attrs.getLength(); ++i) {
        	attrsString += SPACE;
        	String attrName = attrs.getLocalName(i);
        	if (attrName.equals("")) {
        		attrName = attrs.getQName(i).substring(attrs.getQName(i).indexOf(":")+1);
        	}
        	attrsString += attrName + "=" + DOUBLE_QUOTE + SAXDocumentWriter.escape(attrs.getValue(i), true) + DOUBLE_QUOTE;
        }
        
        String s = TAG_BEG + eName;
        if (attrsString.length() > 0 ) {
        	s += SPACE + attrsString;
        } 
        
        // indentation is taken from the whitespace preceding this element
        if (lastText.length() < 1) {
        	indent = "";
        } else {
        	// Drops the first character of the preceding text, normally the line break, and keeps
        	// the rest only if it is pure whitespace. For example, '\n\t\t' gives '\t\t', while
        	// 'abc' gives 'bc', which is not blank after trimming, so indent is reset to ''.
        	indent = lastText.substring(1);
        	if (indent.trim().length() > 0) {
        		indent = "";
        	}
        	
        }    
        
        s += TAG_END;
        
        
        try {
            // Checked on every start tag, so in before mode the source content is inserted ahead
            // of each matching element, not only the first; the compared name has its prefix
            // removed.
            if (config.getTargetMode().equals(config.BEFORE) && eName.equals(config.getTargetElement())) {
                sourceResult.writeTo(indent, out);                
            }
            
            // getBytes encodes with the platform default charset, as do all other writes in this
            // class.
            out.write(s.getBytes());           
        } catch (IOException ioe) {
            throw new SAXException("SAXException due to an IOException: " 
                    + ioe.getMessage());
        } catch (RunException re) {
            throw new SAXException("SAXException due to a RunException: " 
                    + re.getMessage());
        }        
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(final String namespaceURI,
                           final String localName,
                           final String qName)
    throws SAXException 
    {                
        String eName = localName; 
        if (eName.equals("")) {
            eName = qName.substring(qName.indexOf(":")+1); 
        }
        
        // End tags are always written out in full, so an empty target element such as <a/> comes
        // out as <a></a>.
        String s = END_TAG_BEG + eName + TAG_END;
        
        try {
            out.write(s.getBytes()); 
                        
            // In after mode the source content follows the end tag, and a line break is written
            // after it.
            if (config.getTargetMode().equals(config.AFTER) && eName.equals(config.getTargetElement())) {
                sourceResult.writeTo(indent, out);
                
                s = EOL;
                out.write(s.getBytes());
            }
                        
        } catch (IOException ioe) {
            throw new SAXException("SAXException due to an IOException: " 
                    + ioe.getMessage());
        } catch (RunException re) {
            throw new SAXException("SAXException due to a RunException: " 
                    + re.getMessage());
        }      
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(final char[] buf, 
                           final int offset,  
                           final int len)
    throws SAXException 
    {
        String s = new String(buf, offset, len);
        
        // Stored before escaping, because startElement inspects the raw whitespace.
        lastText = s;
        
        try {
            // Text is escaped with the flag set to false, whereas attribute values use true.
            out.write(SAXDocumentWriter.escape(s, false).getBytes());
        } catch (IOException ioe) {
            throw new SAXException("SAXException due to an IOException: " 
                    + ioe.getMessage());
        }        
        
    }

    /**
     * Runs the <code>Inserter</code>.
     * 
     * @throws RunException
     */
    public void run() throws RunException {
        // configure must have succeeded first; otherwise nothing is opened or parsed.
        if (!config.isConfigured()) {
            throw new RunException("Inserter is not configured.");
        }
        
        final Inserter _handler = this;
        SAXParserFactory _saxParserFactory = SAXParserFactory.newInstance();
        SAXParser _saxParser;
        
        try {    
            // The output file is opened before the parser is built, so it is created or truncated
            // even when the parser setup then fails.
            out = new FileOutputStream(config.getOutputFile());  
            
            // These are the same three features Configuration disables; if one is refused, the
            // failure surfaces as a RunException.
            _saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            _saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            _saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            _saxParser= _saxParserFactory.newSAXParser();
            _saxParser.parse(config.getTargetFile(), _handler);
            
            // Reached only when the parse completes; failures raised inside the callbacks arrive
            // as SAXExceptions and are rethrown as RunExceptions.
            out.flush();
            out.close();
        } catch (FileNotFoundException fnfe) {
            throw new RunException("RunException due to a FileNotFoundException: "
                    + fnfe.getMessage());
        } catch (ParserConfigurationException pce) {
            throw new RunException(
                    "RunException due to a ParserConfigurationException: " 
                    + pce.getMessage());
        } catch (SAXException se) {
            throw new RunException(
                    "RunException due to a SAXException: " + se.getMessage());
        } catch (IOException ioe) {
            throw new RunException(
                    "RunException due to an IOException: " + ioe.getMessage());
        }
    }

    /**
     * Configures the <code>Inserter</code> using <code>Configuration</code>. 
     * 
     * @param args the arguments as passed to <code>main</code> from within 
     *             <code>Inserter</code>.
     * @return <code>true</code> if <code>Inserter</code> was sucessfully 
     *         configured; <code>false</code> otherwise. 
     * @throws ConfigurationException
     */
    public boolean configure(String[] args) throws ConfigurationException {
        boolean _configured = false;
        try {
            // config.configure returns true or throws, so the SourceSAXResult is built whenever no
            // exception occurs.
            _configured = config.configure(args);
            if (_configured) {
                sourceResult = new SourceSAXResult(
                        config.getSourceFile(), config.getSourceElement());
            }
        } catch (ConfigurationException ce) {
            // Rethrows as a new exception that keeps only the message text.
            throw new ConfigurationException(ce.getMessage());
        }
        return _configured;
    }
}
