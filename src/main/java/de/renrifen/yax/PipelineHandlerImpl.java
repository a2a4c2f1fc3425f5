package de.renrifen.yax;

import de.renrifen.yax.common.ConfigurationEvent;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.common.YaxConstants;
import de.renrifen.yax.config.Preferences;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.LogBuilder;
import de.renrifen.yax.log.Message;
import de.renrifen.yax.types.ComponentType;
import de.renrifen.yax.types.ComponentTypes;
import de.renrifen.yax.types.ConstructType;
import de.renrifen.yax.types.PortType;
import de.renrifen.yax.types.StepType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the pipeline file into a tree of components, connects their ports and runs the pipeline.
 */
public class PipelineHandlerImpl extends LogBuilder implements PipelineHandler {

    /** The version of Yax. */
    public static final String VERSION = "1.0";

    /** The local name of the pipeline element. */
    private static final String PIPELINE = "pipeline";

    /**
     * Passed to every component created; its IO handler must be set before configure is called.
     */
    private Configuration configuration = null;

    /** The root container, made from the pipeline element. */
    private Queue root = null;

    /**
     * Constructs a pipeline handler.
     *
     * @param configuration the configuration of the run
     */
    public PipelineHandlerImpl(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Reads the pipeline, adds the implicit ports, connects the ports and writes the trace files.
     */
    public void configure() throws ConfigurationException {
        // The version is logged before the suppression check, so it appears even when processing
        // is suppressed.
        log(buildYaxVersionMessage(), Log.VERBOSE);
        if (isSuppressed()) {
            return;
        }
        IOHandler ioHandler = configuration.getIoHandler();
        ComponentTypes implementedTypes = Implementation.getInstance().getImplementation();
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true);
            // Namespace awareness is needed so that uri and localName reach the reader filled in
            // for its namespace checks.
            saxParserFactory.newSAXParser().parse(ioHandler.getPipelineFile(), new PipelineReader(implementedTypes));
        } catch (ParserConfigurationException pce) {
            throw new ConfigurationException("ParserConfigurationException: " + pce.getMessage(), pce);
        } catch (SAXException se) {
            // The reader wraps its own ConfigurationException in a SAXException; unwrapping it
            // keeps the original message for the caller.
            if (se.getException() instanceof ConfigurationException) {
                throw (ConfigurationException) se.getException();
            }
            throw new ConfigurationException("Pipeline file '" + ioHandler.getPipelineFile() + "' cannot be read: " + se.getMessage(), se);
        } catch (IOException ioe) {
            throw new ConfigurationException("IOException: " + ioe.getMessage(), ioe);
        }
        // Runs after parsing has finished, when every component and all its implicit ports exist.
        root.connect();
        // Node IDs must be assigned before either trace is built, because the nodes and edges
        // refer to them; numbering starts at 1.
        root.toDotInit(1);
        Preferences preferences = Preferences.getInstance();
        // The -noOutputfile option suppresses both trace files; otherwise each is written only if
        // its preference asks for it.
        if (!ioHandler.isNoOutputfile()) {
            if (preferences.isPipeTraceAutomaticOutput()) {
                writeTrace(".pipetrace.dot", root.toDotPipeTrace());
            }
            if (preferences.isPortTraceAutomaticOutput()) {
                writeTrace(".porttrace.dot", root.toDotPortTrace());
            }
        }
    }

    /**
     * Writes a trace file beside the pipeline file.
     */
    private void writeTrace(String suffix, DotNode trace) throws ConfigurationException {
        IOHandler ioHandler = configuration.getIoHandler();
        // Example: a pipeline with trunk "build" and suffix ".pipetrace.dot" gives
        // "build.pipetrace.dot" in the pipeline's directory.
        File file = new File(ioHandler.getPipelineFile().getParentFile(), ioHandler.getPipelineFileTrunk() + suffix);
        try (FileWriter writer = new FileWriter(file)) {
            // The digraph is named after the root component, whose name is generated when the
            // pipeline element has none.
            writer.write(trace.toDigraph(root.getName()));
        } catch (IOException ioe) {
            // Unlike the pipeline configuration file, a trace that cannot be written aborts
            // configure.
            throw new ConfigurationException("Cannot write trace file '" + file.getAbsolutePath() + "'.", ioe);
        }
        log(new ConfigurationEvent(this, new Message("Trace file '" + file.getAbsolutePath() + "' written.", Log.VERBOSE)));
    }

    /**
     * Checks, and logs, whether the preferences suppress processing.
     */
    private boolean isSuppressed() {
        // Checked in both configure and run, so the warning is logged once by each.
        if (Preferences.getInstance().isProcessSuppress()) {
            log(new ConfigurationEvent(this, new Message("Processing is suppressed by the preferences.", Log.WARN)));
            return true;
        }
        return false;
    }

    /**
     * Runs the pipeline once per input file, or once without input file.
     */
    public void run() throws RunException {
        if (isSuppressed()) {
            return;
        }
        IOHandler ioHandler = configuration.getIoHandler();
        // At least one run even with no input files; with three inputs there are three runs, each
        // preceded by nextInput.
        int runs = Math.max(1, ioHandler.getInputListSize());
        for (int i = 0; i < runs; i++) {
            // Skipping nextInput without inputs matters, since it throws on an empty list.
            if (ioHandler.getInputListSize() > 0) {
                ioHandler.nextInput();
            }
            // The same component tree is run again for each input.
            root.run();
        }
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public String buildYaxVersionMessage() {
        return "Yax " + VERSION + ", an implementation of \"XProc: An XML Pipeline Language\"";
    }

    public String buildUsageMessage() {
        return "Usage: yax [options] pipelineFile [inputFile ...]\n"
                + "  -verbose | -quiet | -debug   log levels\n"
                + "  -noCatalog                   read input documents without catalog resolution\n"
                + "  -noOutputfile                write no output, pipeline configuration and trace files\n"
                + "  -outDir DIR                  directory of the output files\n"
                + "  -outPattern PATTERN          output file name, '*' standing for the input's trunk\n"
                + "  -Dname=value                 defines ${name} for hrefs and parameter values";
    }

    /**
     * Returns the pipeline configuration: the libraries of the implemented types, then the
     * component tree.
     */
    public Document toDocument() {
        // The root is still null before configure, or when configure returned early because
        // processing was suppressed.
        if (root == null) {
            return null;
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            org.w3c.dom.Element configurationElement = document.createElementNS(YaxConstants.YAX_NAMESPACE_URI,
                    YaxConstants.YAX_NAMESPACE_PREFIX + ":configuration");
            configurationElement.setAttribute("xmlns:" + YaxConstants.YAX_NAMESPACE_PREFIX, YaxConstants.YAX_NAMESPACE_URI);
            configurationElement.setAttribute("xmlns:" + YaxConstants.XPROC_NAMESPACE_PREFIX, YaxConstants.XPROC_NAMESPACE_URI);
            document.appendChild(configurationElement);
            // A TreeMap orders the libraries by name; computeIfAbsent creates one Library per
            // library name on first use.
            Map<String, Library> libraries = new TreeMap<String, Library>();
            for (ComponentType componentType : Implementation.getInstance().getImplementation()) {
                Library library = libraries.computeIfAbsent(componentType.getLibraryName(), Library::new);
                if (componentType instanceof StepType) {
                    library.addStepType((StepType) componentType);
                } else {
                    // Every type that is not a StepType is taken as a construct type.
                    library.addConstructType((ConstructType) componentType);
                }
            }
            for (Library library : libraries.values()) {
                configurationElement.appendChild(library.toElement(document));
            }
            configurationElement.appendChild(root.toElement(document));
            return document;
        } catch (ParserConfigurationException | ConfigurationException e) {
            // Failures are logged as warnings and give null instead of an exception.
            log(new ConfigurationEvent(this, new Message("Cannot build the pipeline configuration.", Log.WARN), e.getClass(), e));
            return null;
        }
    }

    /**
     * Reads the elements of the pipeline file into components, ports and parameters.
     */
    private class PipelineReader extends DefaultHandler {

        private ComponentTypes implementedTypes = null;

        /** The open components, innermost first. */
        private LinkedList<Component> components = new LinkedList<Component>();

        PipelineReader(ComponentTypes implementedTypes) {
            this.implementedTypes = implementedTypes;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
            // The stack is empty for the first element, so a null parent marks the document
            // element, which must be the pipeline element.
            Component parent = components.peek();
            Element element = new Element(parent, uri, localName, qName, attrs);
            if (parent == null) {
                // Comparing the "{uri}local" form makes the prefix used in the file irrelevant.
                if (!element.getElementURIName().equals("{" + YaxConstants.XPROC_NAMESPACE_URI + "}" + PIPELINE)) {
                    fail("The root element '" + qName + "' is not an xproc:pipeline.");
                }
                QName rootName = new QName(YaxConstants.YAX_NAMESPACE_URI, "root");
                // The root gets the yax root construct type, not a type looked up from the
                // element's own name.
                root = new Queue(null, uri, localName, qName, attrs, (ConstructType) implementedTypes.lookup(rootName), configuration);
                components.push(root);
            } else if (element.isInput() || element.isOutput()) {
                // Ports declared on the root get the YAX_ROOT creator, ports on any other
                // component the PIPELINE creator.
                parent.addPort(uri, localName, qName, attrs, parent == root ? YaxConstants.YAX_ROOT : Port.PIPELINE);
            } else if (element.isParameter()) {
                parent.addParameter(uri, localName, qName, attrs);
            } else if (!(parent instanceof Queue)) {
                fail("Element '" + qName + "' is not allowed within step '" + parent.getName() + "'.");
            } else if (element.isStep()) {
                String type = element.getAttributeValue("type");
                if (type == null) {
                    fail("Step without type.");
                }
                // The prefix of the type attribute is resolved against the namespaces in scope at
                // this element.
                QName typeName = new QName(element.resolveNSPrefix(element.extractNSPrefix(type)), element.extractLocalPart(type));
                ComponentType stepType = implementedTypes.lookup(typeName);
                // The instanceof test also rejects a null result from lookup.
                if (!(stepType instanceof StepType)) {
                    fail("Unknown step type '" + type + "'.");
                }
                add(new Step(parent, uri, localName, qName, attrs, (StepType) stepType, configuration));
            } else {
                ComponentType constructType = implementedTypes.lookup(element.getElementQName());
                // The root construct type may not be written as an element; it is used only for
                // the pipeline element.
                if (!(constructType instanceof ConstructType) || constructType.getName().getLocalPart().equals("root")) {
                    fail("Unknown element '" + qName + "'.");
                }
                add(new Queue(parent, uri, localName, qName, attrs, (ConstructType) constructType, configuration));
            }
        }

        private void add(Component component) {
            ((Queue) components.peek()).add(component);
            components.push(component);
        }

        private void fail(String message) throws SAXException {
            // Wrapping lets the exception pass through the SAX callback signature; configure
            // unwraps it.
            throw new SAXException(new ConfigurationException(message));
        }

        /**
         * Adds the implicit ports of a component, once its children are read.
         */
        @Override
        public void endElement(String uri, String localName, String qName) {
            // Built only to classify the closing tag, so no parent or attributes are needed.
            Element element = new Element(null, uri, localName, qName);
            if (element.isInput() || element.isOutput() || element.isParameter()) {
                return;
            }
            // Pops the component opened by the matching startElement; the root is popped last.
            Component component = components.pop();
            for (PortType portType : component.getComponentType().getPortTypes()) {
                // An implicit port is added only where no port of that name exists, so a port
                // declared in the file takes precedence.
                if (component.getPort(portType.getName()) == null) {
                    component.getComponentType().addImplicitPort(component, portType);
                }
            }
        }
    }
}
