/*
 * Runs pipelines through bin/yax and checks the pipe trace and port trace Graphviz files written
 * beside them. The first test has dot accept each file and matches its edges and nodes against
 * what p.config.xml records. The second test changes trace colours and the port trace's
 * automaticOutput in a copied installation's preferences.
 */
package de.renrifen.yax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The pipe trace and port trace files, run as bin/yax.
 */
public class TraceTest extends YaxRun {

    /**
     * Counts non-overlapping matches of regex in text; used to count edges, boxes and clusters in
     * the dot sources.
     */
    private int count(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private void assertDotAccepts(String name) throws Exception {
        // Needs dot on the path. It renders to SVG, discards the image and lets dot's errors reach
        // the test output, so exit status 0 means the file parsed. The file name serves as the
        // failure message.
        Process dot = new ProcessBuilder("dot", "-Tsvg", "-o", "/dev/null", file(name).getPath()).inheritIO().start();
        assertEquals(name, 0, dot.waitFor());
    }

    @Test
    public void tracesShowEveryStepPortAndConnection() throws Exception {
        listFiles();
        pipeline("p.xml", xslt("list", "t") + "<xproc:choose name=\"pick\"><xproc:when test=\"//li\">" + store("w.xml")
                + "</xproc:when><xproc:otherwise>" + store("o.xml") + "</xproc:otherwise></xproc:choose>");
        yax(0, "p.xml", "input.xml");
        assertDotAccepts("p.pipetrace.dot");
        assertDotAccepts("p.porttrace.dot");
        String pipeTrace = read("p.pipetrace.dot");
        String portTrace = read("p.porttrace.dot");
        // This pipeline has 11 connections in the configuration, and each must appear as exactly
        // one " -> " edge in both traces.
        int connections = Integer.parseInt(xpath("p.config.xml", "count(//yax:connection)"));
        assertEquals(11, connections);
        assertEquals(connections, count(" -> ", pipeTrace));
        assertEquals(connections, count(" -> ", portTrace));
        // One box per step: the XSLT list step and the two Store steps.
        assertEquals(3, count("shape=box", pipeTrace));
        assertTrue(pipeTrace, pipeTrace.contains("label=\"xproc:XSLT\\nlist\""));
        assertEquals(4, count("subgraph cluster_", pipeTrace));
        // Each port carrying yax:creator in the configuration appears in the port trace as exactly
        // one labelled, coloured node.
        assertEquals(Integer.parseInt(xpath("p.config.xml", "count(//*[@yax:creator])")), count("\\[label=\"\\w+\", color", portTrace));
        assertEquals(7, count("subgraph cluster_", portTrace));
    }

    @Test
    public void tracesTakeTheirPreferences() throws Exception {
        newHome();
        // Changes explicit connections to red in the pipe trace, and in the port trace explicit
        // connections to orange and implicit ports to blue.
        preferences("<yax:pipetrace automaticOutput=\"yes\">\n    <yax:appearance>\n      <yax:explicitConnection color=\"green\"/>",
                "<yax:pipetrace automaticOutput=\"yes\">\n    <yax:appearance>\n      <yax:explicitConnection color=\"red\"/>");
        preferences("<yax:porttrace automaticOutput=\"yes\">\n    <yax:appearance>\n      <yax:explicitConnection color=\"green\"/>\n"
                + "      <yax:explicitPort color=\"green\"/>\n      <yax:implicitConnection color=\"black\"/>\n      <yax:implicitPort color=\"black\"/>",
                "<yax:porttrace automaticOutput=\"yes\">\n    <yax:appearance>\n      <yax:explicitConnection color=\"orange\"/>\n"
                + "      <yax:explicitPort color=\"green\"/>\n      <yax:implicitConnection color=\"black\"/>\n      <yax:implicitPort color=\"blue\"/>");
        listFiles();
        // The Serialize step declares its in port, so the pipeline-in-to-step connection is
        // explicit, while the step-to-pipeline-out connection stays implicit.
        pipeline("p.xml", "<xproc:step type=\"xproc:Serialize\" name=\"s\"><xproc:input port=\"in\"/></xproc:step>");
        yax(0, "p.xml", "input.xml");
        String pipeTrace = read("p.pipetrace.dot");
        String portTrace = read("p.porttrace.dot");
        // The explicit connection takes the new red; the implicit one keeps black.
        assertTrue(pipeTrace, pipeTrace.contains("n2 -> n4 [color=\"red\"]"));
        assertTrue(pipeTrace, pipeTrace.contains("n4 -> n3 [color=\"black\"]"));
        assertTrue(pipeTrace, pipeTrace.contains("n2 [label=\"in\", shape=circle, color=\"black\"]"));
        assertTrue(portTrace, portTrace.contains("n2 -> n5 [color=\"orange\"]"));
        assertTrue(portTrace, portTrace.contains("n6 -> n3 [color=\"black\"]"));
        // The declared in port keeps green, while the implicit out port takes the new blue.
        assertTrue(portTrace, portTrace.contains("n5 [label=\"in\", color=\"green\"]"));
        assertTrue(portTrace, portTrace.contains("n6 [label=\"out\", color=\"blue\"]"));
        // Turning automaticOutput off only for the port trace: even an empty pipeline still gets a
        // pipe trace, but no port trace.
        preferences("<yax:porttrace automaticOutput=\"yes\">", "<yax:porttrace automaticOutput=\"no\">");
        pipeline("q.xml", "");
        yax(0, "q.xml", "input.xml");
        assertTrue(file("q.pipetrace.dot").isFile());
        assertFalse(file("q.porttrace.dot").exists());
    }
}
