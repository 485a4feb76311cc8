/*
 * Navigation drawer entry that opens the activity named by a class-name string. The intent carries
 * the item id and uses the slide-in enter and exit animations. The activity is started for a
 * result with the item's request code.
 */
package com.velrotor.reader.layout;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.L;

public class NavDrawerItemSlideIn extends NavDrawerItemLayout {
    private static final String logTag = NavDrawerItemSlideIn.class.getSimpleName();

    public NavDrawerItemSlideIn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void launchActivity() {
        // A null or empty class name does nothing.
        if (activityClass != null && activityClass.length() > 0) {
            try {
                Class<?> clazz = Class.forName(activityClass);
                Intent intent = new Intent(getContext(), clazz);
                // No task flags are set, so the target opens on top of the current task.
                intent.putExtra("extra_nav_drawer_item_id", getItemId());
                try {
                    final Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.slide_in_enter, R.anim.slide_in_exit).toBundle();
                    activity.startActivityForResult(intent, requestCode, bundle);
                } catch (NoClassDefFoundError e) {
                    // Falls back to a plain start without the animation bundle if building the
                    // options throws NoClassDefFoundError.
                    activity.startActivityForResult(intent, requestCode);
                }
            } catch (ClassNotFoundException e) {
                // An unresolvable class name is logged and ignored.
                L.i(logTag, e.getMessage(), e);
            }
        }
    }
}
