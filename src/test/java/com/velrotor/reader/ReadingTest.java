/*
 * Runs reading flows end to end under Robolectric: issues completed by the reader, page and
 * section overviews that send the reader to a page, and the kiosk's replace prompt. It also covers
 * the background job and worker, and archive search with paging, access checks, stale results, a
 * failing fetch and the date picker, plus sharing. Robolectric records activity starts without
 * performing them, so tests take each started intent and build the next screen from it by hand.
 * Shared static state is put back in finally blocks: the default time zone, a field changed on the
 * test server, and the AsyncTask executor override. The helpers at the end find the kiosk's
 * replace prompt, build reader intents and locate list items by their text.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.job.JobParameters;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.velrotor.areader.IrishTimesKioskActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.AutoDownloadWorker;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.PagesOverviewActivity;
import com.velrotor.reader.ui.SectionsOverviewActivity;
import com.velrotor.reader.ui.kioskcontent.IKioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/** Issues from the kiosk, the archive and the background job, in the reader and shared. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Test
    public void aPartialIssueGetsItsPagesInTheReader() throws Exception {
        // The false argument stores 102 without all of its pages, as the assertion below confirms.
        Downloads.store(102, false);
        assertFalse(Downloads.catalog(102).isDownloaded());

        // Opening the reader on a partial issue fetches the missing pages. After the drain, the
        // list of missing pages is empty and the catalog counts as downloaded.
        Robolectric.buildActivity(SpreadActivity.class, reader(Downloads.catalog(102))).setup();
        Downloads.drain();
        assertTrue(Downloads.catalog(102).getMissingPages().isEmpty());
        assertTrue(Downloads.catalog(102).isDownloaded());
    }

    @Test
    public void theReaderOpensAPageFromItsPagesOverview() throws Exception {
        Downloads.store(102, true);
        ActivityController<SpreadActivity> reader = Robolectric.buildActivity(SpreadActivity.class, reader(Downloads.catalog(102))).setup();

        shadowOf(reader.get()).clickMenuItem(R.id.spread_pages);
        // The menu click only records an intent, so the overview is built from that intent.
        Activity overview = Robolectric.buildActivity(PagesOverviewActivity.class, Downloads.started()).setup().get();
        Downloads.waitFor(() -> Screens.withText(decor(overview), "2") != null);
        // The text view sits inside a list item; itemOf climbs up to that item, which is the view
        // that takes the click.
        itemOf(Screens.withText(decor(overview), "2")).performClick();

        // Delivers the overview's intent to the running reader instead of building a new one; "2 /
        // 3" means page two of three.
        reader.newIntent(Downloads.started());
        assertEquals("2 / 3", ((TextView) reader.get().findViewById(R.id.spread_page_number)).getText().toString());
    }

    @Test
    public void aKeptBookmarkedIssueKeepsBothWhenItsPagesAreFetchedAgain() throws Exception {
        Downloads.store(102, false);
        Catalog stored = Downloads.catalog(102);
        // Kept and a page bookmark at 2 are saved before the reader refetches pages, so the checks
        // below show that the refetch left both in place.
        stored.setKept(true);
        stored.setBookmark(Catalog.Bookmark.Page, 2);
        DatabaseHelper.getInstance().saveCatalog(stored);

        Robolectric.buildActivity(SpreadActivity.class, reader(Downloads.catalog(102))).setup();
        Downloads.drain();
        assertTrue(Downloads.catalog(102).isDownloaded());
        assertTrue(Downloads.catalog(102).isKept());
        assertEquals(2, Downloads.catalog(102).getBookmark(Catalog.Bookmark.Page));
    }

    @Test
    public void theSectionsOverviewOpensAPageInTheRunningReader() throws Exception {
        Downloads.signIn("subscriber");
        Downloads.store(103, true);
        // The reader intent also carries the provisional item for 103.
        Intent intent = reader(Downloads.catalog(103)).putExtra(SpreadActivity.EXTRA_PROVISIONAL, Downloads.item("irishtimes", 103));
        ActivityController<SpreadActivity> reader = Robolectric.buildActivity(SpreadActivity.class, intent).setup();

        shadowOf(reader.get()).clickMenuItem(R.id.spread_sections);
        Activity overview = Robolectric.buildActivity(SectionsOverviewActivity.class, Downloads.started()).setup().get();
        Downloads.waitFor(() -> Screens.withText(decor(overview), "2") != null);
        itemOf(Screens.withText(decor(overview), "2")).performClick();

        Intent opened = Downloads.started();
        // With REORDER_TO_FRONT set, the running reader is brought forward rather than a second
        // one being created; "2 / 2" below means page two of two.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        reader.newIntent(opened);
        assertEquals("2 / 2", ((TextView) reader.get().findViewById(R.id.spread_page_number)).getText().toString());
    }

    @Test
    public void anIssueThatReplacesAStoredOneAsksAndReplacesIt() throws Exception {
        Downloads.signIn("subscriber");
        Downloads.store(102, true);
        AlertDialog prompt = replacePrompt(Robolectric.buildActivity(IrishTimesKioskActivity.class).setup().get());
        // The prompt is recognised by its title.
        assertEquals("k2", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent opened = Downloads.started();
        assertEquals(SpreadActivity.class.getName(), opened.getComponent().getClassName());
        // Accepting opens issue 103 and removes the stored 102 from the database.
        assertEquals(103, ((Catalog) opened.getSerializableExtra(SpreadActivity.EXTRA_CATALOG)).getCatalogId());
        assertNull(Downloads.catalog(102));
    }

    @Test
    public void declinedReplacingOpensTheStoredIssueAndStopsLoading() throws Exception {
        Downloads.signIn("subscriber");
        Downloads.store(102, true);
        Activity kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup().get();
        replacePrompt(kiosk).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Declining opens the stored 102 instead, and the kiosk's progress bar is hidden again.
        assertEquals(102, ((Catalog) Downloads.started().getSerializableExtra(SpreadActivity.EXTRA_CATALOG)).getCatalogId());
        assertEquals(View.GONE, kiosk.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void autoDownloadStoresEachTitlesNewestIssueItMayHave() throws Exception {
        Downloads.signIn("subscriber");
        DownloadJobService job = Robolectric.buildService(DownloadJobService.class).create().get();

        // JobParameters is built with nulls and zeros and a job id of 1; a true result means the
        // job goes on working after onStartJob returns.
        assertTrue(job.onStartJob(new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null)));
        Downloads.drain();
        assertTrue(Downloads.catalog(103).isDownloaded());
        // Issue 103 of irishtimes is stored, while 203 of irishtimes-weekend is not.
        assertNull(DatabaseHelper.getInstance().getCatalog("irishtimes-weekend", 203));
    }

    @Test
    public void theAutoDownloadWorkerEndsWithItsIssueStored() throws Exception {
        Downloads.signIn("subscriber");
        // The worker reads its item and authentication manager from companion fields, so both are
        // set before the worker is built.
        AutoDownloadWorker.Companion.setProvisionalItem(Downloads.item("irishtimes", 103));
        AutoDownloadWorker.Companion.setAuthenticateManager(
                CoreComponentWrapper.Companion.getComponent(RuntimeEnvironment.getApplication()).getAuthenticateManager());
        // Runnable::run as the executor runs the worker's tasks on the calling thread; the other
        // arguments are empty or null.
        AutoDownloadWorker worker = new AutoDownloadWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(),
                Data.EMPTY, Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null));

        // doWork is called directly and returns when it is finished; success must come with 103
        // stored.
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        assertTrue(Downloads.catalog(103).isDownloaded());
    }

    @Test
    public void archiveSearchPagesAndOpensAHitForWhoMayReadIt() throws Exception {
        ReaderPreferenceUtilities.putBoolean("download_on_mobile_network", true);
        Activity archive = Robolectric.buildActivity(ArchiveSearchActivity.class).setup().get();
        SearchView search = archive.findViewById(R.id.A);
        RecyclerView results = archive.findViewById(R.id.p);
        // Passing true submits the query rather than only setting the text.
        search.setQuery("the", true);
        Downloads.waitFor(() -> results.getAdapter() != null && results.getChildCount() > 0);
        // Counts the first page of hits. Scrolling to its last row should load the next page,
        // which the wait sees as a larger count.
        int firstPage = results.getAdapter().getItemCount();
        results.scrollToPosition(firstPage - 1);
        Downloads.waitFor(() -> results.getAdapter().getItemCount() > firstPage);

        search.setQuery("storm", true);
        Downloads.waitFor(() -> Screens.withText(decor(archive), "Storm passes with little damage") != null);
        hit(archive, "Storm passes with little damage").performClick();
        // Before sign-in, the hit leads to LoginBuyActivity.
        assertEquals(LoginBuyActivity.class.getName(), Downloads.started().getComponent().getClassName());

        Downloads.signIn("subscriber");
        hit(archive, "Storm passes with little damage").performClick();
        // Once signed in, the same hit opens the reader. The intent from the third click is read
        // straight from the application's queue and names catalog 103.
        assertEquals(SpreadActivity.class.getName(), Downloads.started().getComponent().getClassName());
        hit(archive, "Storm passes with little damage").performClick();
        Intent direct = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(103, ((Catalog) direct.getSerializableExtra(SpreadActivity.EXTRA_CATALOG)).getCatalogId());
    }

    @Test
    public void aNewQueryDropsThePageStillLoadingForTheLastOne() throws Exception {
        Activity archive = Robolectric.buildActivity(ArchiveSearchActivity.class).setup().get();
        SearchView search = archive.findViewById(R.id.A);
        RecyclerView results = archive.findViewById(R.id.p);
        search.setQuery("the", true);
        Downloads.waitFor(() -> results.getAdapter() != null && results.getChildCount() > 0);
        List<Runnable> pageOfThe = new ArrayList<>();
        // AsyncTasks started from here are only collected in the list, so the next page for the
        // first query stays pending.
        ShadowPausedAsyncTask.overrideExecutor(pageOfThe::add);
        results.scrollToPosition(results.getAdapter().getItemCount() - 1);
        Downloads.waitFor(() -> !pageOfThe.isEmpty());
        // Passing null ends the override, so the storm query runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);

        search.setQuery("storm", true);
        Downloads.waitFor(() -> Screens.withText(decor(archive), "Storm passes with little damage") != null);
        int stormHits = results.getAdapter().getItemCount();
        // The held page for the old query finishes only now. The count must still equal the storm
        // hits, which shows its rows were dropped.
        pageOfThe.forEach(Runnable::run);
        Screens.settle();
        assertEquals(stormHits, results.getAdapter().getItemCount());
    }

    @Test
    public void anArchiveHitWhoseIssueCannotBeFetchedStopsLoading() throws Exception {
        Downloads.signIn("subscriber");
        ReaderPreferenceUtilities.putBoolean("download_on_mobile_network", true);
        ArchiveSearchActivity archive = Robolectric.buildActivity(ArchiveSearchActivity.class).setup().get();
        ProvisionalItem gone = Downloads.item("irishtimes", 103);
        // setIssueField returns the field's earlier value, and giving issue 103 catalog 999 makes
        // its fetch fail. The finally block addresses the issue by 999, the catalog it now has,
        // and restores the old value.
        Object catalog = TestApplication.SERVER.setIssueField("irishtimes", 103, "catalog", 999);
        try {
            // Progress is shown first, so the wait below sees the failure path switch the view to
            // GONE.
            archive.showProgress(true);
            archive.openProvisionalItem(gone, null, 1, null);
            Downloads.waitFor(() -> archive.findViewById(R.id.w).getVisibility() == View.GONE);
        } finally {
            TestApplication.SERVER.setIssueField("irishtimes", 999, "catalog", catalog);
        }
    }

    @Test
    public void aFromDatePickedWestOfCopenhagenShowsThatDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The JVM's default zone is shared by every test, so it is swapped for New York here and
        // put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Activity archive = Robolectric.buildActivity(ArchiveSearchActivity.class).setup().get();
            archive.findViewById(R.id.q).performClick();
            Downloads.waitFor(() -> archive.findViewById(R.id.t).getVisibility() == View.VISIBLE);
            TextView from = archive.findViewById(R.id.m);
            from.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so 11 is December and the text expects month 12,
            // day 10.
            picker.updateDate(2026, 11, 10);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.settle();
            assertEquals("2026-12-10", from.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anArticleIsSharedByEmail() throws Exception {
        Downloads.store(102, true);
        // The extras name the customer, catalog 102, type 1 and the article reference.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicArticleActivity.class)
                .putExtra("extra_customer", "irishtimes").putExtra("extra_catalog_id", 102)
                .putExtra("extra_type", 1).putExtra("extra_article_ref", "it102-1");
        Activity article = Robolectric.buildActivity(DynamicArticleActivity.class, intent).setup().get();
        Downloads.waitFor(() -> Screens.withText(decor(article), "Winter storm expected along the west coast") != null);

        shadowOf(article).clickMenuItem(R.id.action_share);
        Downloads.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Picks the first share option in the dialog's list.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);

        Intent chooser = Downloads.started();
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's subject must
        // contain the article headline.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Winter storm expected along the west coast"));
    }

    /** Picks the Daily edition on the kiosk and taps its front page: the issue that replaces 102 asks first. */
    private static AlertDialog replacePrompt(Activity kiosk) throws Exception {
        // Waits until a view with the text Daily is on screen; the next line clicks that view's
        // parent.
        Downloads.waitFor(() -> Screens.withText(decor(kiosk), "Daily") != null);
        ((View) Screens.withText(decor(kiosk), "Daily").getParent()).performClick();
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        // Waits until pager position 1 holds a kiosk content fragment that has a view, belongs to
        // irishtimes and shows a front page image.
        Downloads.waitFor(() -> {
            Fragment daily = ((KioskFragmentPagerAdapter) pager.getAdapter()).getRegisteredFragment(1);
            return daily instanceof IKioskContentFragment && daily.getView() != null
                    && "irishtimes".equals(((IKioskContentFragment) daily).getProvisionalItem().getCustomer())
                    && daily.getView().findViewById(R.id.front_page_image) != null;
        });

        ((KioskFragmentPagerAdapter) pager.getAdapter()).getRegisteredFragment(1).getView().findViewById(R.id.front_page_image).performClick();
        // The wait ends when the latest alert dialog has the prompt's title.
        Downloads.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "k2".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Explicit reader intent that carries the catalog as a Serializable extra.
     */
    private static Intent reader(Catalog catalog) {
        return new Intent(RuntimeEnvironment.getApplication(), SpreadActivity.class).putExtra(SpreadActivity.EXTRA_CATALOG, catalog);
    }

    /**
     * Root of the window, searched for views by their text.
     */
    private static View decor(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /** The list item (a child of a RecyclerView) that holds the view. */
    private static View itemOf(View view) {
        // Precondition: the view lies inside a RecyclerView, otherwise the climb passes the top of
        // the view tree and the cast fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The archive's result card of the article. */
    private static View hit(Activity archive, String title) {
        // Finds the row that holds the title, then the card view inside it, which takes the click.
        return itemOf(Screens.withText(decor(archive), title)).findViewById(R.id.archive_search_card_view);
    }
}
