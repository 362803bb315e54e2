/*
 * Checks how CampaignCache lays out and manages campaign files under the app's files directory at
 * presage/cached/<slot>/<campaign>/<key>/. Each test writes real files through write, then drives
 * one CampaignCache per slot and checks both its answers and what is left on disk. A campaign
 * stored with the _locked suffix stays hidden until it is unlocked. Paths built from creative URLs
 * are kept inside their slot.
 */
package io.presage.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ad.data.model.Creative;
import ad.data.model.CreativeList;
import io.presage.download.FileDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CampaignCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resolves a path below the cache root, so expected locations can be compared with what
     * CampaignCache builds or writes.
     */
    private File cached(String path) {
        return new File(context.getFilesDir(), "presage/cached/" + path);
    }

    /**
     * Creates any missing parent folders first, so a test can place a file at any depth in one
     * call.
     */
    private void write(String path, String content) throws IOException {
        File file = cached(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Sorts in place, because directory listings have no fixed order.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    @Test
    public void cachedFilesOfASlotStayInsideIt() throws IOException {
        CreativeList creatives = new CreativeList();
        creatives.add(new Creative("http://cdn.test/ads/v1/clip.mp4"));
        creatives.add(new Creative("http://cdn.test/../../../../../evil/x.mp4"));
        creatives.add(new Creative("http://cdn.test/ads/v1/end.png"));
        FileDownloader.CachedFile[] files = new CampaignCache(context, "slot1").buildCachedFiles(creatives, "camp", "k1", true);

        // The creative whose path leaves the slot gets no entry. The array keeps all three places,
        // so end.png moves up to index 1 and the last place stays null.
        assertEquals(3, files.length);
        assertEquals(cached("slot1/camp_locked/k1/ads/v1").getPath(), files[0].dir);
        assertEquals("clip.mp4", files[0].fileName);
        assertEquals("http://cdn.test/ads/v1/end.png", files[1].url);
        assertNull(files[2]);
        // getParentPaths returns every creative's raw directory, the one that leaves the slot
        // included.
        assertArrayEquals(new String[] {"/ads/v1", "/../../../../../evil", "/ads/v1"},
                new CampaignCache(context, "slot1").getParentPaths(creatives));
    }

    @Test
    public void lockedCampaignsAreHiddenUntilUnlocked() throws IOException {
        write("slot1/camp_locked/k1/clip.mp4", "video");
        write("slot1/old/k1/clip.mp4", "video");
        CampaignCache cache = new CampaignCache(context, "slot1");
        // Only the unlocked campaign is listed, and findSlotOf does not see the locked one.
        assertEquals(Arrays.asList("old"), cache.listCampaigns());
        assertNull(cache.findSlotOf("camp"));

        cache.unlockCampaign("camp");
        assertEquals(Arrays.asList("camp", "old"), sorted(cache.listCampaigns()));
        assertEquals(Arrays.asList("slot1"), cache.listSlots());
        // Called from a slot2 cache, findSlotOf still finds the campaign under slot1.
        assertEquals("slot1", new CampaignCache(context, "slot2").findSlotOf("camp"));
        assertEquals("k1", cache.getCampaignFileName("camp"));
    }

    @Test
    public void campaignsAreCopiedAndUnlistedOnesDeleted() throws IOException {
        write("slot1/camp/k1/clip.mp4", "video");
        write("slot2/old/k1/a.mp4", "a");
        write("slot2/keep/k1/b.mp4", "b");
        write("slot2/next_locked/k1/c.mp4", "c");
        CampaignCache cache = new CampaignCache(context, "slot2");

        cache.copyCampaign("camp", "slot1");
        assertEquals("video", new String(Files.readAllBytes(cached("slot2/camp/k1/clip.mp4").toPath()), "UTF-8"));
        // deleteUnlisted removes old, keeps the listed campaigns and leaves next_locked alone.
        cache.deleteUnlisted(new ArrayList<String>(Arrays.asList("camp", "keep")));
        assertEquals(Arrays.asList("camp", "keep", "next_locked"), sorted(new ArrayList<String>(Arrays.asList(cached("slot2").list()))));

        // A name that points above the slot must not delete anything outside it, so slot1's file
        // is still there.
        cache.deleteCampaign("..");
        assertTrue(cached("slot1/camp/k1/clip.mp4").exists());
        cache.deleteCampaign("camp");
        assertFalse(cache.hasCampaign("camp"));
    }

    @Test
    public void aCampaignWithAnUnknownFileIsIncompleteAndDeleted() throws IOException {
        write("slot1/camp/k1/ads/clip.mp4", "video");
        CampaignCache cache = new CampaignCache(context, "slot1");
        // Expected files are written relative to the slot directory, as campaign/key/path.
        String[] expected = {"camp/k1/ads/clip.mp4"};
        assertTrue(cache.isCampaignComplete("camp", expected));
        assertFalse(cache.isCampaignComplete("other", expected));

        // An extra file that is not in the expected list makes the campaign incomplete, and that
        // check also deletes the campaign.
        write("slot1/camp/k1/ads/partial.tmp", "");
        assertFalse(cache.isCampaignComplete("camp", expected));
        assertFalse(cache.hasCampaign("camp"));
    }
}
