/*
 * Kiosk drawer entry that starts disabled, opens its configured activity as the root of a new
 * task, and uses its own login prompt.
 */
package com.velrotor.reader.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.utilities.ActivityUtility;

/**
 * Nav drawer item to handle kiosk
 *
 */
public class NavDrawerItemKiosk extends NavDrawerItemLayout {
    public NavDrawerItemKiosk(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Overrides any enabled value read from XML attributes by the base constructor.
        this.enabled = false;
    }

    @Override
    protected void showLoginDialog() {
        // A modal prompt with one login button; unlike the base version, it does not pass the item
        // id to the login screen.
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_dialog)
                .setTitle(R.string.login_required_title)
                .setMessage(R.string.login_required_message)
                .setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent loginBuyIntent = new Intent(activity, LoginBuyActivity.class);
                        activity.startActivity(loginBuyIntent);
                    }
                })
                .setCancelable(false).show();
    }

    @Override
    public void launchActivity() {
        // Always clears the task, whatever the clearTask attribute says.
        Intent intent = getKioskIntent();
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Builds the intent from the configured activity class and adds the item id when one exists,
     * so callers can reuse the same launch intent.
     */
    public Intent getKioskIntent() {
        Intent intent = ActivityUtility.createIntent(activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        if (getItemId() != null) {
            intent.putExtra("extra_nav_drawer_item_id", getItemId());

        }
        return intent;
    }
}
