/*
 * Runs choose, when, otherwise and catch pipelines through bin/yax in a temporary directory and
 * judges them by the files each branch stores, the exit status, the printed output and the written
 * p.config.xml. Each test writes input.xml, part.xml and list.xsl first, then rewrites p.xml and
 * runs again, so later runs in a test reuse those files.
 */
package de.renrifen.yax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Choose, when, otherwise and catch, run as bin/yax.
 */
public class ConstructsTest extends YaxRun {

    /** A choose of the given reference port and tests, each branch storing to its name. */
    private static String choose(String ref, String... tests) {
        // An empty ref leaves the choose without a reference port, so When.test evaluates against
        // the document at the choose's input.
        String choose = "<xproc:choose name=\"pick\">" + ref;
        for (String test : tests) {
            // Each branch stores to its test with the non-word characters removed, e.g.
            // "count(//item) = 3" gives countitem3.xml and "//item" gives item.xml, so the stored
            // file shows which branch ran.
            choose += "<xproc:when test=\"" + test + "\">" + store(test.replaceAll("\\W", "") + ".xml") + "</xproc:when>";
        }
        return choose + "<xproc:otherwise>" + store("otherwise.xml") + "</xproc:otherwise></xproc:choose>";
    }

    @Test
    public void chooseTakesTheFirstTrueWhenOnTheInput() throws Exception {
        listFiles();
        // Only the count of 3 holds, which means the XIncluded item was counted. "//item" is also
        // true, but item.xml stays absent because only the first true when runs.
        pipeline("p.xml", choose("", "count(//item) = 2", "count(//item) = 3", "//item"));
        yax(0, "p.xml", "input.xml");
        assertTrue(file("countitem3.xml").isFile());
        assertFalse(file("countitem2.xml").exists());
        assertFalse(file("item.xml").exists());
        assertFalse(file("otherwise.xml").exists());
        // The document passes through the chosen branch's Store to the pipeline output.
        assertTrue(read("input.output.xml").contains("<item>a</item>"));
        pipeline("p.xml", choose("", "count(//item) = 2"));
        yax(0, "p.xml", "input.xml");
        assertTrue(file("otherwise.xml").isFile());
        // An incomplete expression fails the XPath evaluation, which When.test reports as "cannot
        // be evaluated" with exit status 2.
        pipeline("p.xml", choose("", "count(//item) = "));
        yax(2, "p.xml", "input.xml");
        assertTrue(output, output.contains("cannot be evaluated"));
        // A when with no test fails the choose, which reports the child by name. The run still
        // ends with status 2 and no uncaught exception trace.
        pipeline("p.xml", "<xproc:choose name=\"pick\"><xproc:when name=\"untested\">" + store("w.xml") + "</xproc:when></xproc:choose>");
        yax(2, "p.xml", "input.xml");
        assertTrue(output, output.contains("ERROR [choose:pick] RunException: Error in child container 'untested'"));
        assertFalse(output, output.contains("Exception in thread"));
    }

    @Test
    public void chooseTestsTheReferenceDocument() throws Exception {
        listFiles();
        write("ref.xml", "<flag>on</flag>");
        // With a ref input, the test reads the href file from the working directory instead of the
        // choose's input.
        pipeline("p.xml", choose("<xproc:input port=\"ref\" href=\"ref.xml\"/>", "/flag = 'on'"));
        yax(0, "p.xml", "input.xml");
        assertTrue(file("flagon.xml").isFile());
        assertFalse(file("otherwise.xml").exists());
        pipeline("p.xml", choose("<xproc:input port=\"ref\" href=\"none.xml\"/>", "/flag = 'on'"));
        yax(2, "p.xml", "input.xml");
        assertTrue(output, output.contains("none.xml' not found"));
    }

    @Test
    public void chooseConnectsItsBranchesInParallel() throws Exception {
        listFiles();
        pipeline("p.xml", choose("", "//item"));
        yax(0, "p.xml", "input.xml");
        String choose = "//xproc:choose[@name='pick']";
        // Both branches, the when and the otherwise, take their in port from the choose's own in
        // port, so they get the same input rather than one after the other.
        assertEquals("2", xpath("p.config.xml", "count(" + choose + "/*/input[@port='in']/yax:connection"
                + "[@component='pick'][@port='in'])"));
        assertEquals("2", xpath("p.config.xml", "count(" + choose + "/output[@port='out']/yax:connection[@port='out'])"));
        assertEquals("pick", xpath("p.config.xml", "//xproc:pipeline/output/yax:connection/@component"));
    }

    @Test
    public void catchRunsOnlyAfterAFailure() throws Exception {
        listFiles();
        String recover = "<xproc:catch name=\"recover\">" + xslt("inCatch", "caught") + "</xproc:catch>";
        // Without a failure the catch is skipped: the output keeps "not caught" and no warning is
        // printed.
        pipeline("p.xml", xslt("first", "not caught") + recover);
        yax(0, "p.xml", "input.xml");
        assertTrue(read("input.output.xml").contains("title=\"not caught\""));
        assertFalse(output, output.contains("WARN"));
        String failing = "<xproc:step type=\"xproc:XSLT\" name=\"failing\"><xproc:input port=\"stylesheet\" href=\"none.xsl\"/></xproc:step>";
        // The missing stylesheet fails the XSLT step. The catch handles it with a warning, its
        // result becomes the pipeline output, and the Store after the catch receives it.
        pipeline("p.xml", failing + "<xproc:step type=\"xproc:Serialize\"/>" + recover + store("after.xml"));
        yax(0, "p.xml", "input.xml");
        assertTrue(output, output.contains("WARN  [root:test] RunException: Failure handled by 'recover'"));
        assertTrue(read("input.output.xml").contains("<out title=\"caught\"><li>a</li><li>b</li><li>c</li></out>"));
        assertTrue(read("after.xml").contains("title=\"caught\""));
        // A catch placed before the failing step does not cover it, so the run fails with status
        // 2.
        pipeline("p.xml", recover + failing);
        yax(2, "p.xml", "input.xml");
        assertTrue(output, output.contains("none.xsl' not found"));
    }
}
