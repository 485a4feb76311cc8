/*
 * Sets up a signed-in user who may download on a mobile network, builds BookmarksActivity and
 * opens the first provisional item of catalog 102. It then expects the reader to be started and
 * the catalog to be in the database.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.BookmarksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening an issue that is not stored: the entitled user's issue is downloaded and the reader opens. */
@RunWith(RobolectricTestRunner.class)
public class OpenOrStartDownloadTaskTest {

    @Test
    public void anEntitledIssueIsDownloadedAndOpensInTheReader() throws Exception {
        UserPreferences user = GenericComponentWrapper.Companion.obtainComponent(RuntimeEnvironment.getApplication()).getUserPreferences();
        user.setUsername("subscriber");
        user.setPassword("secret");
        ReaderPreferenceUtilities.putBoolean("download_on_mobile_network", true);
        BaseActivity screen = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        // blockingGet waits for the repository's single result; get(0) throws if the item list is
        // empty.
        ProvisionalItem item = screen.provisionalRepository.getProvisional("irishtimes", 102).blockingGet().getProvisionalItems().get(0);

        screen.openItem(item, null, false, 1);

        Intent reader = Downloads.started();
        assertEquals(SpreadActivity.class.getName(), reader.getComponent().getClassName());
        // A non-null catalog shows that the issue was stored.
        assertTrue(DatabaseHelper.getInstance().getCatalog("irishtimes", 102) != null);
    }
}
