package de.renrifen.yax.insert;

import de.renrifen.yax.common.RunException;
import de.renrifen.yax.helpers.SAXDocumentWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The first element of a name within a source file, as markup, to be inserted into a target.
 */
public class SourceSAXResult extends DefaultHandler {

    private File sourceFile;
    private String sourceElement;

    /** The markup of the element, once read. */
    private StringBuilder result = null;

    /** The depth within the element while reading it; 0 outside it. */
    private int depth = 0;

    /**
     * Constructs the result of a source element.
     *
     * @param sourceFile the source file
     * @param sourceElement the name of the element
     */
    public SourceSAXResult(final File sourceFile, final String sourceElement) {
        this.sourceFile = sourceFile;
        this.sourceElement = sourceElement;
    }

    /**
     * Writes the element, then a line break and the indent.
     *
     * @param indent the indent of the next element
     * @param out the output
     * @throws IOException if writing fails
     * @throws RunException if the source cannot be read or holds no such element
     */
    public void writeTo(final String indent, final OutputStream out) throws IOException, RunException {
        if (result == null) {
            read();
        }
        out.write((result + "\n" + indent).getBytes());
    }

    private void read() throws RunException {
        result = new StringBuilder();
        try {
            SAXParserFactory _saxParserFactory = SAXParserFactory.newInstance();
            _saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            _saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            _saxParserFactory.newSAXParser().parse(sourceFile, this);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            result = null;
            throw new RunException("RunException due to " + e.getClass().getSimpleName() + ": " + e.getMessage(), e);
        }
        if (result.length() == 0) {
            result = null;
            throw new RunException("source element '" + sourceElement + "' not found in " + sourceFile.getAbsolutePath());
        }
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName,
            final Attributes attrs) {
        if (depth == 0 && (result.length() > 0 || !qName.substring(qName.indexOf(":") + 1).equals(sourceElement))) {
            return;
        }
        depth++;
        result.append('<').append(qName);
        for (int i = 0; i < attrs.getLength(); i++) {
            result.append(' ').append(attrs.getQName(i)).append("=\"").append(SAXDocumentWriter.escape(attrs.getValue(i), true)).append('"');
        }
        result.append('>');
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) {
        if (depth > 0) {
            depth--;
            result.append("</").append(qName).append('>');
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        if (depth > 0) {
            result.append(SAXDocumentWriter.escape(new String(ch, start, length), false));
        }
    }
}
