/*
 * Checks how bin/yax connects the members of a pipeline and what it writes to p.config.xml, read
 * back with XPath. It also checks ElString's variable replacement directly, without a run.
 */
package de.renrifen.yax;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/**
 * The connection rules and the pipeline configuration file they are written to.
 */
public class PipelineConfigTest extends YaxRun {

    /** The sender of a port in the configuration file, as component/port. */
    private String sender(String component, String port) throws Exception {
        // Finds the connection element under the given port of the named component, then joins its
        // component and port attributes with a slash.
        String connection = "//*[@name='" + component + "']/*[@port='" + port + "']/yax:connection";
        return xpath("p.config.xml", connection + "/@component") + "/" + xpath("p.config.xml", connection + "/@port");
    }

    @Test
    public void membersAreConnectedInSequence() throws Exception {
        listFiles();
        // Gives the Store step the name s by inserting the attribute before its closing "/>".
        pipeline("p.xml", xslt("a", "t") + store("s.xml").replace("/>", " name=\"s\"/>") + xslt("b", "t")
                + "<xproc:catch name=\"empty\"/>");
        yax(0, "p.xml");
        assertEquals("test/in", sender("a", "in"));
        // Both s and b read a's out, so the Store does not become the sender for the member after
        // it.
        assertEquals("a/out", sender("s", "in"));
        assertEquals("a/out", sender("b", "in"));
        assertEquals("b/out", sender("empty", "in"));
        // The empty catch's out is connected to its own in, and the pipeline's out then takes the
        // catch's out.
        assertEquals("empty/in", sender("empty", "out"));
        assertEquals("empty/out", sender("test", "out"));
        // The stylesheet port is fed by its href and has no connection, so both XPath lookups come
        // back empty and the result is just the slash.
        assertEquals("/", sender("a", "stylesheet"));
    }

    @Test
    public void configurationDescribesTypesAndComponents() throws Exception {
        listFiles();
        // No property named title exists, so the "${title}" parameter value is written to the
        // configuration unchanged.
        pipeline("p.xml", "<xproc:input port=\"in\"/>" + xslt("a", "${title}"));
        yax(0, "p.xml", "input.xml");
        String library = "/yax:configuration/xproc:pipeline-library";
        // The three pipeline-library elements must appear in exactly this order.
        assertEquals("xproc.optionsxproc.standardyax.standard", xpath("p.config.xml",
                "concat(" + library + "[1]/@name, " + library + "[2]/@name, " + library + "[3]/@name)"));
        assertEquals("yes", xpath("p.config.xml", library + "/xproc:declare-step-type[@type='Store']/xproc:parameter[@name='href']/@required"));
        assertEquals("1", xpath("p.config.xml", "count(" + library + "/xproc:declare-construct-type[@type='choose']/xproc:input[@port='ref'])"));
        String step = "/yax:configuration/xproc:pipeline[@name='test']/xproc:step[@name='a'][@type='xproc:XSLT']";
        // yax:creator records what made each port: the pipeline file, the implementation of the
        // standard library, or the root.
        assertEquals("pipeline", xpath("p.config.xml", step + "/input[@port='stylesheet'][@href='list.xsl']/@yax:creator"));
        assertEquals("implementation.xproc.standard", xpath("p.config.xml", step + "/output[@port='out']/@yax:creator"));
        assertEquals("${title}", xpath("p.config.xml", step + "/parameter[@name='title']/@value"));
        assertEquals("yax.root", xpath("p.config.xml", "/yax:configuration/xproc:pipeline/input/@yax:creator"));
    }

    @Test
    public void variablesAreReplacedFromProperties() {
        Properties properties = new Properties();
        properties.setProperty("a", "1");
        properties.setProperty("b", "$2");
        // Each ${name} that has a property is replaced at every occurrence, and ${a} appears
        // twice. Replaced values are not scanned again, so b's "$2" stays. ${c} has no property
        // and is left intact.
        assertEquals("x1-$2-${c}-1", new ElString("x${a}-${b}-${c}-${a}").getReplaced(properties));
    }
}
