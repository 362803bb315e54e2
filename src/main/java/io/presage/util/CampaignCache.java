/*
 * Manages an on-disk cache of creative files under the app's files directory, laid out as
 * CACHE_DIR, then slot id, then campaign folder, with the slot fixed per instance.
 * buildCachedFiles turns a creative list into download targets inside the current slot, naming the
 * campaign folder with LOCKED_SUFFIX when locked, and unlockCampaign later renames that folder to
 * its plain name. The listing methods hide locked folders and deleteUnlisted skips them, so a
 * locked campaign stays hidden but kept until it is unlocked. Deletions are guarded by a
 * canonical-path containment check, and copyCampaign copies a campaign from another slot into this
 * one.
 */
package io.presage.util;

import android.content.Context;

import ad.data.model.Creative;
import ad.data.model.CreativeList;
import io.presage.download.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

public class CampaignCache {

    public static final String LOG_TAG = "ChinGentsai";
    /**
     * Concatenated directly after getFilesDir() and before the slot id, so its leading and
     * trailing slashes are the only separators between those parts.
     */
    static String CACHE_DIR = "/presage/cached/";
    /**
     * Matched with contains, so any folder name holding this text anywhere counts as locked.
     */
    public static String LOCKED_SUFFIX = "_locked";
    private final String SEPARATOR = "/";
    private Context context;
    private String slotId = null;

