/*
 * Web drawer entry whose page title follows each setTitle call and whose URL setter ignores null
 * or empty values, keeping the previous URL.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class NavDrawerItemWebLink extends NavDrawerItemWeb {

    public NavDrawerItemWebLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);

        webTitle = title;
    }

    @Override
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
    }
}
