/*
 * Runs the yax command-line program end to end. Each test writes inputs and a pipeline through
 * helpers inherited from YaxRun, runs the program with arguments and an expected exit status, then
 * checks the files written and the captured output. The tests cover one or many inputs, output
 * naming options, side files written beside the pipeline, XInclude handling, custom step types
 * compiled at test time, log levels, and the exit statuses for configuration errors and failing
 * steps. Each run replaces the inherited output, so a check always reads the latest run; the quiet
 * case in logLevels would fail otherwise.
 */
package de.renrifen.yax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The jobs of the main program, run as bin/yax.
 */
public class YaxTest extends YaxRun {

    @Test
    public void runsStepsOnOneInput() throws Exception {
        listFiles();
        // The pipeline chains an XSLT step over list that writes the title parameter, a store step
        // whose file name also uses the title, and then Serialize and Rename steps.
        pipeline("p.xml", xslt("list", "${title}") + store("stored-${title}.xml")
                + "<xproc:step type=\"xproc:Serialize\"/><xproc:step type=\"xproc:Rename\"/>");
        // The -Dtitle=T option sets the parameter, so the stored file becomes stored-T.xml, and
        // input.xml gives the default output name input.output.xml.
        yax(0, "-Dtitle=T", "p.xml", "input.xml");
        String result = read("input.output.xml");
        assertTrue(result, result.contains("<out title=\"T\"><li>a</li><li>b</li><li>c</li></out>"));
        // The stored copy is taken before Serialize and Rename, so this equality shows those two
        // steps leave the content unchanged and only log the warnings checked next.
        assertEquals(result, read("stored-T.xml"));
        assertTrue(output, output.contains("WARN  [Serialize:"));
        assertTrue(output, output.contains("WARN  [Rename:"));
        // Besides the output, a normal run writes a configuration file and a trace graph named
        // after the pipeline file.
        assertTrue(file("p.config.xml").isFile());
        assertTrue(file("p.pipetrace.dot").isFile());
    }

    @Test
    public void runsOncePerInputWithTheOutputNaming() throws Exception {
        listFiles();
        write("second.xml", "<list><item>x</item></list>");
        pipeline("p.xml", xslt("list", "t"));
        // Each input gets its own run and output, named from the input's base name: second.xml
        // gives second.output.xml.
        yax(0, "p.xml", "input.xml", "second.xml");
        assertTrue(read("second.output.xml").contains("<li>x</li>"));
        assertTrue(file("input.output.xml").isFile());
        // The directory must exist first, because a missing -outDir target exits with 1, as
        // configurationErrorsExitWithOne shows.
        file("out").mkdir();
        yax(0, "-outDir", "out", "p.xml", "second.xml");
        assertTrue(file("out/second.output.xml").isFile());
        // The star in -outPattern takes the input's base name, so second.xml becomes
        // second-result.xml.
        yax(0, "-outDir", "out", "-outPattern", "*-result.xml", "p.xml", "second.xml");
        assertTrue(file("out/second-result.xml").isFile());
        yax(0, "-outPattern", "r-*.xml", "p.xml", "second.xml");
        assertTrue(file("r-second.xml").isFile());
        // An input path with a space in it still works, and without -outDir the output lands in
        // the same directory as the input.
        write("my docs/third.xml", "<list/>");
        yax(0, "p.xml", "my docs/third.xml");
        assertTrue(file("my docs/third.output.xml").isFile());
    }

    @Test
    public void noOutputfileWritesOnlyWhatStoreWrites() throws Exception {
        listFiles();
        pipeline("p.xml", store("stored.xml"));
        // With -noOutputfile, only the store step writes: no default output, no configuration file
        // and no trace graphs.
        yax(0, "-noOutputfile", "p.xml", "input.xml");
        assertTrue(file("stored.xml").isFile());
        assertFalse(file("input.output.xml").exists());
        assertFalse(file("p.config.xml").exists());
        assertFalse(file("p.pipetrace.dot").exists());
        assertFalse(file("p.porttrace.dot").exists());
    }

    @Test
    public void readsInputsWithAndWithoutCatalogResolvingXIncludes() throws Exception {
        listFiles();
        // An empty pipeline body passes the input through, so the output shows the XInclude of
        // part.xml expanded and marked with xml:base.
        pipeline("p.xml", "");
        yax(0, "p.xml", "input.xml");
        assertTrue(read("input.output.xml").contains("<item xml:base=\"part.xml\">c</item>"));
        // The old output is deleted so the next check cannot pass on the file from the first run.
        Files.delete(file("input.output.xml").toPath());
        yax(0, "-noCatalog", "p.xml", "input.xml");
        assertTrue(read("input.output.xml").contains("<item xml:base=\"part.xml\">c</item>"));
        // The JVM option picks the SAX parser factory, and -verbose logs which factory is set.
        javaOptions = "-Djavax.xml.parsers.SAXParserFactory=com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl";
        yax(0, "-verbose", "p.xml", "input.xml");
        assertTrue(output, output.contains("SAXParserFactory is set to com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl"));
        write("bad.xml", "<list>");
        // Malformed input is a run failure, status 2, not a configuration error.
        yax(2, "p.xml", "bad.xml");
    }