    public CampaignCache(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    private String parentPathOf(String urlPath) {
        try {
            URL url = new URL(urlPath);
            return url.getPath().substring(0, url.getPath().lastIndexOf(File.separator));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One entry per creative in iteration order, null where the URL is malformed; a null list
     * yields an empty array.
     */
    public String[] getParentPaths(CreativeList creativeList) {
        if (creativeList == null){
            return new String[0];
        }
        String[] parentPaths = new String[creativeList.count()];
        int index = 0;
        for (Creative creative : creativeList) {
            parentPaths[index] = parentPathOf(creative.getUrl());
            index++;
        }
        return parentPaths;
    }

    /**
     * The array is sized to the list, but entries are filled from index 0 only for accepted
     * creatives, so skipped ones leave trailing null slots, and an empty URL stops the loop.
     */
    public FileDownloader.CachedFile[] buildCachedFiles(CreativeList creativeList, final String iniKab, final String kab, final boolean locked) {
        FileDownloader.CachedFile[] placeFiles = new FileDownloader.CachedFile[creativeList != null ? creativeList.count() : 0];
        if (creativeList == null || creativeList.count() == 0)
            return placeFiles;
        if (iniKab == null || iniKab.isEmpty() || kab == null || kab.isEmpty())
            return placeFiles;
        int i = 0;
        for (Creative creative : creativeList) {
            try {
                if (creative.getUrl().isEmpty()){
                    break;
                }
                URL url = new URL(creative.getUrl());
                String rootDir = "/";
                String fullRoot;
                String filename;
                if (locked) {
                    // With iniKab "c1", kab "k" and URL path "/a/b/x.png", locked gives
                    // "/c1_locked/k/a/b" and unlocked gives "/c1/k/a/b"; the slot root is prefixed
                    // next and "x.png" becomes the filename.
                    fullRoot = rootDir + iniKab + LOCKED_SUFFIX + "/" + kab + url.getPath().substring(0, url.getPath().lastIndexOf(File.separator));
                } else {
                    fullRoot = rootDir + iniKab + "/" + kab + url.getPath().substring(0, url.getPath().lastIndexOf(File.separator));
                }
                String slotRoot = context.getFilesDir() + CACHE_DIR + this.slotId;
                fullRoot = slotRoot + fullRoot;
                filename = url.getPath().substring(url.getPath().lastIndexOf(File.separator) + 1);
                // Canonical resolution turns ".." segments in the URL path into real locations, so
                // a creative whose file would land outside this slot's directory is skipped.
                if (!isInside(new File(slotRoot), new File(fullRoot, filename))) {
                    Logger.log(LOG_TAG, "skipping cache path outside of " + slotRoot);
                    continue;
                }
                placeFiles[i] = new FileDownloader.CachedFile(creative.getUrl(), fullRoot, filename);
                i++;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return placeFiles;
    }

    /**
     * Deletes each top-level campaign folder of this slot whose exact name is not in nonDeletable
     * and does not contain LOCKED_SUFFIX.
     */
    public void deleteUnlisted(ArrayList<String> nonDeletable) {
        String cacheDir = context.getFilesDir() + CACHE_DIR + this.slotId;
        if (!new File(cacheDir).exists())
            return;
        File[] files = new File(cacheDir).listFiles();
        for (int i = 0; i < files.length; i++) {
            // Nunca borrar carpetas bloqueadas
            String iniKab = files[i].getName();
            if (iniKab.contains(LOCKED_SUFFIX))
                continue;
            int j = 0;
            while (j < nonDeletable.size() && !iniKab.equals(nonDeletable.get(j))) {
                j++;
            }
            // j only stops short of the size when a matching name was found.
            if (j != nonDeletable.size())
                continue;
            deleteCampaign(iniKab);
        }
    }

    public void deleteCampaign(String iniKab) {
        String filesDir = context.getFilesDir() + CampaignCache.CACHE_DIR + this.slotId + "/" + iniKab;
        File dir = new File(filesDir);
        if (!dir.exists()) return;
        // Rejects an iniKab such as "../other" whose folder resolves outside this slot before
        // anything is deleted.
        if (!isInside(new File(context.getFilesDir() + CampaignCache.CACHE_DIR + this.slotId), dir)) return;
        try {
            deleteRecursive(dir);
        } catch (Exception e) {
            Logger.logError(LOG_TAG, "deleteCampaign exception", e);
        }
    }

    /**
     * Appending the separator stops a sibling like "slot10" matching base "slot1", and the base
     * itself does not count as inside; an IOException counts as outside.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Children go first because File.delete cannot remove a non-empty directory; the delete result
     * is not checked.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Checks only that the campaign folder exists, not its contents; a null or empty files
     * directory yields false.
     */
    public boolean hasCampaign(String iniKab) {
        final File filesDir = context.getFilesDir();
        if (filesDir == null) {
            return false;
        }
        final String filesPath = filesDir.getPath();
        if (filesPath.isEmpty()) {
            return false;
        }
        final String cachePath = filesPath + CACHE_DIR + this.slotId + "/" + iniKab;
        return new File(cachePath).exists();
    }

    /**
     * Each file present on disk must contain some entry of cachedFiles as a substring of its
     * absolute path; the first file without a match causes the whole campaign folder to be deleted
     * and false returned.
     */
    public boolean isCampaignComplete(String iniKab, String[] cachedFiles) {
        if (!hasCampaign(iniKab)) {
            return false;
        }

        String filesPath = context.getFilesDir().getPath() + CACHE_DIR + this.slotId + "/" + iniKab;
        String[] filledDirFiles = listAllFiles(new File(filesPath).listFiles());
        for (String file : filledDirFiles) {
            boolean found = false;
            for (String cachedFile : cachedFiles) {
                if (file.contains(cachedFile)) {
                    found = true;
                }
            }
            if (!found) {
                deleteCampaign(iniKab);
                return false;
            }
        }
        return true;
    }

    /**
     * Walks slots in listing order and returns the first one holding a visible campaign of that
     * name, possibly this instance's own slot; locked folders are hidden by the listing, so they
     * are never found, and null means no match.
     */
    public String findSlotOf(String iniKab) {
        ArrayList<String> slots = listSlots();
        for (String slot : slots) {
            ArrayList<String> iniKabs = listCampaignsIn(slot);
            for (String name : iniKabs) {
                if (name.equals(iniKab)) {
                    return slot;
                }
            }
        }
        return null;
    }

    /**
     * Flattens the tree depth first into absolute paths of regular files only; directories add
     * their contents, never their own path.
     */
    private String[] listAllFiles(File[] path) {
        String[] files = new String[0];
        for (File file : path) {
            if (file.isDirectory()) {
                String[] f = listAllFiles(file.listFiles());
                String[] newFiles = new String[files.length + f.length];
                System.arraycopy(files, 0, newFiles, 0, files.length);
                System.arraycopy(f, 0, newFiles, files.length, f.length);
                files = newFiles;
            } else {
                files = Arrays.copyOf(files, files.length + 1);
                files[files.length - 1] = file.getAbsolutePath();
            }
        }
        return files;
    }

    /**
     * A null listing, such as for a missing directory, creates the directory and returns an empty
     * list, so listing also sets up the cache layout.
     */
    private ArrayList<String> listVisibleNames(String dir) {
        File file = new File(dir);
        File[] files = file.listFiles();
        ArrayList<String> list = new ArrayList<String>();

        if (files == null) {
            file.mkdirs();
            Logger.log(LOG_TAG, file.getAbsolutePath() + " is NULL");
            return list;
        }

        for (int i = 0; i < files.length; i++) {
            if (!files[i].getName().contains(LOCKED_SUFFIX)) {
                list.add(files[i].getName());
            }
        }

        return list;
    }

    public ArrayList<String> listSlots() {
        return listVisibleNames(context.getFilesDir() + CACHE_DIR);
    }

    public ArrayList<String> listCampaigns() {
        return listVisibleNames(context.getFilesDir() + CACHE_DIR + this.slotId);
    }

    public ArrayList<String> listCampaignsIn(String slot) {
        return listVisibleNames(context.getFilesDir() + CACHE_DIR + slot);
    }

    /**
     * The rename result is ignored, so a missing locked folder or a clash with an existing plain
     * folder leaves things unchanged without notice.
     */
    public void unlockCampaign(String iniKab) {
        String oldName = context.getFilesDir() + CACHE_DIR + this.slotId + "/" + iniKab + LOCKED_SUFFIX + "/";
        String newName = context.getFilesDir() + CACHE_DIR + this.slotId + "/" + iniKab + "/";
        new File(oldName).renameTo(new File(newName));
    }

    /**
     * Returns the first entry of an unsorted listing, so with several children which name comes
     * back is not fixed.
     */
    public String getCampaignFileName(String iniKab) {
        if (iniKab == null){
            return null;
        }
        String path = context.getFilesDir() + CACHE_DIR + this.slotId + "/" + iniKab + "/";
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        File[] children = file.listFiles();
        if (children.length < 1) {
            return null;
        }

        return children[0].getName();
    }

    /**
     * Copies the folder iniKab from the given slot into this slot's directory under the same name.
     */
    public void copyCampaign(String iniKab, String slot) {
        copyRecursive(context.getFilesDir() + CACHE_DIR + slot + "/" + iniKab, context.getFilesDir() + CACHE_DIR + this.slotId + "/");
    }

    /**
     * Each level joins the source name onto targetDir and passes that as the next targetDir,
     * mirroring the tree; an exception ends only the current call, so the parent's loop continues
     * with the next sibling.
     */
    private static void copyRecursive(String sourceDir, String targetDir) {
        try {
            File sourceFile = new File(sourceDir);
            final File targetFile = new File(targetDir, sourceFile.getName());
            if (sourceFile.isDirectory()) {
                final String[] list = sourceFile.list();
                for (String item : list) {
                    final File sourceItem = new File(sourceFile, item);
                    copyRecursive(sourceItem.getPath(), targetFile.getPath());
                }
            } else {
                copyFile(sourceFile, targetFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * FileOutputStream truncates an existing target, then a single transferFrom at position 0
     * copies the source's full size; both channels are closed in finally.
     */
    private static void copyFile(File sourceFile, File targetFile) throws IOException {
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(targetFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

}
