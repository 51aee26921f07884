/*
 * Bounded bitmap cache that tracks the total pixel-buffer bytes of its entries and evicts least
 * recently used entries once that total exceeds the limit set at construction. put updates the
 * running size under the instance lock, then trimToSize removes the eldest entries one at a time
 * until the total fits.
 */
package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruBitmapCache implements com.baidu.platformsdk.imageloader.BitmapCache {
    /**
     * Access-ordered (third constructor argument true), so get moves an entry to the end and
     * iteration starts at the least recently used one.
     */
    private final LinkedHashMap<String, Bitmap> map;

    private int maxSize;
    /**
     * Sum of sizeOf2 over all stored bitmaps, in bytes; maxSize uses the same unit.
     */
    private int currentSize;

    public LruBitmapCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    private static int sizeOf2(Bitmap value) {
        // Bytes per row times rows, e.g. 100 rows of 400 bytes give 40000.
        return value.getRowBytes() * value.getHeight();
    }

    private void trimToSize(final int maxSize) {
        while (true) {
            String key;
            Bitmap value;
            synchronized (this) {
                // Guards the invariant that the total is never negative and is zero whenever the
                // map is empty.
                if (currentSize < 0
                        || (map.isEmpty() && currentSize != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                if (currentSize <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator()
                        .next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                currentSize -= sizeOf2(value);
            }
        }
    }

    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        synchronized (this) {
            return map.get(key);
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        synchronized (this) {
            // Adds the new size first and subtracts the replaced bitmap's, so putting the same key
            // again does not double count.
            currentSize += sizeOf2(value);
            Bitmap previous = map.put(key, value);
            if (previous != null) {
                currentSize -= sizeOf2(previous);
            }
        }

        // Trimming runs outside the block above and takes the lock once per eviction; put always
        // returns true.
        trimToSize(maxSize);
        return true;
    }
}
