/*
 * Robolectric tests of the bookmarks screen: one binds a row twice to check that a missing
 * subtitle hides its view, the other opens a free issue, bookmarks two articles from the article
 * view and walks through remove, undo and leaving the screen.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.ui.BookmarkCardHelper;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.BookmarksContentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Articles bookmarked in the article view are listed; a removal can be undone until the screen is left. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    /**
     * Opens the article view for the given reference in catalog 101 and taps its bookmark action.
     */
    private static void bookmark(String ref) throws Exception {
        Intent intent = new Intent().putExtra("extra_customer", "irishtimes").putExtra("extra_catalog_id", 101)
                .putExtra("extra_type", 1).putExtra("extra_article_ref", ref);
        DynamicArticleActivity article = Robolectric.buildActivity(DynamicArticleActivity.class, intent).setup().get();
        Screens.settle();
        shadowOf(article).clickMenuItem(R.id.action_bookmark);
    }

    private static RecyclerView list(BookmarksActivity screen) throws Exception {
        Screens.settle();
        RecyclerView list = screen.findViewById(R.id.bookmarks_recycler_view);
        // Measuring and laying out with fixed bounds makes the RecyclerView create its rows, which
        // getChildAt needs; measure(0, 0) passes UNSPECIFIED specs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void aRowBoundAgainToAnArticleWithoutSubtitleShowsNone() throws Exception {
        Downloads.store(101, true);
        Catalog issue = Downloads.catalog(101);
        Article first = DatabaseHelper.getInstance().getArticles(issue).get(0);
        // A copy of the same article with an empty summary, so the second bind must clear what the
        // first one showed.
        Article plain = Article.fromJson(first.toJson().put("summary", ""), issue);
        BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        BookmarksContentAdapter.ViewHolder row = new BookmarksContentAdapter.ViewHolder(
                LayoutInflater.from(screen).inflate(R.layout.bookmarks_item, null));
        BookmarkCardHelper cards = new BookmarkCardHelper();
        // Binding the article with a summary first and the plain one second into the same row
        // mirrors a recycled row; the subtitle must end GONE.
        cards.bind(first, row);
        cards.bind(plain, row);
        Screens.settle();
        assertEquals(View.GONE, row.subtitle.getVisibility());
    }

    @Test
    public void aRemovedBookmarkComesBackWithUndoAndGoesWhenTheScreenIsLeft() throws Exception {
        ReaderPreferenceUtilities.putBoolean("download_on_mobile_network", true);
        BookmarksActivity start = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        ProvisionalItem free = start.provisionalRepository.getProvisional("irishtimes", 101).blockingGet().getProvisionalItems().get(0);
        start.openItem(free, null, false, 1);
        // Opening the item starts a download and then the reader; the loop settles for at most 20
        // rounds until some activity was started.
        for (int i = 0; i < 20 && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null; i++) {
            Screens.settle(); // till the downloaded issue opens in the reader
        }
        bookmark("it101-1");
        // Two bookmarks are added in order; the list below is expected to start with the newest
        // one.
        bookmark("it101-3");

        ActivityController<BookmarksActivity> controller = Robolectric.buildActivity(BookmarksActivity.class).setup();
        BookmarksActivity screen = controller.get();
        RecyclerView list = list(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView newest = list.getChildAt(0).findViewById(R.id.bookmark_title);
        assertEquals("Late goal earns a draw for the county side", newest.getText().toString());

        // Removing the top row drops the count to one and shows how many were removed; undo brings
        // it back while the screen is still open.
        list.getChildAt(0).findViewById(R.id.bookmark_remove).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1 bookmark removed", ((TextView) screen.findViewById(R.id.bookmarks_count_text)).getText().toString());
        screen.findViewById(R.id.undo_button).performClick();
        assertEquals(2, list(screen).getAdapter().getItemCount());

        // Removing again and then pausing and stopping the screen makes the removal last, so a new
        // bookmarks screen lists only one.
        list.getChildAt(0).findViewById(R.id.bookmark_remove).performClick();
        controller.pause().stop();
        assertEquals(1, list(Robolectric.buildActivity(BookmarksActivity.class).setup().get()).getAdapter().getItemCount());
    }
}
