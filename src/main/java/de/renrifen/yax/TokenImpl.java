package de.renrifen.yax;

import de.renrifen.yax.common.RunException;
import de.renrifen.yax.config.Preferences;
import de.renrifen.yax.helpers.Document;
import de.renrifen.yax.helpers.ResolvingSAXDocumentWriter;
import de.renrifen.yax.helpers.SAXDocumentWriter;

import java.io.Reader;
import java.net.URI;

import org.xml.sax.InputSource;

/**
 * A token holding its document as XML text.
 */
public class TokenImpl extends Document implements Token {

    /** The name of the token. */
    private String name = null;

    /**
     * Constructs an empty token.
     *
     * @param name the name of the token
     */
    public TokenImpl(String name) {
        this.name = name;
        setContent("");
    }

    public String getName() {
        return name;
    }

    /**
     * Parses the document, resolving XIncludes, through the catalogs unless -noCatalog is given,
     * and keeps the written document.
     */
    public void readContent(Reader reader) throws RunException {
        Configuration configuration = Configuration.getInstance();
        InputSource inputSource = new InputSource(reader);
        URI inputURI = configuration.getIoHandler().getInputURI();
        if (inputURI != null) {
            inputSource.setSystemId(inputURI.toString());
        }
        String encoding = Preferences.getInstance().getXIncludeDefaultEncoding();
        SAXDocumentWriter writer = configuration.isNoCatalog() ? new SAXDocumentWriter(inputSource, encoding)
                : new ResolvingSAXDocumentWriter(inputSource, encoding);
        writer.run();
        setContent(writer.getDocument().getContent());
    }
}
