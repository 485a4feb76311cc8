package com.velrotor.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Reads a screen as a person sees it: the shown views and their texts. */
public final class Screens {
    private Screens() {
    }

    /**
     * Lets the app finish what it started: work on background threads (server calls) and what they post
     * to the main thread, until the main thread has had nothing to do for a while (10 s at most).
     */
    public static void settle() throws InterruptedException {
        // Never throws on timeout. After 10 s it returns whether or not the app is idle.
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Ten idle checks in a row, 50 ms apart, end the wait. Any busy check resets the count
            // to 0.
            quiet = main.isIdle() ? quiet + 1 : 0;
            main.idle();
        }
    }

    /** The texts of the shown text views under root, in drawing order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shownTextViews(root, new ArrayList<>())) {
            // Empty texts are left out.
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The shown text view under root whose text is the given one, or null. */
    public static TextView withText(View root, String text) {
        for (TextView view : shownTextViews(root, new ArrayList<>())) {
            // contentEquals also matches styled text such as spans. The first match is returned in
            // depth-first child order.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    private static List<TextView> shownTextViews(View view, List<TextView> found) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                shownTextViews(group.getChildAt(i), found);
            }
        }
        return found;
    }

    /** The toolbar's navigation button (drawer, back or close) that a person taps, or null. */
    public static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Returns the first ImageButton among the toolbar's direct children.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }
}
