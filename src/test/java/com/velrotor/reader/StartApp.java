package com.velrotor.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: launches the manifest's launcher activity under Robolectric from a clean state,
 * against the server stand-in, prints the texts on its screen and writes a picture of it to
 * target/screen.png; then accepts the consent banner and does the same for the screen that opens
 * (target/screen-2.png), with the dialogs shown over it (the welcome page on a new install). Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if the manifest has no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity activity = show(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name), "screen.png");

        View accept = Screens.withText(activity.getWindow().getDecorView(), "Accept all");
        // Without a consent banner there is nothing to accept, and only screens already started
        // are shown.
        if (accept != null) {
            accept.performClick();
            Screens.settle();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when nothing was started, so there is no second picture then.
        if (next != null) {
            show(next, "screen-2.png");
        }
    }

    private static Activity show(Intent intent, String picture) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle();
        View screen = activity.getWindow().getDecorView();
        List<View> layers = new ArrayList<>(List.of(screen));
        // The cast assumes the activity is a FragmentActivity. Each dialog fragment that has a
        // dialog adds its window as a layer.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                layers.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
        System.out.println("== " + type.getName());
        // Sized from the screen's decor view. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View layer : layers) {
            for (String text : Screens.texts(layer)) {
                System.out.println(text);
            }
            printWebPages(layer);
            // Layers are drawn in list order, so the dialogs end up over the screen.
            layer.draw(canvas);
        }
        // Needs the target directory to exist already.
        File file = new File("target", picture);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
        return activity;
    }

    /** The web pages shown under the view (the app's web views): their addresses. */
    private static void printWebPages(View view) {
        // A WebView is itself a ViewGroup, so it is checked first. It is printed even when hidden,
        // as long as its parent is visible.
        if (view instanceof WebView) {
            System.out.println("web page: " + ((WebView) view).getUrl());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWebPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
