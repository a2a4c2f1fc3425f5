/*
 * Tests the inserter command. It copies a named element out of a source file and puts it before or
 * after each matching element of a target file. Its six settings come either as arguments or from
 * an XML configuration file. Before each test, fresh source and target files are written, and the
 * inserter helper runs the command and asserts its exit status.
 */
package de.renrifen.yax.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.renrifen.yax.YaxRun;

import org.junit.Before;
import org.junit.Test;

/**
 * The Inserter, run as bin/inserter.
 */
public class InserterTest extends YaxRun {

    /**
     * The inserted element carries an attribute, an escaped ampersand and a child element, all of
     * which must be copied unchanged; the second note in the source never appears in the output.
     */
    private static final String NOTE = "<note kind=\"tip\">x &amp; <b>y</b></note>";

    @Before
    public void files() throws Exception {
        write("source.xml", "<doc><other/>" + NOTE + "<note>second</note></doc>");
        write("target.xml", "<list>\n  <item>a</item>\n  <item>b</item>\n</list>");
    }

    /**
     * The captured output is the failure message, so a wrong status shows what the command
     * printed.
     */
    private void inserter(int status, String... args) throws Exception {
        assertEquals(output, status, run("inserter", args));
    }

    @Test
    public void insertsBeforeEachTargetElement() throws Exception {
        // Arguments are, in order: source file, source element, target file, mode, target element,
        // output file.
        inserter(0, "source.xml", "note", "target.xml", "before", "item", "out.xml");
        // The indentation before each item is repeated after each inserted note, giving "\n  " +
        // NOTE + "\n  <item>a</item>".
        assertEquals("<list>\n  " + NOTE + "\n  <item>a</item>\n  " + NOTE + "\n  <item>b</item>\n</list>", read("out.xml"));
        write("target.xml", "<list><item k=\"&lt;&quot;&amp;\">a &amp; &lt;b></item></list>");
        inserter(0, "source.xml", "note", "target.xml", "before", "item", "out.xml");
        // With no indentation, a newline follows the note, the attribute is rewritten after two
        // spaces with its entities kept, and the bare > in the text comes out as &gt;.
        assertEquals("<list>" + NOTE + "\n<item  k=\"&lt;&quot;&amp;\">a &amp; &lt;b&gt;</item></list>", read("out.xml"));
    }

    @Test
    public void insertsAfterEachTargetElementFromAConfigurationFile() throws Exception {
        write("insert.xml", "<insert><sourceFile>source.xml</sourceFile><sourceElement>note</sourceElement>"
                + "<targetFile>target.xml</targetFile><targetMode>after</targetMode><targetElement>item</targetElement>"
                + "<outputFile>out.xml</outputFile></insert>");
        inserter(0, "insert.xml");
        // The expected text fixes the whitespace of after mode: each closing item tag is followed
        // by the note and then "\n  \n\n".
        assertEquals("<list>\n  <item>a</item>" + NOTE + "\n  \n\n  <item>b</item>" + NOTE + "\n  \n\n</list>", read("out.xml"));
    }

    @Test
    public void configurationErrorsExitWithOne() throws Exception {
        inserter(1, "source.xml", "note");
        assertTrue(output, output.startsWith("Usage:"));
        inserter(1, "none.xml", "note", "target.xml", "before", "item", "out.xml");
        assertTrue(output, output.startsWith("source file not found"));
        inserter(1, "source.xml", "", "target.xml", "before", "item", "out.xml");
        assertTrue(output, output.startsWith("source element must not be empty"));
        inserter(1, "source.xml", "note", "target.xml", "within", "item", "out.xml");
        assertTrue(output, output.startsWith("target mode must be 'before' or 'after'"));
        // A source element missing from the source file exits with 2, unlike the argument errors
        // above, which exit with 1.
        inserter(2, "source.xml", "missing", "target.xml", "before", "item", "out.xml");
        assertTrue(output, output.contains("source element 'missing' not found"));
    }
}
