package com.velrotor.reader.ui;

import java.util.ArrayList;

/** TEMP placeholder (the rssvideo group's loader replaces it). */
public class YoutubeContentLoader {
    public ArrayList<YoutubeContentItem> fetchPlaylistItems(String playlistId) {
        return new ArrayList<>();
    }
}
