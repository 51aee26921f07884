/*
 * Checks the image caches: keys built from a uri and a target size, the memory cache bounded by
 * pixel bytes, and the disk cache bounded by file count or total bytes. Both caches keep
 * least-recently-used order. A get makes an entry the newest, and a put over the limit removes
 * from the oldest end.
 */
package com.baidu.platformsdk.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keysCarryUriAndTargetSize() {
        DisplayImageOptions options = DisplayImageOptions.getDefault();
        String key = ImageCacheKeys.generateKey("http://h/a.png", new ImageSize(100, 80), options);
        // The key is the uri followed by _widthxheight, so 100x80 and 80x100 give different keys.
        assertTrue(key.startsWith("http://h/a.png") && key.endsWith("_100x80"));
        assertEquals(key, ImageCacheKeys.generateKey("http://h/a.png", new ImageSize(100, 80), options));
        assertNotEquals(key, ImageCacheKeys.generateKey("http://h/a.png", new ImageSize(80, 100), options));
    }

    @Test
    public void memoryCacheEvictsLeastRecentlyUsedByPixelBytes() {
        // each 10x10 ARGB bitmap holds 400 bytes, so two fit
        LruBitmapCache cache = new LruBitmapCache(1000);
        cache.put("a", bitmap());
        cache.put("b", bitmap());
        // Reading a leaves b as the least recently used, and c takes the total to 1200 bytes, over
        // 1000, so b goes.
        cache.get("a");
        cache.put("c", bitmap());
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        // replacing an entry does not count its bytes twice
        cache.put("c", bitmap());
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
    }

    @Test
    public void diskCacheNamesHttpFilesByHashAndEvictsLeastRecentlyUsed() throws IOException {
        File dir = tmp.newFolder();
        // With 0 and 2 as the last two arguments, the cache holds two files, as the third put
        // shows.
        DiskImageCache cache = new DiskImageCache(dir, null, new Md5FileNameGenerator(), 0, 2);
        assertTrue(cache.put("http://h/a", stream("A")));
        cache.put("plain", stream("P"));
        File a = cache.getFile("http://h/a");
        // An http uri is stored under the name Md5FileNameGenerator makes from it.
        assertEquals(new File(dir, new Md5FileNameGenerator().hash("http://h/a")), a);
        assertEquals("A", new String(Files.readAllBytes(a.toPath()), "utf-8"));

        // a was read after plain was written, so the third file evicts plain and deletes its file
        // from the folder.
        cache.put("http://h/c", stream("C"));
        assertNull(cache.getFile("plain"));
        assertFalse(new File(dir, "plain").exists());
        assertNotNull(cache.getFile("http://h/a"));
        assertNotNull(cache.getFile("http://h/c"));
    }

    @Test
    public void diskCacheKeepsItsByteLimitAcrossReopenAndDropsFailedWrites() throws IOException {
        File dir = tmp.newFolder();
        // With a limit of 10 bytes, two six-byte entries make 12, so x, the older, goes.
        DiskImageCache cache = new DiskImageCache(dir, null, new Md5FileNameGenerator(), 10, 0);
        cache.put("x", stream("123456"));
        cache.put("y", stream("123456"));
        assertNull(cache.getFile("x"));
        assertNotNull(cache.getFile("y"));

        // A stream that fails on its first read: put passes the IOException on and keeps no entry
        // for z.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("cut");
            }
        };
        try {
            cache.put("z", broken);
            fail();
        } catch (IOException expected) {
        }
        assertNull(cache.getFile("z"));
        // After the failure z can still be stored; y and z now hold 6 plus 1 = 7 bytes.
        assertTrue(cache.put("z", stream("1")));

        // A leftover .tmp file is deleted when a cache opens the folder, while y and z are found
        // again from their files.
        new File(dir, "w.tmp").createNewFile();
        DiskImageCache reopened = new DiskImageCache(dir, null, new Md5FileNameGenerator(), 10, 0);
        assertNotNull(reopened.getFile("y"));
        assertNotNull(reopened.getFile("z"));
        assertFalse(new File(dir, "w.tmp").exists());
        // y was read before z, so five more bytes (12 in all) evict y.
        reopened.put("v", stream("12345"));
        assertNull(reopened.getFile("y"));
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    private static InputStream stream(String s) throws IOException {
        return new ByteArrayInputStream(s.getBytes("utf-8"));
    }
}
