/*
 * Holds shared constants: option names, run-mode codes, directory and library names, class names
 * given as strings, and XML namespaces with their prefixes. All members are static finals, so the
 * class is used only through its fields.
 */
package de.renrifen.yax.common;

/**
 * <p>
 * YAX specific constants.
 * </p>
 */
public class YaxConstants {

    public static final String DEBUG = "debug";

    public static final String NO_CATALOG = "noCatalog";

    public static final String NO_VALUE = "noValue";

    /**
     * Run-mode codes. Yax.run passes RUN_MODE_COMMANDLINE to YaxFactory.newInstance, and 0 means
     * no mode has been chosen.
     */
    public static final int RUN_MODE_COMMANDLINE = 1;

    public static final int RUN_MODE_ANT = 2;

    public static final int RUN_MODE_NOT_SET = 0;

    public static final String QUIET = "quiet";

    public static final String VERBOSE = "verbose";

    public static final String CONFIGURATION_DIRECTORY = "configuration";

    public static final String YAX_CONFIGURATION = "yax.configuration";

    public static final String CUSTOM_DIRECTORY = "custom";

    public static final String LIB_DIRECTORY = "lib";

    /**
     * Fully qualified class names are held as strings, not class literals, so this class compiles
     * without those classes present.
     */
    public static final String ANT_LOGGER_CLASS = "de.renrifen.yax.log.AntLogger";

    public static final String CATALOG_RESOLVER_CLASS = "org.apache.xml.resolver.tools.ResolvingXMLFilter";

    /**
     * Key of the JAXP system property that selects the SAX parser factory. The next constant names
     * the Xerces implementation.
     */
    public static final String SAX_PARSER_FACTORY_PARAMETER = "javax.xml.parsers.SAXParserFactory";

    public static final String SAX_PARSER_FACTORY_XERCES = "org.apache.xerces.jaxp.SAXParserFactoryImpl";

    public static final String YAX_NAMESPACE_URI = "http://www.renrifen.de/yax/1.0";

    public static final String YAX_NAMESPACE_PREFIX = "yax";

    public static final String XPROC_NAMESPACE_URI = "http://www.w3.org/TR/2006/xproc/1.0";

    public static final String XPROC_NAMESPACE_PREFIX = "xproc";

    public static final String XPROC_STANDARD_LIBRARY = "xproc.standard";

    public static final String XPROC_OPTIONS_LIBRARY = "xproc.options";

    public static final String YAX_STANDARD_LIBRARY = "yax.standard";

    public static final String YAX_OPTIONS_LIBRARY = "yax.options";

    public static final String YAX_ROOT = "yax.root";

    public static final String YAX_HOME = "YAX_HOME";

}