    @Test
    public void runsCustomStepTypes() throws Exception {
        // The class is compiled into the custom directory under this separate home, and the later
        // run finds yax:Upper there.
        File home = newHome();
        // The step registers type yax:Upper with ports in and out and upper-cases the whole token
        // content.
        write("Upper.java", "package de.renrifen.yax.types; import de.renrifen.yax.*;"
                + " public class Upper extends StepType { public Upper() throws Exception {"
                + " registerStepType(\"yax\", \"Upper\"); addPortType(\"in\", false); addPortType(\"out\", false); }"
                + " public void run(Step step) throws de.renrifen.yax.common.RunException { Token token = setInputToken(step);"
                + " token.setContent(token.getContent().toUpperCase()); setOutputToken(step, token); } }");
        // JavaCompiler.run returns 0 on success; the class is compiled against lib/yax.jar from
        // the test HOME.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                new File(HOME, "lib/yax.jar").getPath(), "-d", new File(home, "custom").getPath(), file("Upper.java").getPath()));
        write("input.xml", "<list>a</list>");
        pipeline("p.xml", "<xproc:step type=\"yax:Upper\"/>");
        yax(0, "p.xml", "input.xml");
        // Tag names are upper-cased too, since the step changes the content as plain text.
        assertTrue(read("input.output.xml").contains("<LIST>A</LIST>"));
    }

    @Test
    public void logLevels() throws Exception {
        listFiles();
        pipeline("p.xml", xslt("list", "t"));
        yax(0, "-verbose", "p.xml", "input.xml");
        assertTrue(output, output.contains("[XSLT:list] started."));
        assertTrue(output, output.contains("[XSLT:list] Transformer '"));
        yax(0, "-quiet", "p.xml", "input.xml");
        // With -quiet, no INFO lines are logged at all.
        assertFalse(output, output.contains("INFO"));
        yax(0, "-debug", "p.xml", "input.xml");
        // With -debug, documents are logged after the DEBUG prefix.
        assertTrue(output, output.contains("DEBUG <?xml"));
    }

    @Test
    public void configurationErrorsExitWithOne() throws Exception {
        listFiles();
        // The unknown step type only matters in the last case; the earlier calls fail on their
        // arguments before the pipeline is used.
        pipeline("p.xml", "<xproc:step type=\"xproc:Nothing\"/>");
        yax(1);
        assertTrue(output, output.contains("Usage: yax"));
        yax(1, "-what", "p.xml");
        assertTrue(output, output.contains("Unknown option '-what'"));
        yax(1, "-outDir");
        assertTrue(output, output.contains("Missing value of option '-outDir'"));
        yax(1, "-quiet");
        assertTrue(output, output.contains("No pipeline file"));
        yax(1, "none.xml");
        assertTrue(output, output.contains("none.xml' not found"));
        yax(1, "p.xml", "none.xml");
        assertTrue(output, output.contains("none.xml' not found"));
        yax(1, "-outDir", "none", "p.xml");
        assertTrue(output, output.contains("none' not found"));
        // An unknown step type is found while setting up, so it exits with 1, not 2.
        yax(1, "p.xml");
        assertTrue(output, output.contains("Unknown step type 'xproc:Nothing'"));
    }

    @Test
    public void failingStepsExitWithTwo() throws Exception {
        listFiles();
        pipeline("p.xml", "<xproc:step type=\"xproc:XSLT\"><xproc:input port=\"stylesheet\" href=\"none.xsl\"/></xproc:step>");
        yax(2, "p.xml", "input.xml");
        assertTrue(output, output.contains("none.xsl' not found"));
        // The first and last positions match, so the missing stylesheet is reported only once.
        assertEquals(output, output.indexOf("none.xsl' not found"), output.lastIndexOf("none.xsl' not found"));
        // A text-method stylesheet with an empty root template produces an empty result, which
        // fails the step.
        write("empty.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"text\"/><xsl:template match=\"/\"/></xsl:stylesheet>");
        pipeline("p.xml", "<xproc:step type=\"xproc:XSLT\"><xproc:input port=\"stylesheet\" href=\"empty.xsl\"/></xproc:step>");
        yax(2, "p.xml", "input.xml");
        assertTrue(output, output.contains("Result of transformation is empty"));
        // With no input file the run still fails with status 2 and an "is empty" message.
        yax(2, "p.xml");
        assertTrue(output, output.contains("is empty"));
    }
}
