/*
 * Checks that unpacking a zip into a storage folder puts its entries where the storage lookup
 * later finds them. A small archive is written to the cache folder and unpacked into the folder
 * that UtilStorage picks for the audio path. The entries are then read back through
 * UtilStorage.getCacheFile.
 */
package mivavo.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnZipTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unpacksIntoTheStorageFolderWhereTheFilesAreFound() throws Exception {
        // The archive has no .zip ending, so the test does not rely on the file name's extension.
        File zip = new File(app.getCacheDir(), "audio");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("hello.mp3"));
            out.write("sound".getBytes(StandardCharsets.UTF_8));
            // This entry sits in a subfolder and gets no bytes, so it unpacks as a zero-length
            // file.
            out.putNextEntry(new ZipEntry("more/empty.mp3"));
        }
        // The target folder comes from the same storage path that the later lookups use, so both
        // sides must agree on one place.
        File folder = UtilStorage.getStorageDirByMinFreeSpace(app, ".awabe.learnlanguages/audio", 1, true);

        new UnZipTask(app, zip.getAbsolutePath(), folder.getAbsolutePath()).doUnzip();

        // If the lookup returned null here, the test would fail inside readAllBytes rather than at
        // the assertion.
        File found = UtilStorage.getCacheFile(app, ".awabe.learnlanguages/audio", "hello.mp3");
        assertEquals("sound", new String(Files.readAllBytes(found.toPath()), StandardCharsets.UTF_8));
        // The entry's folder is kept, and an empty file counts as missing.
        assertTrue(new File(folder, "more/empty.mp3").exists());
        assertNull(UtilStorage.getCacheFile(app, ".awabe.learnlanguages/audio/more", "empty.mp3"));
    }
}
