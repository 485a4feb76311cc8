/*
 * Robolectric tests of the library screen built on Downloads: issues are stored or queued first,
 * the screen is opened once the expected number of cards is laid out, and cards are found by their
 * top story's headline. Several tests park a task waiting on a latch on the download executor or
 * the AsyncTask serial executor, so work queued behind it waits until the latch opens; download
 * state is read back through DownloadManager and DatabaseHelper.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.AbstractCatalogData.PartialContent;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LibraryCardSearchAdapter;
import com.velrotor.reader.ui.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The library: its list, search, delete mode, keep toggle and the downloads it shows and resumes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Headlines of the top stories of catalogs 102 and 103, by which card() finds their cards.
     */
    private static final String TOP_102 = "Winter storm expected along the west coast";
    private static final String TOP_103 = "Storm passes with little damage";

    @Test
    public void listsTheWholeIssuesAndOpensAnIssueAndItsTopStory() throws Exception {
        Downloads.store(102, true);
        Downloads.store(103, true);
        // Catalog 101 is stored with articles only and gets no card: two cards are expected and a
        // headline from it must be absent.
        Downloads.store(101, false);
        LibraryActivity library = open(2);
        List<String> texts = Screens.texts(library.getWindow().getDecorView());
        assertTrue(texts.contains(TOP_102));
        assertFalse(texts.contains("City council approves new cycle lanes"));

        // n1 on a card opens the whole issue in SpreadActivity, while a click on the card itself
        // opens its top story, it103-1, in the article view.
        card(library, TOP_102).findViewById(R.id.n1).performClick();
        Intent reader = Downloads.started();
        assertEquals(SpreadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(102, ((Catalog) reader.getSerializableExtra(SpreadActivity.EXTRA_CATALOG)).getCatalogId());

        card(library, TOP_103).performClick();
        Intent article = Downloads.started();
        assertEquals(DynamicArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("it103-1", article.getStringExtra("extra_article_ref"));
    }

    @Test
    public void searchMatchesEachWordAndPhrase() throws Exception {
        Downloads.store(102, true);
        Downloads.store(103, true);
        LibraryActivity library = open(2);
        SearchView search = library.findViewById(R.id.c4);
        search.setIconified(false);
        Screens.settle();

        // Every plain word and every quoted phrase must match: only 102 is expected for storm plus
        // wind warning, and a phrase no article holds gives the empty-result text.
        search.setQuery("storm \"wind warning\"", false);
        Downloads.waitFor(() -> shown(library, TOP_102));
        assertFalse(shown(library, TOP_103));

        search.setQuery("storm \"east coast\"", false);
        Downloads.waitFor(() -> shown(library, "No articles found."));

        // The short query st shows the search hint instead of results.
        search.setQuery("st", false);
        Downloads.waitFor(() -> shown(library, "Search the downloaded issues"));
    }

    @Test
    public void closingSearchBeforeItsResultsComeShowsTheLibrary() throws Exception {
        Downloads.store(102, true);
        LibraryActivity library = open(1);
        SearchView search = library.findViewById(R.id.c4);
        search.setIconified(false);
        Screens.settle();
        search.setQuery("storm", false);
        // Back is pressed while the results for storm may still be on their way; the library card
        // must return and h2 stay GONE.
        library.onBackPressed();
        Downloads.waitFor(() -> shown(library, TOP_102));
        assertEquals(View.GONE, library.findViewById(R.id.h2).getVisibility());
    }

    @Test
    public void aSearchCardBoundAgainShowsNoTextOfItsFormerArticle() throws Exception {
        Downloads.store(102, true);
        LibraryActivity library = open(1);
        LibraryCardSearchAdapter adapter = new LibraryCardSearchAdapter(DatabaseHelper.getInstance().getArticles(Downloads.catalog(102)), library);
        LibraryCardSearchAdapter.LibrarySearchViewHolder card = adapter.onCreateViewHolder(new FrameLayout(library), 0);
        adapter.onBindViewHolder(card, 1);
        CountDownLatch gate = new CountDownLatch(1);
        // With the serial executor busy, any text load queued for the card waits, so the text read
        // below is what the second bind showed at once.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> await(gate)); // texts of cards scrolled past, still queued
        adapter.onBindViewHolder(card, 0);
        Screens.settle();
        CharSequence text = ((TextView) card.itemView.findViewById(R.id.V1)).getText();
        gate.countDown();
        // An empty V1 shows that the rebind cleared the text of position 1 rather than leaving it
        // for a queued load to replace.
        assertEquals("", text.toString());
    }

    @Test
    public void deletesTheSelectedIssues() throws Exception {
        Downloads.store(102, true);
        Downloads.store(103, true);
        LibraryActivity library = open(2);

        // A long click puts the library into DELETING; the delete button removes that issue and
        // brings the state back to NORMAL.
        card(library, TOP_102).performLongClick();
        assertEquals(LibraryActivity.StateOfLibrary.DELETING, library.getState());
        library.findViewById(R.id.library_delete).performClick();
        Downloads.waitFor(() -> library.getState() == LibraryActivity.StateOfLibrary.NORMAL);
        assertNull(Downloads.catalog(102));
        assertNotNull(DatabaseHelper.getInstance().getCatalog("irishtimes", 103));
        assertFalse(shown(library, TOP_102));
    }

    @Test
    public void aKeptIssueOutlastsAutoDelete() throws Exception {
        // The auto-delete preference starts at 30 and drops to 7 below; only the issue marked kept
        // with T1 must survive the lower value.
        ReaderPreferenceUtilities.putString("auto_delete", "30");
        for (int catalog : new int[] {201, 202}) {
            new DownloadManager().download(Downloads.item("irishtimes-weekend", catalog), true, true);
        }
        LibraryActivity library = open(2);
        card(library, "A walk along the old canal").findViewById(R.id.T1).performClick();
        Downloads.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the click on T1 was handled; the stored issue is now kept.
        assertTrue(DatabaseHelper.getInstance().getCatalog("irishtimes-weekend", 201).isKept());

        // The settings screen is set up before the preference changes; the test then waits for 202
        // to be deleted while kept 201 remains.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        ReaderPreferenceUtilities.putString("auto_delete", "7");
        Downloads.waitFor(() -> DatabaseHelper.getInstance().getCatalog("irishtimes-weekend", 202) == null);
        assertNotNull(DatabaseHelper.getInstance().getCatalog("irishtimes-weekend", 201));
    }

    @Test
    public void aDownloadingIssueShowsItsProgressAndPausesAndResumes() throws Exception {
        Downloads.signIn("subscriber");
        CountDownLatch gate = new CountDownLatch(1);
        // The latch holds the download executor busy, so the download of 103 is queued but cannot
        // finish before the card shows its progress.
        DownloadService.DOWNLOAD_EXECUTOR.execute(() -> await(gate));
        assertTrue(new DownloadManager().downloadItem(Downloads.item("irishtimes", 103), false, true));
        LibraryActivity library = open(1);
        View card = card(library, TOP_103);
        View progress = card.findViewById(R.id.Z1);
        Downloads.waitFor(() -> progress.getVisibility() == View.VISIBLE);

        // r2 pauses the queued download; once it is paused the latch opens and drain lets the
        // queued work end, leaving two pages missing.
        card.findViewById(R.id.r2).performClick();
        Downloads.waitFor(() -> status(103) == DownloadManager.STATUS_PAUSED);
        gate.countDown();
        Downloads.drain();
        assertEquals(2, Downloads.catalog(103).getMissingPages().size());

        // A second click on r2 resumes it; when done the card's progress view must be hidden or
        // absent and the issue fully downloaded.
        card.findViewById(R.id.r2).performClick();
        Downloads.waitFor(() -> status(103) == DownloadManager.STATUS_DONE);
        Downloads.drain();
        View done = card(library, TOP_103).findViewById(R.id.Z1);
        assertTrue(done == null || done.getVisibility() == View.GONE);
        assertTrue(Downloads.catalog(103).isDownloaded());
    }

    @Test
    public void aCardWhoseDownloadEndedShowsTheProgressOfTheNextIssueBoundToIt() throws Exception {
        Downloads.signIn("subscriber");
        CountDownLatch gate = new CountDownLatch(1);
        DownloadService.DOWNLOAD_EXECUTOR.execute(() -> await(gate));
        assertTrue(new DownloadManager().downloadItem(Downloads.item("irishtimes", 102), false, true));
        // 102 is queued then paused and 103 queued, so after the executor runs, 103 has finished
        // while 102 is still paused.
        new DownloadManager().pauseDownload(Downloads.catalog(102));
        assertTrue(new DownloadManager().downloadItem(Downloads.item("irishtimes", 103), false, true));
        LibraryActivity library = open(2);
        RecyclerView list = library.findViewById(R.id.library_list);
        list.setItemAnimator(null); // a changed card is bound again in place
        gate.countDown();
        Downloads.drain();

        RecyclerView.ViewHolder card = list.findContainingViewHolder(card(library, TOP_103));
        RecyclerView.Adapter adapter = list.getAdapter(); // the card recycled for the paused issue
        // Binds the card of 103, whose download ended, to the position of 102; its progress view
        // must show again rather than keep the hidden state left from 103.
        adapter.bindViewHolder(card, list.findContainingViewHolder(card(library, TOP_102)).getAdapterPosition());
        Screens.settle();
        View progress = card.itemView.findViewById(R.id.Z1);
        assertTrue(progress != null && progress.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDownloadThatAFormerProcessLeftResumesWhenTheLibraryOpens() throws Exception {
        // The catalog JSON is read straight from the content API and saved as full with a RUNNING
        // download info, as a process stopped mid-download would leave it.
        String json = CoreComponentWrapper.Companion.getComponent(RuntimeEnvironment.getApplication()).getContentApi()
                .getCatalog("irishtimes", 103).execute().body().string();
        Catalog left = Catalog.fromJson(new JSONObject(json));
        left.setPartialContent(PartialContent.Full);
        DatabaseHelper.getInstance().saveCatalog(left);
        DatabaseHelper.getInstance().saveDownloadInfo(new DownloadInfo("irishtimes", 103, DownloadManager.STATUS_RUNNING));

        // Opening the library must pick up the running download; drain waits for it, after which
        // no page may be missing.
        open(1);
        Downloads.drain();
        assertTrue(Downloads.catalog(103).isDownloaded());
        assertTrue(Downloads.catalog(103).getMissingPages().isEmpty());
    }

    /**
     * Waits until the library list has exactly the given number of child views, which counts
     * laid-out cards rather than adapter items.
     */
    private static LibraryActivity open(int cards) throws InterruptedException {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Downloads.waitFor(() -> {
            RecyclerView list = library.findViewById(R.id.library_list);
            return list != null && list.getChildCount() == cards;
        });
        return library;
    }

    /** The library card whose top story has the headline. */
    private static View card(Activity screen, String headline) {
        View view = Screens.withText(screen.getWindow().getDecorView(), headline);
        // Walks up the parents from the headline text to the view with id f2; the headline must be
        // shown inside such a view, or this fails with an exception.
        while (view.getId() != R.id.f2) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static boolean shown(Activity screen, String text) {
        return Screens.withText(screen.getWindow().getDecorView(), text) != null;
    }


    private static int status(int catalog) {
        DownloadInfo info = new DownloadManager().getDownloadInfo("irishtimes", catalog);
        // No stored download info reads as 0, which matches no status the tests wait for.
        return info == null ? 0 : info.status;
    }

    private static void await(CountDownLatch gate) {
        try {
            gate.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the executor thread can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
