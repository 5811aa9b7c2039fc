/*
 * Builds a one-entry zip in a fresh temp directory and unzips it with ZipHelper into a folder that
 * doesn't exist yet. It then reads the entry back at the same relative path, so the entry's parent
 * directories must be created under the target.
 */
package com.solvador.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipHelperTest {

    @Test
    public void unzipsAPatchIntoTheTargetFolder() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "patch.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("www/js/app.js"));
            out.write("var a = 1;".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File target = new File(dir, "files");

        // The third argument is null here; the test shows only that unzipping succeeds with it.
        new ZipHelper().unzipToDirectory(zip, target, null);

        assertEquals("var a = 1;", new String(Files.readAllBytes(new File(target, "www/js/app.js").toPath()), StandardCharsets.UTF_8));
    }
}
