/*
 * Takes the CoreComponent that the Robolectric application holds and, before each test, builds a
 * TeaserRepository and a KioskRepository from its content API, resources and database helper. The
 * tests then call the repositories, DownloadManager, AuthenticateManager and DatabaseHelper
 * directly, with no screen involved, and block on their Rx results with blockingGet.
 */
package com.velrotor.reader.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.AuthenticationException;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The core graph that Application builds, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreGraphTest {
    private CoreComponent core;
    private TeaserRepository teasers;
    private KioskRepository kiosk;

    @Before
    public void coreGraph() {
        core = CoreComponentWrapper.Companion.getComponent(RuntimeEnvironment.getApplication());
        // KioskRepository takes the teaser repository as an argument, so teasers must be built
        // first.
        teasers = new TeaserRepository(core.getContentApi(), core.getAppResources(), core.getDatabaseHelper());
        kiosk = new KioskRepository(core.getContentApi(), core.getDatabaseHelper(), teasers, core.getAppResources());
    }

    @Test
    public void theKioskOffersTheNewestIssuesOfTheGivenTitlesFirst() {
        // The request names one customer and a count of 2. Exactly two items must come back, the
        // later publication date first, each for that customer.
        List<ProvisionalItem> items = kiosk.getProvisionals(new String[] {"irishtimes"}, "tomorrow", 2)
                .blockingGet().getProvisionalItems();
        assertEquals(2, items.size());
        assertEquals("2026-12-12", items.get(0).getPublicationDate());
        assertEquals("2026-12-11", items.get(1).getPublicationDate());
        for (ProvisionalItem item : items) {
            assertEquals("irishtimes", item.getCustomer());
        }
    }

    @Test
    public void aDownloadedIssueIsStoredAndFound() {
        ProvisionalItem item = kiosk.getProvisional("irishtimes", 102).blockingGet().getProvisionalItems().get(0);
        // The catalog must be absent beforehand, so the later lookup proves that this download
        // created it.
        assertNull(DatabaseHelper.getInstance().getCatalog("irishtimes", 102));

        // The catalog is checked right after the call, so the test relies on the download having
        // finished once download returns true.
        assertTrue(new DownloadManager().download(item, true, true));

        Catalog catalog = DatabaseHelper.getInstance().getCatalog("irishtimes", 102);
        assertNotNull(catalog);
        assertTrue(catalog.isDownloaded());
        assertTrue(catalog.getPageCount() > 0);
        // Page 1's path must exist in Storage, and no page may be listed as missing.
        assertTrue(Storage.getInstance().exists(catalog.getPagePath(1)));
        assertTrue(catalog.getMissingPages().isEmpty());
        // A fresh DownloadManager must report STATUS_DONE, so the status is read from state that
        // outlives the instance that downloaded.
        assertEquals(DownloadManager.STATUS_DONE, new DownloadManager().getDownloadInfo("irishtimes", 102).getStatusCode());
    }

    @Test
    public void onlyAnEntitledUserIsLetIn() throws Exception {
        AuthenticateManager manager = core.getAuthenticateManager();
        UserPreferences user = core.getUserPreferences();
        // "reader" with this password is refused with AuthenticationException. "subscriber" with
        // the same password succeeds and leaves user id "u1" in the preferences.
        user.setUsername("reader");
        user.setPassword("secret");
        assertThrows(AuthenticationException.class, () -> manager.authenticate("irishtimes", 102));

        user.setUsername("subscriber");
        manager.authenticate("irishtimes", 102);
        assertEquals("u1", user.getUserId());
    }

    @Test
    public void anIssueHasItsOwnTeasers() {
        // The catalog id is passed as the string "102", yet each teaser must hold the number 102.
        // Requiring a non-empty list keeps the loop from passing vacuously.
        List<Teaser> found = teasers.getTeasers("irishtimes", "102").blockingGet();
        assertFalse(found.isEmpty());
        for (Teaser teaser : found) {
            assertEquals(102, teaser.getCatalogId());
        }
    }
}
