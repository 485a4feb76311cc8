package com.velrotor.reader.ui;

import java.io.Serializable;

/** TEMP placeholder of the rssvideo group's video item. */
public class YoutubeContentItem implements Serializable {
    public String getVideoId() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }
}
