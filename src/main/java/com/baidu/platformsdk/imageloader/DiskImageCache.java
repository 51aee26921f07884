package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class DiskImageCache implements com.baidu.platformsdk.imageloader.ImageCache {
    protected com.baidu.platformsdk.imageloader.DiskLruCache diskCache;
    protected int bufferSize = 32 * 1024; // 32 Kb
    protected final com.baidu.platformsdk.imageloader.FileNameGenerator fileNameGenerator;
    protected Bitmap.CompressFormat compressFormat = DEFAULT_FORMAT;
    protected int quality = 100;
    private File directory;

    public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * @param cacheDir directory for file caching
     * @param fileNameGenerator {@linkplain com.baidu.platformsdk.imageloader.FileNameGenerator Name generator} for cached files
     * @throws IOException if the cache can't be opened
     */
    public DiskImageCache(File cacheDir, com.baidu.platformsdk.imageloader.FileNameGenerator fileNameGenerator) throws IOException {
        // Defaults: no reserve directory, a 100 MB limit (100 * 1024 * 1024 = 104,857,600 bytes)
        // and no file-count limit.
        this(cacheDir, null, fileNameGenerator, 100 * 1024 * 1024, 0);
    }

    /**
     * @param cacheDir directory for file caching
     * @param reserveCacheDir null-ok; Reserve directory for file caching. It's used when the cache can't be opened in the primary directory.
     * @param fileNameGenerator {@linkplain com.baidu.platformsdk.imageloader.FileNameGenerator Name generator} for cached files
     * @param cacheMaxSize Maximum cache directory size (in bytes); 0 means no limit.
     * @param cacheMaxFileCount Maximum file count in cache directory; 0 means no limit.
     * @throws IOException if the cache can't be opened
     */
    public DiskImageCache(File cacheDir, File reserveCacheDir, com.baidu.platformsdk.imageloader.FileNameGenerator fileNameGenerator, long cacheMaxSize,
                          int cacheMaxFileCount) throws IOException {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cache dir \u4e3a\u7a7a");
        }
        if (cacheMaxSize < 0) {
            throw new IllegalArgumentException("cacheMaxSize \u4e0d\u80fd\u5c0f\u4e8e0");
        }
        if (cacheMaxFileCount < 0) {
            throw new IllegalArgumentException("cacheMaxFileCount \u4e0d\u80fd\u5c0f\u4e8e0");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator \u4e0d\u80fd\u4e3a\u7a7a");
        }

        // Zero means no limit, so it becomes the largest value the type holds instead of being
        // passed on as a zero limit.
        if (cacheMaxSize == 0) {
            cacheMaxSize = Long.MAX_VALUE;
        }
        if (cacheMaxFileCount == 0) {
            cacheMaxFileCount = Integer.MAX_VALUE;
        }

        this.directory = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;

        initCache(cacheDir, reserveCacheDir, cacheMaxSize, cacheMaxFileCount);
    }

    /**
     * Tries the primary directory first. On IOException it retries once with the reserve
     * directory, passing null as the next reserve so the recursion stops. The first exception is
     * rethrown only if neither directory opened.
     */
    private void initCache(File cacheDir, File reserveCacheDir,
                           long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        try {
            this.diskCache = com.baidu.platformsdk.imageloader.DiskLruCache.open(cacheDir, cacheMaxSize, cacheMaxFileCount);
        } catch (IOException e) {
            e.printStackTrace();
            if (reserveCacheDir != null) {
                this.initCache(reserveCacheDir, null, cacheMaxSize, cacheMaxFileCount);
            }
            if (diskCache == null) {
                throw e;
            }
        }
    }

    /**
     * The check matches the scheme anywhere in the string, not only at the start. Non-matching
     * URIs must already be usable as cache keys.
     */
    private String toCacheKey(String imageUri) {
        if (imageUri.contains("http://") || imageUri.contains("https://")) {
            return fileNameGenerator.hash(imageUri);
        }
        return imageUri;
    }

    /**
     * Retrieves file of cached image, or null if image was not cached.
     *
     * @param imageUri Original image URI
     * @return File of cached image or null if image was not cached
     */
    @Override
    public File getFile(String imageUri) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(toCacheKey(imageUri));
            // The snapshot is closed in finally, so only the File is returned, never an open
            // stream. A read failure is reported as a miss (null).
            return snapshot == null ? null : snapshot.files[0];
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    @Override
    public boolean put(String imageUri, InputStream imageStream)
            throws IOException {
        // A null editor means the key cannot be edited now. The put is skipped and reports false.
        DiskLruCache.Editor editor = diskCache.edit(toCacheKey(imageUri));
        if (editor == null) {
            return false;
        }

        BufferedOutputStream os = new BufferedOutputStream(editor.newOutputStream(),
                bufferSize);
        try {
            IoUtils.copyStream(imageStream, os, bufferSize);
        } catch (Throwable e) {
            IoUtils.closeQuietly(os);
            editor.abort();
            throw e;
        }
        IoUtils.closeQuietly(os);
        // commit the edit; a failed write drops the entry
        if (editor.hasErrors) {
            diskCache.completeEdit(editor, false);
            diskCache.remove(editor.entry.key);
        } else {
            diskCache.completeEdit(editor, true);
        }
        // Set after completeEdit in both branches. true is returned even when a write error
        // removed the entry.
        editor.committed = true;
        return true;
    }
}
