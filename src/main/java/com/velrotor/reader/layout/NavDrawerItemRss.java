/*
 * Navigation drawer entry that can validate the user and can open an activity named by a
 * class-name string. A boolean resource read in the constructor turns validation on or off.
 * validateUser hands the app-wide authenticate manager, the host activity and this item to the
 * shared validate task, tagged with the Rss source. launchActivity resolves the class by
 * reflection and starts it in a fresh task with no transition animation.
 */
package com.velrotor.reader.layout;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.ValidationSource;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

public class NavDrawerItemRss extends NavDrawerItemLayout {
    private static final String logTag = NavDrawerItemRss.class.getSimpleName();

    public NavDrawerItemRss(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setValidate(Application.getVolatileResources().getBoolean(R.bool.nav_drawer_rss_validate));
    }

    @Override
    protected void validateUser() {
        final AuthenticateManager authenticateManager = GenericComponentWrapper.Companion.obtainComponent(activity.getApplication()).getAuthenticateManager();
        NavDrawerValidateUserTask.Companion.validateUser(authenticateManager, activity, this, ValidationSource.Rss.INSTANCE);
    }

    @Override
    protected void launchActivity() {
        // A null or empty class name launches nothing.
        if (activityClass != null && activityClass.length() > 0) {
            try {
                final Class<?> clazz = Class.forName(activityClass);
                final Intent intent = new Intent(getContext(), clazz);
                // The target starts as the root of a new, cleared task instead of stacking on the
                // current one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                intent.putExtra("extra_nav_drawer_item_id", getItemId());
                try {
                    final Bundle bundle = ActivityOptions.makeCustomAnimation(activity, 0, 0).toBundle();
                    activity.startActivityForResult(intent, requestCode, bundle);
                } catch (NoClassDefFoundError e) {
                    activity.startActivityForResult(intent, requestCode);
                }
                activity.overridePendingTransition(0, 0);
            } catch (ClassNotFoundException e) {
                // An unknown class name is only logged, and nothing opens.
                L.i(logTag, e.getMessage(), e);
            }
        }
    }
}
