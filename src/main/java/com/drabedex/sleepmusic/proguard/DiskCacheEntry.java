package com.drabedex.sleepmusic.proguard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import okio.BufferedSink;
import okio.Source;

final class DiskCacheEntry {
    final DiskCache cache;
    final String key;

    /** Lengths of this entry's files. */
    final long[] lengths;
    /** True if this entry can be read. */
    boolean readable;

    /** The ongoing edit or null if this entry is not being edited. */
    DiskCacheEditor currentEditor;

    long sequenceNumber;
    final File[] cleanFiles;
    final File[] dirtyFiles;

    DiskCacheEntry(DiskCache cache, String key) {
        this.cache = cache;
        this.key = key;
        this.lengths = new long[cache.valueCount];
        cleanFiles = new File[cache.valueCount];
        dirtyFiles = new File[cache.valueCount];

        // The names are repetitive so re-use the same builder to avoid allocations.
        StringBuilder fileBuilder = new StringBuilder(key).append('.');
        int truncateTo = fileBuilder.length();
        for (int i = 0; i < cache.valueCount; i++) {
            fileBuilder.append(i);
            cleanFiles[i] = new File(cache.directory, fileBuilder.toString());
            fileBuilder.append(".tmp");
            dirtyFiles[i] = new File(cache.directory, fileBuilder.toString());
            fileBuilder.setLength(truncateTo);
        }
    }

    /** Set lengths using decimal numbers like "10123". */
    void setLengths(String[] strings) throws IOException {
        if (strings.length != cache.valueCount) {
            throw invalidLineError(strings);
        }

        try {
            for (int i = 0; i < strings.length; i++) {
                lengths[i] = Long.parseLong(strings[i]);
            }
        } catch (NumberFormatException e) {
            throw invalidLineError(strings);
        }
    }

    private IOException invalidLineError(String[] strings) throws IOException {
        throw new IOException("unexpected journal line: " + Arrays.toString(strings));
    }

    /**
     * Returns a snapshot of this entry. This opens all streams eagerly to guarantee that we see a
     * single published snapshot. If we opened streams lazily then the streams could come from
     * different edits.
     */
    CacheSnapshot snapshot() {
        if (!Thread.holdsLock(cache)) throw new AssertionError();

        Source[] sources = new Source[cache.valueCount];
        long[] lengths = this.lengths.clone(); // Defensive copy.
        try {
            for (int i = 0; i < cache.valueCount; i++) {
                sources[i] = cache.fileSystem.source(cleanFiles[i]);
            }
            return new CacheSnapshot(cache, key, sequenceNumber, sources, lengths);
        } catch (FileNotFoundException e) {
            // Close the sources opened so far.
            for (int i = 0; i < cache.valueCount; i++) {
                if (sources[i] != null) {
                    StreamUtil.closeQuietly(sources[i]);
                } else {
                    break;
                }
            }
            return null;
        }
    }

    /** Writes {@code lengths[]} to {@code writer}, each preceded by a space. */
    void writeLengths(BufferedSink writer) throws IOException {
        for (long length : lengths) {
            writer.writeByte(' ').writeDecimalLong(length);
        }
    }
}
