/*
 * Fills a screen's navigation drawer with the standard items and wires them up. setup inflates the
 * item layout into the drawer's container, then wire walks the drawer's view tree depth-first.
 * Each NavDrawerItemLayout it meets is configured by configure, using volatile resources or the
 * app's core component. Each item also gets a click listener that first closes the drawer and then
 * lets the item handle the tap. Groups that are not items are searched through; other views are
 * left as they are.
 */
package com.velrotor.reader.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.areader.NavDrawerItemOnetrust;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.utils.VolatileResources;

/**
 * The navigation drawer's items (layout nav_drawer_items): puts them into the drawer a screen hosts,
 * gives the items what their layout attributes can't (URLs, the partner app, the audio graph), and
 * hands a tapped item the screen.
 */
public final class NavDrawerItems {
    /**
     * Only static helpers; there are no instances.
     */
    private NavDrawerItems() {
    }

    /** Fills the drawer's R.id.navigation_drawer_items when it is empty and wires every item in the drawer. */
    public static void setup(BaseActivity activity, View drawer) {
        // A screen without a drawer gets nothing inflated or wired.
        if (drawer == null) {
            return;
        }
        ViewGroup container = drawer.findViewById(R.id.navigation_drawer_items);
        // Items are inflated only into an empty container, so a second setup on the same drawer
        // does not add them twice. Wiring still runs again and replaces each item's click
        // listener.
        if (container != null && container.getChildCount() == 0) {
            LayoutInflater.from(activity).inflate(R.layout.nav_drawer_items, container, true);
        }
        wire(activity, drawer);
    }

    private static void wire(final BaseActivity activity, View view) {
        // The search stops at an item, so an item nested inside another item is not wired.
        if (view instanceof NavDrawerItemLayout) {
            final NavDrawerItemLayout item = (NavDrawerItemLayout) view;
            configure(activity, item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer closes first; the item then acts on the tap with the activity.
                    activity.closeNavigationDrawer();
                    item.handleClick(activity);
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                wire(activity, group.getChildAt(i));
            }
        }
    }

    private static void configure(BaseActivity activity, NavDrawerItemLayout item) {
        VolatileResources resources = Application.getVolatileResources();
        int id = item.getId();
        // The two web ids are checked before any class, and the first match wins. The casts need
        // views with these ids to be NavDrawerItemWeb.
        if (id == R.id.nav_drawer_item_web) {
            ((NavDrawerItemWeb) item).setUrl(resources.getString(R.string.nav_drawer_web_url));
            ((NavDrawerItemWeb) item).setUseInternalBrowser(resources.getBoolean(R.bool.nav_drawer_web_internal));
        } else if (id == R.id.nav_drawer_item_web_link) {
            ((NavDrawerItemWeb) item).setUrl(resources.getString(R.string.nav_drawer_web_link_url));
            ((NavDrawerItemWeb) item).setUseInternalBrowser(resources.getBoolean(R.bool.nav_drawer_web_link_internal));
        } else if (item instanceof NavDrawerItemHelp || item instanceof NavDrawerItemInfo) {
            ((NavDrawerItemWeb) item).setUseInternalBrowser(true);
        } else if (item instanceof NavDrawerItemOnetrust) {
            // The privacy item's title is set from code here, whatever its layout gives it.
            item.setTitle(R.string.nav_drawer_privacy_centre);
        } else if (item instanceof NavDrawerItemAppLink) {
            ((NavDrawerItemAppLink) item).setApplicationId(resources.getString(R.string.nav_drawer_partner_app_id));
        } else if (item instanceof NavDrawerItemAudioUniverse) {
            // The audio item gets its podcast data helper and navigator from the core component of
            // the activity's application.
            CoreComponent core = CoreComponentWrapper.Companion.getComponent(activity.getApplication());
            ((NavDrawerItemAudioUniverse) item).setPodcastDao(core.getPodcastDaoHelper());
            ((NavDrawerItemAudioUniverse) item).setNavigator(core.getNavigator());
        }
    }
}
