/*
 * Checks the feed list and the article reader against the test server. Each test starts from
 * openList, which builds RssActivity and waits until background loading and the UI updates it
 * posts are done. The first test reads the tab titles from the pager's adapter and lays out the
 * first card by hand to measure its image. The second test waits until the list has written the
 * feed to Storage, cuts the network, and opens the reader from a card click. It then checks the
 * HTML given to the WebView, the text zoom and the intent that shares the article.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssContentFragment;
import com.velrotor.reader.ui.RssDetailActivity;
import com.velrotor.reader.ui.RssFragmentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssActivityTest {

    /**
     * Returns the view with id b4 only after settle, so the adapter already holds the fragments
     * that firstCard asks for.
     */
    private static ViewPager openList() throws Exception {
        RssActivity list = Robolectric.buildActivity(RssActivity.class).setup().get();
        Screens.settle();
        return list.findViewById(R.id.b4);
    }

    /** The tab's first card, laid out as on a screen 600 wide. */
    private static View firstCard(ViewPager tabs, int tab) {
        // The fragment is reached through the adapter's registered fragments, so tab must be a
        // page the pager has already created.
        RecyclerView cards = ((RssContentFragment) ((RssFragmentAdapter) tabs.getAdapter()).getRegisteredFragment(tab)).getRecyclerView();
        // The width is exact at 600 and the height spec is 0, which puts no limit on the height.
        // The RecyclerView then binds its first rows at a known width.
        cards.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        // With 2000 in height, at least the first card fits. Since nothing has scrolled, child 0
        // is the item at adapter position 0.
        cards.layout(0, 0, 600, 2000);
        return cards.getChildAt(0);
    }

    @Test
    public void theFeedIsListedInATabPerCategoryWithCardsSizedByTheirImages() throws Exception {
        ViewPager tabs = openList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            titles.add(tabs.getAdapter().getPageTitle(i).toString());
        }
        // The order of the list is the adapter's page order, so a change in that order fails the
        // test even if every title is still there.
        assertEquals(Arrays.asList("Culture", "Life", "Travel", "News", "Business", "Sport"), titles);

        View card = firstCard(tabs, 0);
        // texts skips hidden and empty views, so index 0 is the first text a person sees on the
        // card.
        assertEquals("Gift guide: books for every reader",
                Screens.texts(card).get(0));
        ImageView image = card.findViewById(R.id.rss_card_image);
        // The image is measured again at width 600 with no height limit. The 600x400 image keeps
        // its ratio, so the height is 400 × 600 / 600 = 400.
        image.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        assertEquals("the feed's 600x400 image", 400, image.getMeasuredHeight());
    }

    @Test
    public void offlineTheReaderShowsTheStoredArticleChangesTextZoomAndSharesTheArticlesLink() throws Exception {
        // The login goes into the app's own preferences, taken from its component, before any
        // screen opens.
        UserPreferences user = GenericComponentWrapper.Companion.obtainComponent(RuntimeEnvironment.getApplication()).getUserPreferences();
        user.setUsername("subscriber");
        user.setPassword("secret");
        // The feed is parsed straight from the server so the test knows which file names the list
        // should store.
        List<FullRSS> feed = FullRSS.fetchFeed().parse();
        openList();
        // Storing runs in the background. This loop polls up to 20 settle rounds until the last
        // item's file exists. If the file never shows up, the loop just ends and the image check
        // below fails.
        for (int i = 0; i < 20 && !Storage.getInstance().exists(feed.get(feed.size() - 1).getFileName()); i++) {
            Screens.settle(); // till the list has stored the feed
        }
        FullRSS first = feed.get(0);
        assertTrue(Storage.getInstance().exists(first.getImageFileName(first.getImageUrl())));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the reader cannot fetch anything, so it has to build the
        // page from what the list stored.
        shadowOf(network).setActiveNetworkInfo(null);
        // A second list is opened so the card that is clicked comes from a screen started after
        // the feed was stored.
        firstCard(openList(), 0).findViewById(R.id.rss_card_container).performClick();
        Screens.settle();
        // Robolectric only records the started intent. The test then builds RssDetailActivity from
        // that intent itself.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RssDetailActivity detail = Robolectric.buildActivity(RssDetailActivity.class, reader).setup().get();
        Screens.settle();
        WebView page = detail.findViewById(R.id.rss_web_view);
        // This is the HTML the reader passed to loadDataWithBaseURL, not a page fetched from a
        // URL.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Gift guide: books for every reader</h1><p>Maeve Quinn</p>"));
        assertFalse("no images offline", html.contains("<img"));

        // One tap on the forward button leaves the page's text zoom at 110.
        detail.findViewById(R.id.seek_forward_button).performClick();
        assertEquals(110, page.getSettings().getTextZoom());

        // A mail activity is registered with an ACTION_SEND filter for text/plain in the default
        // category. The send intent can then resolve to it, and the test can tell which component
        // was started.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addDataType("text/plain");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(mail, text);
        // The click opens a dialog. Clicking item 0 of its list starts the send.
        detail.findViewById(R.id.play_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(mail, shared.getComponent());
        // The shared text is the title, a newline, and the server's base URL followed by the
        // article's path.
        assertEquals(first.getTitle() + "\n" + TestApplication.SERVER.getBaseUrl() + "articles/irishtimes-weekend/203/itw203-1.html",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
