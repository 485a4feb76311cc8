/*
 * Navigation drawer entry that opens the YouTube overview screen in a new, cleared task, with no
 * transition animation, passing the configured playlist id.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.velrotor.reader.ui.YoutubeOverviewActivity;

public class NavDrawerItemYoutube extends NavDrawerItemLayout {

    private String playlistId;

    public NavDrawerItemYoutube(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void launchActivity() {
        Intent intent = new Intent(getContext(), YoutubeOverviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The playlist id is read at launch and put even when null, so setPlaylistId must run
        // before launching.
        intent.putExtra("com.velrotor.areader.youtube.playlist.id", playlistId);
        // The item id extra is added only when present.
        if (getItemId() != null) {
            intent.putExtra("extra_nav_drawer_item_id", getItemId());
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }
}
