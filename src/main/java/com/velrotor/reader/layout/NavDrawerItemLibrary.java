/*
 * Library drawer entry that keeps the base launch behaviour and always takes its title from the
 * library string, replacing any XML title.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

/**
 * Nav drawer item to handle library
 *
 */
public class NavDrawerItemLibrary extends NavDrawerItemLayout {
    public NavDrawerItemLibrary(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(ResourcesUtilities.getString(R.string.nav_drawer_library));
    }
}
