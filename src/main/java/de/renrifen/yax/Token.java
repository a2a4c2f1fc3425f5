package de.renrifen.yax;

import de.renrifen.yax.common.RunException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * The document that flows through the ports of a pipeline.
 */
public interface Token {

    /**
     * Returns the name of the token.
     *
     * @return name
     */
    public String getName();

    /**
     * Reads the content from an XML document.
     *
     * @param reader the document
     * @throws RunException if the document cannot be read
     */
    public void readContent(Reader reader) throws RunException;

    /**
     * Writes the content and closes the writer.
     *
     * @param writer the writer
     * @throws IOException if writing fails
     */
    public void writeContent(Writer writer) throws IOException;

    public String getContent();

    public void setContent(String content);

    public int getContentSize();

    public Reader getContentReader();
}
