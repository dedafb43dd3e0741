package com.drabedex.sleepmusic.domain;

/**
 * Base event holding a tag and a message string; MusicFileModelEvent extends it with a payload.
 */
public class BaseEvent {

    private String tag;
    private String mMsg;

    public String getMsg() {
        return mMsg;
    }

    public String getTag() {
        return tag;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
