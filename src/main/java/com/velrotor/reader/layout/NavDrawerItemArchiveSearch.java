/*
 * Nav drawer entry that is shown or hidden by a resource flag and opens the archive search screen
 * as the root of a new task, passing along its item id.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R;

/**
 * Nav drawer item to handle archive search
 *
 */
public class NavDrawerItemArchiveSearch extends NavDrawerItemLayout {

    public NavDrawerItemArchiveSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean archiveSearchEnabled = Application.getVolatileResources().getBoolean(R.bool.enable_archive_search);
        // Visibility is decided once, at construction.
        int displayValue = archiveSearchEnabled ? VISIBLE : GONE;
        setVisibility(displayValue);
    }

    @Override
    public void launchActivity() {
        Intent intent = new Intent(getContext(), ArchiveSearchActivity.class);
        // The flags clear the existing task, so the search screen becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        if (getItemId() != null) {
            intent.putExtra("extra_nav_drawer_item_id", getItemId());

        }
        // Uses the activity stored by handleClick, so handleClick has to run first.
        activity.startActivity(intent);
        // Zero resources turn off the transition animation.
        activity.overridePendingTransition(0, 0);
    }
}
