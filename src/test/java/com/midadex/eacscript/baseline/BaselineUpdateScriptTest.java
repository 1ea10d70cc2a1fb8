/*
 * Runs the baseline update against a SampleEAC rooted in a temporary folder, then checks files and
 * component state directly. Successful runs must leave the forge_input files under dgraph_input
 * and the Dgraph running. Failing cases go through failure, which gives each call a fresh
 * subfolder and returns the EACScriptException message. SlowlyStoppingEAC overrides stop, status
 * and file copy so that a copy made before any status query after a stop is refused.
 */
package com.midadex.eacscript.baseline;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FullyQualifiedComponentIDType;
import com.midadex.eac.client.RunFileCopyType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.StatusType;
import com.midadex.eac.standin.EACStandIn;
import com.midadex.eacscript.EACScriptException;
import com.midadex.eacscript.SampleEAC;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BaselineUpdateScriptTest {

    /**
     * JUnit gives each test a new empty folder; SampleEAC points the sample's directories inside
     * it.
     */
    @TempDir
    Path m_dir;

    @Test
    void carriesTheForgeInputToTheDgraphAndRestartsIt()
        throws Exception
    {
        // try-with-resources stops the EAC even when an assertion fails, so its port does not stay
        // bound.
        try (SampleEAC eac = new SampleEAC(m_dir)) {
            eac.touch("forge_input/sample.dimensions.xml");
            eac.touch("forge_input/sample.records.txt");
            // The script reaches the EAC only through its port; its effects are then read from
            // m_dir and from the EAC object in this JVM.
            new BaselineUpdateScript("localhost", eac.m_port, SampleEAC.APP).run();

            assertTrue(Files.exists(m_dir.resolve("dgraph_input/sample.dimensions.xml")));
            assertTrue(Files.exists(m_dir.resolve("dgraph_input/sample.records.txt")));
            FullyQualifiedComponentIDType dgraph = new FullyQualifiedComponentIDType(SampleEAC.APP, "Dgraph");
            // The Dgraph's state is read straight from the in-process EAC object, not through the
            // script.
            assertEquals(StateType.Running, eac.m_eac.getComponentStatus(dgraph).getState());
        }
    }

    @Test
    void waitsForTheDgraphToStopBeforeCopyingItsInput()
        throws Exception
    {
        // The constructor reference makes SampleEAC build a SlowlyStoppingEAC from the decoded
        // application instead of a plain EACStandIn.
        try (SampleEAC eac = new SampleEAC(m_dir, SlowlyStoppingEAC::new)) {
            eac.touch("forge_input/sample.dimensions.xml");
            // Had the script copied right after asking the Dgraph to stop, startFileCopy would
            // throw and run would fail.
            new BaselineUpdateScript("localhost", eac.m_port, SampleEAC.APP).run();

            assertTrue(Files.exists(m_dir.resolve("dgraph_input/sample.dimensions.xml")));
        }
    }

    @Test
    void needsExactlyOneDimensionsFile()
        throws Exception
    {
        // Only a records file, so nothing matches the dimensions name.
        assertTrue(failure("sample.records.txt").startsWith("Unable to find a forge output dimension file"));
        // Two names that both count as dimension files, one with .gz; the message must list each,
        // followed by a space.
        String several = failure("a.dimensions.xml", "b.dimensions.xml.gz");
        assertTrue(several.startsWith("Found multiple candidates for forge output dimension file: "), several);
        assertTrue(several.contains("a.dimensions.xml ") && several.contains("b.dimensions.xml.gz "), several);
    }

    @Test
    void stopsWhenTheForgeFails()
        throws Exception
    {
        // no forge input directory at all
        assertEquals("Component Forge has failed.", failure());
    }

    /**
     * Runs the update in a sample of its own, with the given forge input files.
     *
     * @return the message that the update failed with
     */
    private String failure(String... forgeInput)
        throws Exception
    {
        // A subfolder per call keeps the cases within one test, which share m_dir, from seeing
        // each other's files.
        try (SampleEAC eac = new SampleEAC(Files.createTempDirectory(m_dir, "run"))) {
            for (String file : forgeInput) {
                eac.touch("forge_input/" + file);
            }
            BaselineUpdateScript script = new BaselineUpdateScript("localhost", eac.m_port, SampleEAC.APP);
            // run must throw EACScriptException; its message is returned for the caller to match.
            return assertThrows(EACScriptException.class, script::run).getMessage();
        }
    }

    /**
     * A stand-in EAC whose components have stopped only once their status is asked for after the
     * stop, and which copies no files while a stop is still under way.
     */
    private static class SlowlyStoppingEAC extends EACStandIn {

        /**
         * The component whose stop was asked for but not yet done, or null; a later stop before a
         * status query replaces it.
         */
        private FullyQualifiedComponentIDType m_stopping;

        SlowlyStoppingEAC(ApplicationType app) {
            super(app);
        }

        @Override
        public void stopComponent(FullyQualifiedComponentIDType componentID) {
            // Records the stop without performing it.
            m_stopping = componentID;
        }

        @Override
        public StatusType getComponentStatus(FullyQualifiedComponentIDType componentID)
            throws EACFault
        {
            // The pending stop is carried out only after this status has been read, and is then
            // cleared so copies are allowed again.
            StatusType status = super.getComponentStatus(componentID);
            if (m_stopping != null) {
                super.stopComponent(m_stopping);
                m_stopping = null;
            }
            return status;
        }

        @Override
        public String startFileCopy(RunFileCopyType copy)
            throws EACFault
        {
            // Any copy while a stop is pending is refused with an EACFault, failing a script that
            // copies without asking for status first.
            if (m_stopping != null) {
                throw new EACFault("Component " + m_stopping.getComponentID() + " is still stopping.");
            }
            return super.startFileCopy(copy);
        }
    }
}
