package de.renrifen.yax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.renrifen.yax.common.YaxConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the start scripts of the installation in a temporary working directory.
 */
public abstract class YaxRun {

    /** The installation directory: the project's root. */
    protected static final File HOME = new File(System.getProperty("user.dir"));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What the last run printed. */
    protected String output;

    /** The YAX_HOME of the runs; the project's root unless a test sets another. */
    protected File yaxHome = HOME;

    /** The JAVA_TOOL_OPTIONS of the runs, if set. */
    protected String javaOptions = null;

    /**
     * Runs a start script in the working directory and returns its exit status.
     */
    protected int run(String script, String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = new File(HOME, "bin/" + script).getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        ProcessBuilder builder = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true);
        builder.environment().put("YAX_HOME", yaxHome.getPath());
        if (javaOptions != null) {
            builder.environment().put("JAVA_TOOL_OPTIONS", javaOptions);
        }
        Process process = builder.start();
        output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor();
    }

    /**
     * Runs bin/yax and checks its exit status.
     */
    protected void yax(int status, String... args) throws IOException, InterruptedException {
        assertEquals(output, status, run("yax", args));
    }

    protected File file(String name) {
        return new File(folder.getRoot(), name);
    }

    protected void write(String name, String content) throws IOException {
        File file = file(name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
    }

    protected String read(String name) throws IOException {
        return Files.readString(file(name).toPath());
    }

    /**
     * Makes another installation directory, its path holding a space: its lib is the project's,
     * its configuration a copy of the project's.
     */
    protected File newHome() throws IOException {
        File home = folder.newFolder("yax home");
        Files.createSymbolicLink(new File(home, "lib").toPath(), new File(HOME, "lib").toPath());
        File configuration = new File(home, "configuration");
        configuration.mkdir();
        for (File file : new File(HOME, "configuration").listFiles()) {
            Files.copy(file.toPath(), new File(configuration, file.getName()).toPath());
        }
        yaxHome = home;
        return home;
    }

    /**
     * Replaces a text of the preferences of the installation made by newHome.
     */
    protected void preferences(String text, String replacement) throws IOException {
        File preferences = new File(yaxHome, "configuration/preferences.xml");
        String content = Files.readString(preferences.toPath());
        assertTrue(text, content.contains(text));
        Files.writeString(preferences.toPath(), content.replace(text, replacement));
    }

    /**
     * Evaluates an XPath expression, with the prefixes xproc and yax, on a written file.
     */
    protected String xpath(String name, String expression) throws Exception {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                return prefix.equals("yax") ? YaxConstants.YAX_NAMESPACE_URI : YaxConstants.XPROC_NAMESPACE_URI;
            }

            public String getPrefix(String namespaceURI) {
                return null;
            }

            public Iterator<String> getPrefixes(String namespaceURI) {
                return null;
            }
        });
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return xpath.evaluate(expression, factory.newDocumentBuilder().parse(file(name)));
    }

    /**
     * Writes a pipeline of the given members.
     */
    protected void pipeline(String name, String members) throws IOException {
        write(name, "<xproc:pipeline xmlns:xproc=\"http://www.w3.org/TR/2006/xproc/1.0\""
                + " xmlns:yax=\"http://www.renrifen.de/yax/1.0\" name=\"test\">" + members + "</xproc:pipeline>");
    }

    /**
     * Writes input.xml with three items, one of them XIncluded from part.xml, and the
     * stylesheet list.xsl that lists the items under the title parameter.
     */
    protected void listFiles() throws IOException {
        write("input.xml", "<list xmlns:xi=\"http://www.w3.org/2001/XInclude\"><item>a</item><item>b</item>"
                + "<xi:include href=\"part.xml\"/></list>");
        write("part.xml", "<item>c</item>");
        write("list.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:param name=\"title\"/>"
                + "<xsl:template match=\"/\"><out title=\"{$title}\"><xsl:for-each select=\"//item\">"
                + "<li><xsl:value-of select=\".\"/></li></xsl:for-each></out></xsl:template></xsl:stylesheet>");
    }

    /** An XSLT step with list.xsl and the title parameter. */
    protected static String xslt(String name, String title) {
        return "<xproc:step type=\"xproc:XSLT\" name=\"" + name + "\"><xproc:input port=\"stylesheet\" href=\"list.xsl\"/>"
                + "<xproc:parameter name=\"title\" value=\"" + title + "\"/></xproc:step>";
    }

    /** A Store step. */
    protected static String store(String href) {
        return "<xproc:step type=\"xproc:Store\" href=\"" + href + "\"/>";
    }
}
