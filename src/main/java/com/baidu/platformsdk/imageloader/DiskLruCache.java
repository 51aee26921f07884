/*
 * Keeps an access-ordered LinkedHashMap of entries plus running totals, size and fileCount,
 * guarded by the cache's monitor. open rebuilds the map from the directory, oldest file first. get
 * refreshes a file's time, and edit hands out one Editor per key. The Editor writes a temp file,
 * and completeEdit publishes or discards it and then trims. Snapshot only exposes the File, so
 * readers open it themselves.
 */
package com.baidu.platformsdk.imageloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Disk cache holding one file per key in a directory, bounded by total bytes and by file count.
 * The least recently used entries are evicted first. A file's last-modified time records its last
 * use, so the order survives a restart. An edit writes key.tmp and renames it on commit.
 */
final class DiskLruCache {
    private final File directory;
    private final long maxSize;
    private final int maxFileCount;
    /**
     * The constructor's last argument, true, orders iteration by access: get and put move an entry
     * to the end, so trimToSize meets the least recently used entries first.
     */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
    /**
     * size and fileCount count readable entries only; a key being written for the first time adds
     * nothing until its commit.
     */
    private long size;
    private int fileCount;

    private DiskLruCache(File directory, long maxSize, int maxFileCount) {
        this.directory = directory;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
    }

    static DiskLruCache open(File directory, long maxSize, int maxFileCount) throws IOException {
        directory.mkdirs();
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("cache dir not usable: " + directory);
        }
        // Sorting by lastModified before inserting puts the least recently used files first in the
        // access order, so eviction after a restart follows the same order as before it.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        DiskLruCache cache = new DiskLruCache(directory, maxSize, maxFileCount);
        for (File file : files) {
            if (file.getName().endsWith(".tmp")) {
                // left by an edit that never completed
                file.delete();
            } else if (file.isFile()) {
                // Only regular files become entries; subdirectories are neither counted nor
                // deleted.
                Entry entry = cache.new Entry(file.getName());
                entry.readable = true;
                entry.length = file.length();
                cache.entries.put(entry.key, entry);
                cache.size += entry.length;
                cache.fileCount++;
            }
        }
        // Files found on disk may exceed the limits this cache was opened with, so eviction runs
        // before the cache is handed out.
        cache.trimToSize();
        return cache;
    }

    synchronized Snapshot get(String key) throws IOException {
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        File file = entry.file();
        // A file deleted outside the cache is dropped from the map and read as a miss.
        if (!file.exists()) {
            remove(key);
            return null;
        }
        // Touching the file keeps its on-disk time in step with the in-memory order, which open
        // relies on.
        file.setLastModified(System.currentTimeMillis());
        return new Snapshot(new File[] {file});
    }

    /**
     * Returns null while another edit of the same key is open.
     */
    synchronized Editor edit(String key) {
        Entry entry = entries.get(key);
        // A new key gets an unreadable placeholder entry, so get reads a miss until the first
        // commit.
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        entry.currentEditor = new Editor(entry);
        return entry.currentEditor;
    }

    /**
     * On success the written file replaces the entry's file; otherwise it is dropped and an
     * earlier version, if any, stays.
     */
    synchronized void completeEdit(Editor editor, boolean success) {
        Entry entry = editor.entry;
        // An editor whose edit has already been completed is ignored, so committing or aborting
        // twice has no effect.
        if (entry.currentEditor != editor) {
            return;
        }
        entry.currentEditor = null;
        File temp = entry.tempFile();
        File clean = entry.file();
        // Commit needs success, an existing temp file, the old file gone and a successful rename;
        // if any step fails, the else branch runs.
        if (success && temp.exists() && (!clean.exists() || clean.delete()) && temp.renameTo(clean)) {
            if (!entry.readable) {
                entry.readable = true;
                fileCount++;
            }
            // Example: replacing a 300-byte file with a 500-byte one adds 200 to size; a first
            // commit starts from length 0.
            size += clean.length() - entry.length;
            entry.length = clean.length();
        } else {
            temp.delete();
            if (!entry.readable) {
                entries.remove(entry.key);
            }
        }
        trimToSize();
    }

    /**
     * An entry that is being edited stays.
     */
    synchronized void remove(String key) {
        Entry entry = entries.get(key);
        // A key with an open edit is not removed, so the editor's later commit still finds its
        // entry.
        if (entry != null && entry.currentEditor == null) {
            entries.remove(key);
            drop(entry);
        }
    }

    private void drop(Entry entry) {
        entry.file().delete();
        if (entry.readable) {
            size -= entry.length;
            fileCount--;
        }
    }

    private void trimToSize() {
        Iterator<Entry> it = entries.values().iterator();
        // Stops as soon as both limits hold or the map runs out. Entries being edited or not yet
        // readable are skipped, so the totals can stay above the limits.
        while ((size > maxSize || fileCount > maxFileCount) && it.hasNext()) {
            Entry entry = it.next();
            if (entry.readable && entry.currentEditor == null) {
                it.remove();
                drop(entry);
            }
        }
    }

    final class Entry {
        final String key;
        long length;
        boolean readable;
        Editor currentEditor;

        Entry(String key) {
            this.key = key;
        }

        File file() {
            return new File(directory, key);
        }

        File tempFile() {
            return new File(directory, key + ".tmp");
        }
    }

    static final class Snapshot {
        final File[] files;

        Snapshot(File[] files) {
            this.files = files;
        }

        void close() {
            // holds no open stream: the caller reads the file itself
        }
    }

    final class Editor {
        final Entry entry;
        boolean hasErrors;
        boolean committed;

        Editor(Entry entry) {
            this.entry = entry;
        }

        /**
         * Write failures are not thrown: they set hasErrors, which the committer checks.
         */
        OutputStream newOutputStream() throws IOException {
            FileOutputStream out;
            try {
                // If the temp file cannot be opened, the edit is ended first, which frees the key
                // for another edit, and then the exception propagates.
                out = new FileOutputStream(entry.tempFile());
            } catch (IOException e) {
                completeEdit(this, false);
                throw e;
            }
            // The wrapper overrides the bulk write as well, so arrays go straight to the file
            // instead of through FilterOutputStream's byte-by-byte default.
            return new FilterOutputStream(out) {
                @Override
                public void write(int b) {
                    try {
                        out.write(b);
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    try {
                        out.write(b, off, len);
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }

                @Override
                public void flush() {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }

                @Override
                public void close() {
                    try {
                        out.close();
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }
            };
        }

        /**
         * Discards the temp file; an entry that was never committed disappears from the map.
         */
        void abort() {
            completeEdit(this, false);
        }
    }
}
