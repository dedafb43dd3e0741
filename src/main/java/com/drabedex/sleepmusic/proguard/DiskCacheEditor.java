package com.drabedex.sleepmusic.proguard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.Sink;

/**
 * Edits the values for an entry.
 */
public final class DiskCacheEditor {
    final DiskCacheEntry entry;
    final DiskCache cache;
    final boolean[] written;
    boolean hasErrors;
    private boolean committed;

    DiskCacheEditor(DiskCache cache, DiskCacheEntry entry) {
        this.cache = cache;
        this.entry = entry;
        this.written = (entry.readable) ? null : new boolean[cache.valueCount];
    }

    /**
     * Returns a new output sink to write the value at {@code index}. If writing fails, this edit
     * is discarded when {@link #commit} is called.
     */
    public Sink newSink(int index) {
        synchronized (cache) {
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!entry.readable) {
                written[index] = true;
            }
            File dirtyFile = entry.dirtyFiles[index];
            Sink sink;
            try {
                sink = cache.fileSystem.sink(dirtyFile);
            } catch (FileNotFoundException e) {
                return DiskCache.NULL_SINK;
            }
            return new ErrorHidingSink(sink) {
                @Override
                protected void onException(IOException e) {
                    synchronized (cache) {
                        hasErrors = true;
                    }
                }
            };
        }
    }

    /**
     * Commits this edit. If writing failed, the edit is discarded and the entry removed.
     */
    public void commit() throws IOException {
        synchronized (cache) {
            if (hasErrors) {
                cache.completeEdit(this, false);
                cache.removeEntry(entry);
            } else {
                cache.completeEdit(this, true);
            }
            committed = true;
        }
    }

    /**
     * Aborts this edit.
     */
    public void abort() throws IOException {
        synchronized (cache) {
            cache.completeEdit(this, false);
        }
    }
}
