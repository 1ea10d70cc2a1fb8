/*
 * Checks how FilePath splits a path into name and parent for both slash and backslash separators.
 * It also checks that addChild joins with the separator the path already uses.
 */
package com.midadex.eacscript.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class FilePathTest {

    @Test
    void posixNameAndParent() {
        assertEquals("c.xml", new FilePath("/a/b/c.xml").getName());
        assertEquals("/a/b/", new FilePath("/a/b/c.xml").getParent());
        // A trailing separator stays with the name, and the parent keeps its own trailing
        // separator.
        assertEquals("b/", new FilePath("/a/b/").getName());
        assertEquals("/a/", new FilePath("/a/b/").getParent());
        assertEquals("file", new FilePath("file").getName());
        // A bare name has no parent and gives null, not an empty string.
        assertNull(new FilePath("file").getParent());
        assertEquals("/", new FilePath("/file").getParent());
    }

    @Test
    void windowsNameAndParent() {
        assertEquals("c.xml", new FilePath("C:\\a\\b\\c.xml").getName());
        assertEquals("C:\\a\\b\\", new FilePath("C:\\a\\b\\c.xml").getParent());
        assertEquals("b\\", new FilePath("C:\\a\\b\\").getName());
        assertEquals("C:\\a\\", new FilePath("C:\\a\\b\\").getParent());
        // A drive root keeps its backslash when it is the parent.
        assertEquals("C:\\", new FilePath("C:\\file").getParent());
    }

    @Test
    void addChildUsesThePathsSeparator() {
        FilePath posix = new FilePath("/data/reports");
        posix.addChild("2026_01_01.xml");
        assertEquals("/data/reports/2026_01_01.xml", posix.toString());

        FilePath windows = new FilePath("C:\\data\\reports");
        // A wildcard child is joined as plain text.
        windows.addChild("*");
        assertEquals("C:\\data\\reports\\*", windows.toString());
    }
}
