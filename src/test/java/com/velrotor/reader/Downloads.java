package com.velrotor.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.base.preferences.UserPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Issues as the tests get them: from the server stand-in, stored by the app's DownloadManager. */
final class Downloads {
    private Downloads() {
    }

    /**
     * Writes the credentials into the app's UserPreferences. The password is always "secret".
     */
    static void signIn(String username) {
        UserPreferences user = CoreComponentWrapper.Companion.getComponent(RuntimeEnvironment.getApplication()).getUserPreferences();
        user.setUsername(username);
        user.setPassword("secret");
    }

    /**
     * Takes the first provisional item, fetched synchronously. An empty list throws
     * IndexOutOfBoundsException.
     */
    static ProvisionalItem item(String customer, int catalog) {
        return CoreComponentWrapper.Companion.getComponent(RuntimeEnvironment.getApplication()).getContentApi()
                .getProvisional(customer, catalog).blockingGet().getProvisionalItems().get(0);
    }

    /** Stores the issue of the daily title: whole, or its articles only. */
    static void store(int catalog, boolean whole) {
        // The download must report success, or the test fails here.
        assertTrue(new DownloadManager().download(item("irishtimes", catalog), true, whole));
    }

    static Catalog catalog(int catalog) {
        return DatabaseHelper.getInstance().getCatalog("irishtimes", catalog);
    }

    /** The next screen the app started (waits for it). */
    static Intent started() throws InterruptedException {
        // Peeking does not consume the intent. getNextStartedActivity then removes it, so a later
        // call waits for a newer one.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the downloads queued so far have run, and the screens have taken their news. */
    static void drain() throws InterruptedException {
        // A marker task is queued behind the downloads already on DOWNLOAD_EXECUTOR. This proves
        // they have run only if the executor runs its tasks one at a time, in order.
        CountDownLatch done = new CountDownLatch(1);
        DownloadService.DOWNLOAD_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        Screens.settle();
    }

    /** Lets the app work until the condition holds (30 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock, 30 000 ms ahead. The condition is checked once more
        // afterwards, so a timeout fails as an assertion.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Screens.settle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
