package de.renrifen.yax.helpers;

import de.renrifen.yax.common.RunEvent;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses its input source, namespace-aware and resolving XIncludes, and writes the parsed
 * events back as XML text into a {@link Document}.
 */
public class SAXDocumentWriter extends DefaultHandler {

    /** The source to parse. */
    protected InputSource inputSource = null;

    /** The encoding named in the written XML declaration. */
    private String encoding = "UTF-8";

    /** The text written so far. */
    private StringBuilder text = new StringBuilder();

    /** Namespace declarations of the next start tag. */
    private StringBuilder namespaces = new StringBuilder();

    /** The written document. */
    private Document document = new Document();

    /**
     * Creates a writer for the given input source.
     */
    public SAXDocumentWriter(final InputSource _inputSource) {
        this.inputSource = _inputSource;
    }

    /**
     * Creates a writer for the given input source and encoding.
     *
     * @param _encoding
     *         The parsed document's character encoding (e.g. ISO-8859-1).
     */
    public SAXDocumentWriter(final InputSource _inputSource, final String _encoding) {
        this.inputSource = _inputSource;
        this.encoding = _encoding;
    }

    /**
     * Parses the input source into the document.
     *
     * @throws RunException if parsing fails
     */
    public void run() throws RunException {
        try {
            final SAXParserFactory _saxParserFactory = SAXParserFactory.newInstance();
            _saxParserFactory.setNamespaceAware(true);
            _saxParserFactory.setXIncludeAware(true);
            final XMLReader _reader = _saxParserFactory.newSAXParser().getXMLReader();
            _reader.setContentHandler(this);
            _reader.parse(inputSource);
        } catch (final ParserConfigurationException pce) {
            throw newRunException("ParserConfigurationException: " + pce.getMessage(), pce);
        } catch (final IOException ioe) {
            throw newRunException("IOException: " + ioe.getMessage(), ioe);
        } catch (final SAXException se) {
            throw newRunException("SAXException: " + se.getMessage(), se);
        }
    }

    private RunException newRunException(final String _msg, final Exception _cause) {
        final Message _message = new Message(_msg, Log.ERROR);
        return new RunException(_message.getMessage(), _cause, new RunEvent(this, _message, RunException.class, _cause));
    }

    /**
     * Returns the written document.
     *
     * @return document
     */
    public Document getDocument() {
        return document;
    }

    @Override
    public void startDocument() {
        text.setLength(0);
        text.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n");
    }

    @Override
    public void endDocument() {
        document.setContent(text.toString());
    }

    @Override
    public void startPrefixMapping(final String prefix, final String uri) {
        namespaces.append(prefix.isEmpty() ? " xmlns" : " xmlns:" + prefix).append("=\"").append(escape(uri, true)).append('"');
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attrs) {
        text.append('<').append(qName).append(namespaces);
        namespaces.setLength(0);
        for (int i = 0; i < attrs.getLength(); i++) {
            text.append(' ').append(attrs.getQName(i)).append("=\"").append(escape(attrs.getValue(i), true)).append('"');
        }
        text.append('>');
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        text.append("</").append(qName).append('>');
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        text.append(escape(new String(ch, start, length), false));
    }

    @Override
    public void ignorableWhitespace(final char[] ch, final int start, final int length) {
        text.append(ch, start, length);
    }

    @Override
    public void processingInstruction(final String target, final String data) {
        text.append("<?").append(target).append(' ').append(data).append("?>");
    }

    /**
     * Escapes the markup characters of a text or attribute value.
     */
    public static String escape(final String _value, final boolean _attribute) {
        String _escaped = _value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return _attribute ? _escaped.replace("\"", "&quot;") : _escaped;
    }
}
