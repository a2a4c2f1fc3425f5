package de.renrifen.yax;

public class XMLDeclaration {
    public static final String ISO_8859_1 = "ISO-8859-1";

    public static final String UTF_8 = "UTF-8";

    private static final String DECLARATION_PREFIX = "<?xml";

    private static final String ENCODING = "encoding";

    private static final String VERSION = "version";

    private static final String DECLARATION_SUFFIX = "?>";

    private String version = "1.0";

    private String encoding = UTF_8;

    /**
     * Parses the first "<?xml ... ?>" found. Version and encoding absent from it are set to null,
     * replacing the defaults.
     */
    public static XMLDeclaration findXMLDeclaration(String xmlString) {
        int begin = xmlString.indexOf(DECLARATION_PREFIX);
        // end is the index just past the first "?>".
        int end = xmlString.indexOf(DECLARATION_SUFFIX) + DECLARATION_SUFFIX.length();
        if (begin > -1 && end > begin) {
            String declarationString = xmlString.substring(begin, end);
            XMLDeclaration newDeclaration = new XMLDeclaration();
            String version = getAttributeValue(declarationString, VERSION);
            newDeclaration.setVersion(version);
            String encoding = getAttributeValue(declarationString, ENCODING);
            newDeclaration.setEncoding(encoding);
            return newDeclaration;
        } else {
            return null;
        }
    }

    /**
     * Returns the text between the first two quotes after attributeName, double or single as the
     * value opens, or null if the name is absent. For remainder "=\"1.0\" ...", valueBegin is 2,
     * valueEnd is 5, giving "1.0".
     */
    public static String getAttributeValue(String source, String attributeName) {
        int nameBegin = source.indexOf(attributeName);
        if (nameBegin < 0) {
            return null;
        } else {
            String remainder = source.substring(nameBegin + attributeName.length());
            String quote = remainder.replaceFirst("^\\s*=\\s*", "").substring(0, 1);
            int valueBegin = remainder.indexOf(quote) + 1;
            int valueEnd = remainder.substring(valueBegin + 1).indexOf(quote) + valueBegin + 1;
            return remainder.substring(valueBegin, valueEnd);
        }
    }

    /**
     * @return Returns the encoding.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * @param encoding
     *            The encoding to set.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * @return Returns the version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version
     *            The version to set.
     */
    public void setVersion(String version) {
        this.version = version;
    }

}
