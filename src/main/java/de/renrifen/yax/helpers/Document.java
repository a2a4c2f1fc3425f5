package de.renrifen.yax.helpers;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

/**
 * An XML document held as text. A new document holds a minimal well-formed document.
 */
public class Document {

    /** The minimal well-formed document. */
    public static final String EMPTY_DOCUMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document/>";

    /** The text of the document. */
    private String content = EMPTY_DOCUMENT;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentSize() {
        return content.length();
    }

    public Reader getContentReader() {
        return new StringReader(content);
    }

    /**
     * Writes the text of the document and closes the writer.
     *
     * @param writer the writer
     * @throws IOException if writing fails
     */
    public void writeContent(Writer writer) throws IOException {
        writer.write(content);
        writer.close();
    }
}
