/*
 * Base nav drawer entry. It inflates an icon and title row and reads its setup from XML
 * attributes: target activity, task clearing, request code, validation, enabled state, icon and
 * title. Its item id comes from the entry name of the view's resource id. handleClick stores the
 * caller's activity and then either launches at once or, when validation is required and the
 * device is online, shows progress and passes the check to NavDrawerValidateUserTask. Subclasses
 * override launchActivity and showLoginDialog, and both rely on the activity set by handleClick.
 */
package com.velrotor.reader.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.utilities.ActivityUtility;

public class NavDrawerItemLayout extends LinearLayout {
    protected String activityClass;
    protected boolean clearTaskOnLaunch;

    protected BaseActivity activity;

    /**
     * -1 is also the attribute default and is passed to startActivityForResult, which Android
     * treats like a plain start for negative codes.
     */
    protected int requestCode = -1;
    protected String itemId;
    protected boolean validationRequired;
    /**
     * Read through isItemEnabled; subclasses may change it after construction.
     */
    protected boolean enabled;
    protected String title;


    public NavDrawerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setFocusable(true);
        LayoutInflater.from(context).inflate(R.layout.nav_drawer_item, this, true);

        int iconResource;
        int titleResource;
        // Without a resolvable id, NotFoundException leaves itemId null, and intents then leave
        // out the extra.
        try {
            this.itemId = Application.getVolatileResources().getResourceEntryName(getId());
        } catch (Resources.NotFoundException e) {

        }

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerItemLayout, 0, 0);

        activityClass = attributes.getString(R.styleable.NavDrawerItemLayout_activityClass);
        clearTaskOnLaunch = attributes.getBoolean(R.styleable.NavDrawerItemLayout_clearTask, true);
        requestCode = attributes.getInt(R.styleable.NavDrawerItemLayout_requestCode, -1);
        validationRequired = attributes.getBoolean(R.styleable.NavDrawerItemLayout_validate, false);
        // Defaults to the inverse of validate: an entry that needs validation starts disabled
        // unless the attribute says otherwise.
        enabled = attributes.getBoolean(R.styleable.NavDrawerItemLayout_enabled, !validationRequired);
        iconResource = attributes.getResourceId(R.styleable.NavDrawerItemLayout_icon, 0);
        titleResource = attributes.getResourceId(R.styleable.NavDrawerItemLayout_title, 0);

        setIcon(iconResource);
        // 0 means no title attribute, so the inflated title text is kept.
        if(titleResource > 0)
            setTitle(titleResource);
        // Recycled only after every attribute has been read.
        attributes.recycle();
    }

    protected void validateUser() {
        // Takes the authenticate manager from the application component and hands it, the activity
        // and this entry to the validation task.
        AuthenticateManager authenticateManager = GenericComponentWrapper.Companion.obtainComponent(activity.getApplication()).getAuthenticateManager();
        NavDrawerValidateUserTask.Companion.validateUser(authenticateManager, activity, this);
    }

    public void handleClick(BaseActivity activity) {
        this.activity = activity;
        if (validationRequired) {
            // Offline, only a toast is shown: no progress indicator and no launch.
            if (NetworksUtility.isConnected()) {
                activity.showProgress(true);
                validateUser();
            } else {
                Toast.makeText(this.activity, R.string.no_network_connection, Toast.LENGTH_LONG).show();
            }
        } else {
            launchActivity();
        }
    }

    protected void showLoginDialog() {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_dialog)
                .setTitle(R.string.login_required_title)
                .setMessage(R.string.login_required_message)
                .setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginBuyActivity.class);
                        // Passes the item id so the login screen knows which entry asked for it.
                        intent.putExtra("extra_nav_drawer_item_id", getItemId());
                        activity.startActivity(intent);
                    }
                })
                .setCancelable(false).show();
    }

    public boolean isItemEnabled() {
        return enabled;
    }

    public boolean isClearTaskOnLaunch() {
        return clearTaskOnLaunch;
    }

    public boolean isValidationRequired() {
        return validationRequired;
    }

    protected void launchActivity() {
        String className = this.activityClass;
        // A null or empty class name, or a null intent from createIntent, means nothing is
        // started.
        if (className != null && className.length() > 0) {
            Intent intent = ActivityUtility.createIntent(activityClass);
            // Task-clearing flags are added only when clearTask is set; the attribute defaults to
            // true.
            if (intent != null && isClearTaskOnLaunch()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            }
            if (intent != null) {
                if (getItemId() != null) {
                    intent.putExtra("extra_nav_drawer_item_id", getItemId());
                }
                activity.startActivityForResult(intent, requestCode);
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setActivityClass(String activityClass) {
        this.activityClass = activityClass;
    }

    public void setIcon(int resource) {
        ImageView icon = findViewById(R.id.nav_drawer_item_icon);
        // A resource id of 0 or less hides the icon.
        icon.setVisibility(resource > 0 ? View.VISIBLE : View.GONE);
        if (resource > 0) {
            icon.setImageResource(resource);
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTitle(Integer titleResource) {
        // Resolves the string through the shared application resources, not through this view's
        // context.
        setTitle(ContextHolder.Companion.getInstance().appResources.getString(titleResource));
    }

    public void setTitle(String title) {
        this.title = title;
        final TextView textView = findViewById(R.id.nav_drawer_item_title);
        textView.setText(title);
    }

    public void setValidate(boolean validate) {
        // Changes only whether clicks are validated; enabled keeps the value it had.
        this.validationRequired = validate;
    }
}
