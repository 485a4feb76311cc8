package com.velrotor.reader.ui;

import java.io.Serializable;

/** TEMP placeholder (the rssvideo group's item replaces it). */
public class YoutubeContentItem implements Serializable {
    public String getDate() {
        return "";
    }

    public String getVideoId() {
        return "";
    }
}
