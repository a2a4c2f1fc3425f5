/*
 * Parses a document through a resolving XML reader, with this writer as the SAX content handler,
 * so the writing behaviour inherited from SAXDocumentWriter receives every parse event. Any
 * failure while building the reader or while parsing becomes a RunException. That exception
 * carries a RunEvent with an ERROR message, prefixed with the exception's class name, and keeps
 * the original exception as its cause.
 */
package de.renrifen.yax.helpers;

import de.renrifen.yax.common.RunEvent;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class ResolvingSAXDocumentWriter extends SAXDocumentWriter {
    // ================================================================ METHODS

    // ----------------------------------------------------------- CONSTRUCTORS
    /**
     * Creates a writer for the given input source. 
     * 
     */
    public ResolvingSAXDocumentWriter(final InputSource _inputSource) {
        super(_inputSource);
    }

    /**
     * Creates a writer for the given input source and encoding. 
     * 
     * @param _encoding
     *         The parsed document's character encoding (e.g. ISO-8859-1).
     */
    public ResolvingSAXDocumentWriter(final InputSource _inputSource, final String _encoding) {
        // The encoding is passed unchanged to the superclass, which decides how it is applied.
        super(_inputSource, _encoding);
    }

    /**
     * A new ResolvingXMLReader is built on every call, and its constructor already creates the
     * underlying parser, so parser configuration errors surface before any parsing starts.
     */
    @Override
    public void run() throws RunException {
        // configure resolving XMLReader
        ResolvingXMLReader _reader = null;
        try {
            _reader = new ResolvingXMLReader();
        } catch (final ParserConfigurationException pce) {
            final Message _message = new Message("ParserConfigurationException: " + pce.getMessage(), Log.ERROR);
            final RunEvent _event = new RunEvent(this, _message, RunException.class, pce);
            throw new RunException(_message.getMessage(), pce, _event);
        } catch (final UnsupportedOperationException uoe) {
            final Message _message = new Message("UnsupportedOperationException: " + uoe.getMessage(), Log.ERROR);
            final RunEvent _event = new RunEvent(this, _message, RunException.class, uoe);
            throw new RunException(_message.getMessage(), uoe, _event);
        } catch (final SAXNotSupportedException snse) {
            final Message _message = new Message("SAXNotSupportedException: " + snse.getMessage(), Log.ERROR);
            final RunEvent _event = new RunEvent(this, _message, RunException.class, snse);
            throw new RunException(_message.getMessage(), snse, _event);
        } catch (final SAXNotRecognizedException snre) {
            final Message _message = new Message("SAXNotRecognizedException: " + snre.getMessage(), Log.ERROR);
            final RunEvent _event = new RunEvent(this, _message, RunException.class, snre);
            throw new RunException(_message.getMessage(), snre, _event);
        } catch (final SAXException se) {
            final Message _message = new Message("SAXException: " + se.getMessage(), Log.ERROR);
            final RunEvent _event = new RunEvent(this, _message, RunException.class, se);
            throw new RunException(_message.getMessage(), se, _event);
        }

        // parse the document using ResolvingXMLReader
        try {
            // The handler has to be registered before parse is called, or the parse events would
            // never reach this writer.
            _reader.setContentHandler(this);
            // inputSource is the field inherited from SAXDocumentWriter.
            _reader.parse(inputSource);
        } catch (final IOException ioe) {
            final Message _message = new Message("IOException: " + ioe.getMessage(), Log.ERROR);
            final RunEvent _event = new RunEvent(this, _message, RunException.class, ioe);
            throw new RunException(_message.getMessage(), ioe, _event);
        } catch (final SAXException se) {
            final Message _message = new Message("SAXException: " + se.getMessage(), Log.ERROR);
            final RunEvent _event = new RunEvent(this, _message, RunException.class, se);
            throw new RunException(_message.getMessage(), se, _event);
        }
    }    
}
