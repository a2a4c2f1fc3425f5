/*
 * Runs bin/yax with an installation copied by newHome and edits its configuration/preferences.xml
 * by plain text replacement between runs. It judges each change by the output and the written
 * files. Each preferences call first asserts that its text is present, so the edits depend on
 * their order and on the copied file.
 */
package de.renrifen.yax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The preferences that govern a run, set in configuration/preferences.xml.
 */
public class PreferencesTest extends YaxRun {

    @Test
    public void suppressRunsNothing() throws Exception {
        newHome();
        // With suppress on, the run still exits 0 but writes nothing: no stored file, pipeline
        // output, configuration or pipe trace.
        preferences("suppress=\"no\"", "suppress=\"yes\"");
        listFiles();
        pipeline("p.xml", store("stored.xml"));
        yax(0, "p.xml", "input.xml");
        assertTrue(output, output.contains("Processing is suppressed"));
        assertFalse(file("stored.xml").exists());
        assertFalse(file("input.output.xml").exists());
        assertFalse(file("p.config.xml").exists());
        assertFalse(file("p.pipetrace.dot").exists());
    }

    @Test
    public void transformersAreChosenByStepParameterOrDefault() throws Exception {
        newHome();
        listFiles();
        // The step's transformer parameter names a transformer absent from the preferences, so the
        // run fails with status 2.
        pipeline("p.xml", xslt("list", "t").replace("</xproc:step>",
                "<xproc:parameter name=\"transformer\" value=\"Other\"/></xproc:step>"));
        yax(2, "p.xml", "input.xml");
        assertTrue(output, output.contains("desired transformer 'Other' not found"));
        // Registering Other with a nonexistent class and enabling the availability check makes the
        // run report it as unavailable and unreachable. The transformation still completes with
        // status 0.
        preferences("<yax:transformer ", "<yax:transformer name=\"Other\" classname=\"no.such.Factory\"/><yax:transformer ");
        preferences("checkTransformerAvailability=\"no\"", "checkTransformerAvailability=\"yes\"");
        yax(0, "p.xml", "input.xml");
        assertTrue(output, output.contains("Other NOT available due to class 'no.such.Factory' not found"));
        assertTrue(output, output.contains("transformer class 'no.such.Factory' is not reachable"));
        assertTrue(read("input.output.xml").contains("<li>c</li>"));
        pipeline("p.xml", xslt("list", "t"));
        // Once the step parameter is gone, the preferences' default applies; an unknown default
        // name falls back to the system default transformer.
        preferences("default=\"XSLTC\"", "default=\"Unknown\"");
        yax(0, "p.xml", "input.xml");
        assertTrue(output, output.contains("default transformer value 'Unknown' not found"));
        assertTrue(output, output.contains("using 'system default transformer'"));
        // Marked is a TransformerFactory whose newTransformer(Source) always throws "Marked is
        // used", so that message in the output proves Marked was the factory chosen.
        write("Marked.java", "import javax.xml.transform.*; public class Marked extends TransformerFactory {"
                + " public Transformer newTransformer(Source s) throws TransformerConfigurationException {"
                + " throw new TransformerConfigurationException(\"Marked is used\"); }"
                + " public Transformer newTransformer() { return null; } public Templates newTemplates(Source s) { return null; }"
                + " public Source getAssociatedStylesheet(Source s, String m, String t, String c) { return null; }"
                + " public void setURIResolver(URIResolver r) {} public URIResolver getURIResolver() { return null; }"
                + " public void setFeature(String n, boolean v) {} public boolean getFeature(String n) { return false; }"
                + " public void setAttribute(String n, Object v) {} public Object getAttribute(String n) { return null; }"
                + " public void setErrorListener(ErrorListener l) {} public ErrorListener getErrorListener() { return null; } }");
        // Compiles Marked with the JDK's system compiler into the installation's custom directory.
        // Status 0 means it compiled; the run then has to load it from there.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d",
                new File(yaxHome, "custom").getPath(), file("Marked.java").getPath()));
        preferences("default=\"Unknown\"", "default=\"Marked\"");
        // Anchors on the availability attribute set to yes above, placing the Marked entry right
        // after that tag.
        preferences("Availability=\"yes\">", "Availability=\"yes\"><yax:transformer name=\"Marked\" classname=\"Marked\"/>");
        yax(2, "p.xml", "input.xml");
        assertTrue(output, output.contains("Marked is used"));
    }
}
