/*
 * Holds one download part as a plain mutable record: its id, tag and uri, the byte span it covers,
 * and how many of those bytes are written so far. BaseDownloadTask reads start and finished to
 * pick where it writes in the file, and raises finished as bytes arrive.
 */
package com.drabedex.sleepmusic.domain;

/**
 * One download thread's part of a file: bytes start..end of uri, finished of them written.
 */
public class ThreadInfo {
    private int id;
    private String tag;
    private String uri;
    private long start;
    private long end;
    /**
     * Bytes written from start on, so start + finished is where the next write goes.
     */
    private long finished;

    /**
     * Leaves start and end at 0, so this record tracks only progress.
     */
    public ThreadInfo(int id, String tag, String uri, long finished) {
        this.id = id;
        this.tag = tag;
        this.uri = uri;
        this.finished = finished;
    }

    public ThreadInfo(int id, String tag, String uri, long start, long end, long finished) {
        this.id = id;
        this.tag = tag;
        this.uri = uri;
        this.start = start;
        this.end = end;
        this.finished = finished;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getUri() {
        return uri;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }
}
