/*
 * Event carrying a MusicFileModel together with the tag and message inherited from BaseEvent.
 */
package com.drabedex.sleepmusic.domain;

public class MusicFileModelEvent extends BaseEvent {


    private MusicFileModel fileModel;

    public MusicFileModel getFileModel() {
        return fileModel;
    }

    public void setFileModel(MusicFileModel fileModel) {
        this.fileModel = fileModel;
    }
}
