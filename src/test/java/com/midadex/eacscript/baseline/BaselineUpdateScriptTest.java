package com.midadex.eacscript.baseline;

import com.midadex.eac.client.FullyQualifiedComponentIDType;
import com.midadex.eac.client.StateType;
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

    @TempDir
    Path m_dir;

    @Test
    void carriesTheForgeInputToTheDgraphAndRestartsIt()
        throws Exception
    {
        try (SampleEAC eac = new SampleEAC(m_dir)) {
            eac.touch("forge_input/sample.dimensions.xml");
            eac.touch("forge_input/sample.records.txt");
            new BaselineUpdateScript("localhost", eac.m_port, SampleEAC.APP).run();

            assertTrue(Files.exists(m_dir.resolve("dgraph_input/sample.dimensions.xml")));
            assertTrue(Files.exists(m_dir.resolve("dgraph_input/sample.records.txt")));
            FullyQualifiedComponentIDType dgraph = new FullyQualifiedComponentIDType(SampleEAC.APP, "Dgraph");
            assertEquals(StateType.Running, eac.m_eac.getComponentStatus(dgraph).getState());
        }
    }

    @Test
    void needsExactlyOneDimensionsFile()
        throws Exception
    {
        assertTrue(failure("sample.records.txt").startsWith("Unable to find a forge output dimension file"));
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
        try (SampleEAC eac = new SampleEAC(Files.createTempDirectory(m_dir, "run"))) {
            for (String file : forgeInput) {
                eac.touch("forge_input/" + file);
            }
            BaselineUpdateScript script = new BaselineUpdateScript("localhost", eac.m_port, SampleEAC.APP);
            return assertThrows(EACScriptException.class, script::run).getMessage();
        }
    }
}
