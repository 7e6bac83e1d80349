/*
 * Checks that FileSizeUtil.getSizeOfFilePath adds up file sizes through nested folders into a
 * decimal string, returns "0" for a path that does not exist, and leaves none of the measured
 * files open.
 */
package com.nortator.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSizeUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFolderCountsItsNestedFilesAndAMissingPathIsZero() throws Exception {
        File nested = folder.newFolder("a", "b");
        Files.write(new File(nested, "one.bin").toPath(), new byte[3000]);
        Files.write(folder.newFile("two.bin").toPath(), new byte[5]);
        // 3000 bytes two levels down plus 5 at the top give 3005.
        assertEquals("3005", FileSizeUtil.getSizeOfFilePath(folder.getRoot().getPath()));
        assertEquals("0", FileSizeUtil.getSizeOfFilePath(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void measuringAFolderLeavesNoFileInItOpen() throws Exception {
        for (int i = 0; i < 20; i++) {
            Files.write(folder.newFile(i + ".bin").toPath(), new byte[i]);
        }
        // Files of 0 to 19 bytes sum to 19*20/2 = 190.
        assertEquals("190", FileSizeUtil.getSizeOfFilePath(folder.getRoot().getPath()));
        int open = 0;
        // Each entry in /proc/self/fd links to what that descriptor holds open, so a link under
        // the folder's canonical path is a file still open. This needs a Linux /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).startsWith(folder.getRoot().getCanonicalFile().toPath())) {
                    open++;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        assertEquals(0, open);
    }
}
