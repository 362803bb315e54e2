/*
 * Tests the file and resource calls the engine makes through GameService. These cover loading
 * assets and document files into a callback, asset descriptors and the APK path, and creating,
 * listing, checking and deleting directories under the documents folder. Setup starts the app and
 * clears the engine log, so every callback line read comes from the test.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

/** Resources and files as the engine reaches them through GameService. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceFilesTest {
    private GameService service;

    @Before
    public void start() {
        TestApp.started();
        service = GameService.getInstance();
        TestApp.clearEngine();
    }

    @Test
    public void loadResourceHandsTheBytesToTheEngine() throws Exception {
        // A .json path reads its .json.amr asset, also at the assets' top level.
        service.loadResource("splash.json", 7);
        String asset = TestApp.engine().get(0);
        // A callback line holds the request id, the byte length, then the content.
        assertTrue(asset, asset.startsWith("loadResourceCallback 7 2384 {"));

        // The documents folder is named as the engine names it: without the leading '/'.
        File doc = new File(service.docPath(), "save.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("level=3".getBytes("UTF-8"));
        }
        TestApp.clearEngine();
        // The file's seven bytes give "8 7 level=3". A missing path gives length 0 and empty
        // content.
        service.loadResource(doc.getPath().substring(1), 8);
        service.loadResource("no/such.png", 9);
        assertEquals(Arrays.asList("loadResourceCallback 8 7 level=3", "loadResourceCallback 9 0 "),
                TestApp.engine());
    }

    @Test
    public void assetFileDescriptorAndApk() throws Exception {
        AssetFileDescriptor fd = service.getAssetFileDescriptor("sounds/click.wav");
        // An existing asset returns a descriptor with its length, and a missing one returns null.
        assertEquals(124, fd.getLength());
        fd.close();
        assertNull(service.getAssetFileDescriptor("sounds/none.wav"));
        assertTrue(new File(service.getApkFileName()).isFile());
    }

    @Test
    public void directoriesAndFiles() throws Exception {
        File root = new File(service.docPath(), "dirs");
        File sub = new File(root, "a/b");
        // Creating a/b under dirs also creates a.
        assertTrue(service.createDirectory(sub.getPath()));
        assertTrue(service.isFileExists(sub.getPath()));
        assertTrue(new File(root, "f.txt").createNewFile());

        // getDirList writes one "name,kind" line per immediate entry, with d for a folder and f
        // for a file. A missing folder gives an empty string.
        assertEquals(new HashSet<>(Arrays.asList("a,d", "f.txt,f")),
                new HashSet<>(Arrays.asList(service.getDirList(root.getPath()).split("\n"))));
        assertEquals("", service.getDirList(new File(root, "none").getPath()));

        assertTrue(service.deleteFile(new File(root, "f.txt").getPath()));
        assertFalse(service.isFileExists(new File(root, "f.txt").getPath()));
        // Deleting the folder a, which still holds b, returns false.
        assertFalse(service.deleteFile(new File(root, "a").getPath()));
    }
}
