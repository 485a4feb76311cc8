/*
 * Starts the kiosk activity under Robolectric against the test server held by
 * TestApplication.SERVER. It checks the pager pages (issues, grids, audio, regions), the cards on
 * issue pages, the archive date and year pickers, snackbars shown on return, dialogs, keyboard
 * shortcuts and sign-in paths. setIssueField returns the value it replaced. Each test that changes
 * server data keeps that value and puts it back in finally, because SERVER is static and reused by
 * later tests. launch sets touch mode and settles the activity. page selects a pager position and
 * returns the adapter's registered fragment, and card scrolls an issue page's list to the first
 * card of a type before returning its view, so views are read only after layout has run.
 */
package com.velrotor.reader.ui.kioskcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.squareup.moshi.Moshi;
import com.velrotor.areader.IrishTimesKioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.Screens;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.TestApplication;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import standin.ads.AdInventory;

/** The kiosk screen as the app starts it, against the server stand-in: its pages, cards and pickers. */
@RunWith(RobolectricTestRunner.class)
public class KioskScreenTest {

    @Test
    public void firstCardsStartBelowTheHeader() throws Exception {
        IrishTimesKioskActivity kiosk = start(null);
        View header = kiosk.findViewById(R.id.kiosk_header_container);
        // In window coordinates, like top(), so a view whose top equals this value touches the
        // header but is not under it.
        int headerBottom = top(header) + header.getHeight();

        RecyclerView cards = list(issuePage(kiosk, "irishtimes"));
        // The first item's first child is compared, that is the content inside the first row of
        // the list.
        assertTrue("the first card starts below the header", top(((ViewGroup) cards.getChildAt(0)).getChildAt(0)) >= headerBottom);
        RecyclerView audio = page(kiosk, "Audio").getView().findViewById(R.id.audio_universe_list);
        assertTrue("the first podcast starts below the header", top(audio.getChildAt(0)) >= headerBottom);
        // Both grid pages use the same recycler id, so one check covers each of them.
        for (String grid : Arrays.asList("Archive", "Titles")) {
            RecyclerView issues = page(kiosk, grid).getView().findViewById(R.id.kiosk_recycler_view);
            assertTrue("the first row of " + grid + " starts below the header", top(issues.getChildAt(0)) >= headerBottom);
        }
    }

    @Test
    public void aSectionPageOfTheStripOpensTheReaderThere() throws Exception {
        signIn("subscriber");
        IrishTimesKioskActivity kiosk = start(null);
        Fragment daily = issuePage(kiosk, "irishtimes");
        // For the signed-in user the daily page is expected to show catalog 103.
        assertEquals(103, ((IKioskContentFragment) daily).getProvisionalItem().getCatalog());

        RecyclerView strip = card(daily, KioskContentAdapter.TYPE_FRONT_PAGE_SECTIONS).findViewById(R.id.j4);
        strip.getChildAt(0).performClick();
        Screens.settle();

        Intent reader = started(SpreadActivity.class);
        // getIntExtra falls back to 0, so the value 2 proves the strip passed its own section page
        // and not a default.
        assertEquals("the strip's section page", 2, reader.getIntExtra(SpreadActivity.EXTRA_PAGE, 0));
    }

    @Test
    public void aTitleCardOpensTheGridOfThatTitlesIssues() throws Exception {
        KioskTitleFragment titles = (KioskTitleFragment) page(start(null), "Titles");
        RecyclerView cards = titles.getView().findViewById(R.id.kiosk_recycler_view);
        // Two titles are expected; m1 on the first card is the tap target that should start
        // GridActivity.
        assertEquals(2, titles.provisionals.size());
        cards.getChildAt(0).findViewById(R.id.m1).performClick();

        Intent intent = started(GridActivity.class);
        // The grid is built from the very intent the kiosk started, so it sees the same extras and
        // must list that title's issues with the highest catalog first.
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        Screens.settle();
        KioskGridFragment issues = (KioskGridFragment) grid.getSupportFragmentManager().findFragmentById(R.id.grid_fragment_container);
        assertEquals(Arrays.asList("irishtimes 103", "irishtimes 102", "irishtimes 101"), names(issues.provisionals));
    }

    @Test
    public void aDateJumpToADayWithoutIssueLandsOnTheNextIssueInDateOrder() throws Exception {
        IrishTimesKioskActivity kiosk = start(null);
        KioskGridFragment archive = (KioskGridFragment) page(kiosk, "Archive");
        archive.getView().findViewById(R.id.kiosk_fab).performClick();
        Screens.settle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 7);
        // updateDate takes a zero-based month, so 11 is December. The 7th has no issue, and the
        // message must name the issue of the 10th instead.
        click(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Screens.texts(kiosk.getWindow().getDecorView())
                .contains("There is no issue of 7 December 2026. Showing the issue of 10 December 2026."));
        // Scrolling to both ends loads the rest of the archive, so order and duplicates are
        // checked over all of it.
        scrollThrough(archive);
        assertNewestFirstOnce(archive.provisionals);
        assertEquals("every issue without its own page", 4, archive.provisionals.size());
    }

    @Test
    public void theYearPickListsTheArchiveInDateOrder() throws Exception {
        KioskGridFragment archive = (KioskGridFragment) page(start(null), "Archive");
        archive.showYearPicker();
        Screens.settle();
        // The year picker's default is confirmed unchanged.
        click(DialogInterface.BUTTON_POSITIVE);

        scrollThrough(archive);
        assertNewestFirstOnce(archive.provisionals);
        // Once everything is loaded, the last and oldest entry must be the one dated 2026-11-28.
        assertEquals("2026-11-28", archive.provisionals.get(archive.provisionals.size() - 1).getPublicationDate());
    }

    @Test
    public void aDateJumpThatCannotBeLoadedStopsLoading() throws Exception {
        IrishTimesKioskActivity kiosk = start(null);
        KioskGridFragment archive = (KioskGridFragment) page(kiosk, "Archive");
        // An empty page list for catalog 101 makes the date jump unable to load; the old pages
        // come back in finally.
        Object pages = TestApplication.SERVER.setIssueField("irishtimes", 101, "pages", List.of());
        try {
            archive.getView().findViewById(R.id.kiosk_fab).performClick();
            Screens.settle();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 7);
            click(DialogInterface.BUTTON_POSITIVE);
            // The progress bar must end GONE instead of staying shown after the failure.
            assertEquals(View.GONE, kiosk.findViewById(R.id.progress_bar).getVisibility());
        } finally {
            TestApplication.SERVER.setIssueField("irishtimes", 101, "pages", pages);
        }
    }

    @Test
    public void aGridWhoseIssuesCannotBeLoadedStopsLoading() throws Exception {
        Object pages = TestApplication.SERVER.setIssueField("irishtimes-weekend", 201, "pages", List.of());
        try {
            // The grid is opened directly with extra_titles naming one title, whose issue 201 has
            // no pages.
            Intent titles = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class)
                    .putExtra("extra_titles", new String[]{"irishtimes-weekend"});
            GridActivity grid = Robolectric.buildActivity(GridActivity.class, titles).setup().get();
            Screens.settle();
            assertEquals(View.GONE, grid.findViewById(R.id.kiosk_progress_bar).getVisibility());
        } finally {
            TestApplication.SERVER.setIssueField("irishtimes-weekend", 201, "pages", pages);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTabWhoseTeasersCannotBeLoadedStopsLoading() throws Exception {
        ActivityController<IrishTimesKioskActivity> controller = launch(null);
        // Page 1 is shown first, so its fragment exists before the server data changes.
        page(controller.get(), 1);
        // The replacement article has no title, summary or category; the old list is kept to be
        // restored.
        List<Object> articles = (List<Object>) TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "articles",
                List.of(Map.of("ref", "it203-9", "body", "<p>Late.</p>", "images", List.of())));
        try {
            // pause then resume makes the kiosk load again on return, and the page's content
            // progress must end INVISIBLE.
            controller.pause().resume();
            Screens.settle();
            View progress = page(controller.get(), 1).getView().findViewById(R.id.kiosk_content_progress);
            assertEquals(View.INVISIBLE, progress.getVisibility());
        } finally {
            TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "articles", articles);
        }
    }

    @Test
    public void theRelatedTabListsOnlyRelatedIssues() throws Exception {
        // Budget is a tab title. After loading everything it must hold only catalogs 103 and 101,
        // in that order.
        KioskGridFragment related = (KioskGridFragment) page(start(null), "Budget");
        scrollThrough(related);
        assertEquals(Arrays.asList("irishtimes 103", "irishtimes 101"), names(related.provisionals));
    }

    @Test
    public void anImageOnlyAdFillsTheSlotThatANoFillKeepsHidden() throws Exception {
        Fragment first = page(start(null), 1);
        View slot = card(first, KioskContentAdapter.TYPE_AD).findViewById(R.id.d1);
        // With nothing in the ad inventory the slot stays GONE.
        assertEquals("no fill", View.GONE, slot.getVisibility());

        // Stocks an ad for template k1 whose only asset is an image on the server.
        AdInventory.put(null, "k1", imageOnlyAd(Uri.parse(TestApplication.SERVER.getBaseUrl() + "files/irishtimes/103/cover.png")));
        try {
            RecyclerView cards = list(first);
            // notifyDataSetChanged rebinds the cards, and the slot is looked up again because
            // rebinding may give it a new view.
            cards.getAdapter().notifyDataSetChanged();
            Screens.settle();
            slot = card(first, KioskContentAdapter.TYPE_AD).findViewById(R.id.d1);
            assertEquals(View.VISIBLE, slot.getVisibility());
        } finally {
            // Emptied in finally so later tests start with no fill.
            AdInventory.clear();
        }
    }

    @Test
    public void theFirstTabShowsTheShippedConfigurationsCards() throws Exception {
        Fragment first = page(start(null), 1);
        // Each check names a card the first tab must carry: demo, a video with its title, a web
        // card loading pages/web.html from the server, and an ad slot even without a fill.
        assertNotNull("demo", card(first, KioskContentAdapter.TYPE_DEMO));
        assertTrue(Screens.texts(card(first, KioskContentAdapter.TYPE_VIDEO)).contains("Budget 2027 in three minutes"));
        WebView web = card(first, KioskContentAdapter.TYPE_WEB).findViewById(R.id.web_card_webview);
        assertEquals(TestApplication.SERVER.getBaseUrl() + "pages/web.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull("ad slot", card(first, KioskContentAdapter.TYPE_AD));
    }

    @Test
    public void theGridKioskListsEveryIssueNewestFirst() throws Exception {
        // The grid kiosk id makes the activity host one grid fragment, found by tag, in place of
        // the pager.
        IrishTimesKioskActivity kiosk = start("irishtimes-grid");
        KioskGridFragment grid = (KioskGridFragment) kiosk.getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.KIOSK_FRAGMENT_TAG");
        // It must hold 6 issues, each once and newest first.
        assertEquals(6, grid.provisionals.size());
        assertNewestFirstOnce(grid.provisionals);
    }

    @Test
    public void aNewInstallPicksItsRegionOnceAndItsIssuesShowTheCoverImageCard() throws Exception {
        IrishTimesKioskActivity kiosk = start(null);
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        // On a first start the pager opens at 0, the region picker, while page 1 still shows the
        // weekend customer.
        assertEquals("the region picker opens on the first start", 0, pager.getCurrentItem());
        RecyclerView regions = page(kiosk, 0).getView().findViewById(R.id.L3);
        View header = kiosk.findViewById(R.id.kiosk_header_container);
        assertTrue("the first region starts below the header", top(regions.getChildAt(0)) >= top(header) + header.getHeight());
        assertEquals("irishtimes-weekend", ((IKioskContentFragment) page(kiosk, 1)).getProvisionalItem().getCustomer());
        ((View) Screens.withText(regions, "Daily").getParent()).performClick();
        Screens.settle();

        Fragment daily = page(kiosk, 1);
        // After the pick, page 1 switches to the daily customer and shows a cover-image card with
        // that issue's headline.
        assertEquals("irishtimes", ((IKioskContentFragment) daily).getProvisionalItem().getCustomer());
        View cover = card(daily, KioskContentAdapter.TYPE_COVER_IMAGE);
        assertTrue(Screens.texts(cover).toString(), Screens.texts(cover).contains("Storm passes with little damage"));
        pager = start(null).findViewById(R.id.kiosk_view_pager);
        // A second start opens at 1, so the pick is kept across starts.
        assertEquals("later starts open the issues", 1, pager.getCurrentItem());
    }

    @Test
    public void aPickedRegionHeadsTheRecentRegionsAtOnce() throws Exception {
        IrishTimesKioskActivity kiosk = start(null);
        RecyclerView regions = null;
        // Two regions are picked in a row, with no settling between or after the taps.
        for (String region : Arrays.asList("Daily", "All editions")) {
            regions = page(kiosk, 0).getView().findViewById(R.id.L3);
            ((View) Screens.withText(regions, region).getParent()).performClick();
        }
        // the list's next frame, while the picked region's issues still load
        regions.measure(View.MeasureSpec.makeMeasureSpec(regions.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(regions.getHeight(), View.MeasureSpec.EXACTLY));
        // One manual measure and layout at the current size gives the list's next frame before the
        // picked region's issues arrive. In it, V2 comes first, then both picks with the latest on
        // top, then b.
        regions.layout(regions.getLeft(), regions.getTop(), regions.getRight(), regions.getBottom());
        assertEquals(Arrays.asList("V2", "All editions", "Daily", "b"), Screens.texts(regions).subList(0, 4));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewerContentVersionOnReturnShowsTheUpdateSnackbarThatLoadsTheNewTeasers() throws Exception {
        ActivityController<IrishTimesKioskActivity> controller = launch(null);
        // The first call is only used to read the current articles; the list it returns is the one
        // restored in finally.
        List<Map<String, Object>> articles = (List<Map<String, Object>>) TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "articles", new ArrayList<>());
        List<Object> revised = new ArrayList<>(articles);
        // The first article is copied with a new title, and version 2 is set so the kiosk sees
        // newer content.
        Map<String, Object> first = new HashMap<>(articles.get(0));
        first.put("title", "Gift guide, revised");
        revised.set(0, first);
        TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "articles", revised);
        TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "version", 2);
        try {
            // A full stop and restart is driven, as when the user leaves the app and comes back.
            controller.pause().stop().restart().resume();
            // waitForText polls for up to 15 seconds until the update snackbar shows.
            assertTrue(waitForText(controller.get(), "Updated issues are available"));
            // Load must show the revised title on the cover card of page 1.
            Screens.withText(controller.get().getWindow().getDecorView(), "Load").performClick();
            Screens.settle();
            View cover = card(page(controller.get(), 1), KioskContentAdapter.TYPE_COVER_IMAGE);
            assertTrue(Screens.texts(cover).toString(), Screens.texts(cover).contains("Gift guide, revised"));
        } finally {
            // Version 1 is put back along with the old articles.
            TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "version", 1);
            TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "articles", articles);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newArticlesOnReturnShowTheNewDataSnackbarThatLoadsThem() throws Exception {
        ActivityController<IrishTimesKioskActivity> controller = launch(null);
        // The article list of catalog 101 is copied, and one more article is appended while the
        // kiosk is paused.
        List<Object> articles = (List<Object>) TestApplication.SERVER.setIssueField("irishtimes", 101, "articles", new ArrayList<>());
        List<Object> more = new ArrayList<>(articles);
        more.add(Map.of("ref", "it101-9", "title", "Late result", "summary", "", "body", "<p>Late.</p>", "page", 2,
                "category", "Sport", "images", List.of()));
        TestApplication.SERVER.setIssueField("irishtimes", 101, "articles", more);
        try {
            controller.pause().resume();
            assertTrue(waitForText(controller.get(), "New articles are available"));
            // The adapter shown before Load is kept so it can be compared by identity afterwards.
            ViewPager pager = controller.get().findViewById(R.id.kiosk_view_pager);
            PagerAdapter shown = pager.getAdapter();
            Screens.withText(controller.get().getWindow().getDecorView(), "Load").performClick();
            Screens.settle();
            // assertNotSame compares references, so only a freshly built adapter passes.
            assertNotSame("the kiosk is built anew", shown, pager.getAdapter());
        } finally {
            TestApplication.SERVER.setIssueField("irishtimes", 101, "articles", articles);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTeaserRowBoundAgainShowsNoSummaryOfTheTeaserBefore() throws Exception {
        List<Map<String, Object>> articles = (List<Map<String, Object>>) TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "articles", new ArrayList<>());
        List<Object> culture = new ArrayList<>(articles);
        // Article 2 is moved to Culture with an empty summary.
        Map<String, Object> travel = new HashMap<>(articles.get(2));
        travel.put("category", "Culture");
        travel.put("summary", "");
        culture.set(2, travel);
        TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "articles", culture);
        try {
            RecyclerView teasers = card(page(start(null), 1), KioskContentAdapter.TYPE_CATEGORY).findViewById(R.id.D0);
            // The same holder is bound to item 0 and then item 1 by hand, so a summary left over
            // from item 0 would still be visible.
            RecyclerView.ViewHolder row = teasers.findViewHolderForAdapterPosition(0);
            teasers.getAdapter().bindViewHolder(row, 0);
            teasers.getAdapter().bindViewHolder(row, 1);
            Screens.settle();

            // The summary must be GONE after the second bind.
            assertEquals(View.GONE, row.itemView.findViewById(R.id.teaser_card_summary).getVisibility());
        } finally {
            TestApplication.SERVER.setIssueField("irishtimes-weekend", 203, "articles", articles);
        }
    }

    @Test
    public void aSupplementRowWithoutFrontPageKeepsNothingOfTheRowBefore() throws Exception {
        IrishTimesKioskActivity kiosk = start(null);
        Fragment first = page(kiosk, 1);
        // Built from JSON with only customer, catalog and title, so this item has no front page.
        ProvisionalItem bare = new Moshi.Builder().build().adapter(ProvisionalItem.class)
                .fromJson("{\"customer\":\"irishtimes\",\"catalog\":101,\"titleWithNoDate\":\"Daily\"}");
        AppendixCardViewHolder supplements = (AppendixCardViewHolder) list(first).getChildViewHolder(card(first, KioskContentAdapter.TYPE_SUPPLEMENTS));
        // A fresh helper binds the real issue and the bare one into the existing supplements
        // holder.
        new AppendixCardHelper(kiosk, Arrays.asList(((IKioskContentFragment) first).getProvisionalItem(), bare)).bind(supplements);
        Screens.settle();
        RecyclerView.ViewHolder row = supplements.getRecyclerView().findViewHolderForAdapterPosition(0);
        // Row 0 is rebound to position 1, the bare item, so anything left from the real issue
        // would show.
        supplements.getRecyclerView().getAdapter().bindViewHolder(row, 1);

        // Both its text and its tap must be cleared.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.appendix_text)).getText().toString());
        assertFalse("a tap opens no other issue", row.itemView.findViewById(R.id.front_page_image).hasOnClickListeners());
    }

    @Test
    public void theMKeyAsksBeforeSigningOut() throws Exception {
        UserPreferences user = signIn("subscriber");
        IrishTimesKioskActivity kiosk = start(null);
        // The M key opens a sign-out confirmation, and the negative button must keep the user
        // signed in.
        kiosk.onKeyUp(KeyEvent.KEYCODE_M, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_M));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("subscriber", user.getUsername());

        kiosk.onKeyUp(KeyEvent.KEYCODE_M, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_M));
        // The positive button clears the username on the same UserPreferences instance and clears
        // the logged-in flag.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, user.getUsername());
        assertFalse(User.isLoggedIn());
    }

    @Test
    public void keyboardShortcutsOpenSettingsAndLogin() throws Exception {
        IrishTimesKioskActivity kiosk = start(null);
        // started() consumes the queue of started intents, so each check sees only what came after
        // the previous one.
        kiosk.onKeyUp(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
        started(SettingsActivity.class);
        kiosk.onKeyUp(KeyEvent.KEYCODE_L, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_L));
        started(LoginBuyActivity.class);
    }

    @Test
    public void offlineTheKioskGivesWayToTheLibrary() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network.
        shadowOf(network).setActiveNetworkInfo(null);
        // Built directly without launch, so there is no settle and no touch mode. The library must
        // be started and the kiosk must be finishing.
        IrishTimesKioskActivity kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup().get();
        started(LibraryActivity.class);
        assertTrue(kiosk.isFinishing());
    }

    @Test
    public void theAutoDeleteSuggestionOpensItsSetting() throws Exception {
        // The suggestion flag makes a dialog appear at start, and its positive button must open
        // settings with extra_open_auto_delete set.
        ReaderPreferenceUtilities.putBoolean("auto_delete_suggestion_display_message", true);
        start(null);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(started(SettingsActivity.class).getBooleanExtra("extra_open_auto_delete", false));
    }

    @Test
    public void aPushMessageFromTheNotificationShowsInADialog() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IrishTimesKioskActivity.class)
                .putExtra("com.velrotor.reader.push_notification_title", "Weather")
                .putExtra("com.velrotor.reader.push_notification_message", "Storm warning for tonight");
        Robolectric.buildActivity(IrishTimesKioskActivity.class, push).setup();
        Screens.settle();
        boolean shown = false;
        // Every shown dialog is searched, and one of them must hold both the title and the message
        // of the push.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= Screens.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Weather", "Storm warning for tonight"));
        }
        assertTrue(shown);
    }

    @Test
    public void aSavedSignInSignsTheUserInOnStart() throws Exception {
        // A saved credential is present before start, and the start must sign in with its
        // username.
        Auth.CredentialsApi.save(null, new Credential.Builder("subscriber").setPassword("secret")
                .setAccountType("https://www.reader.example").build());
        try {
            start(null);
            assertTrue(User.isLoggedIn());
            assertEquals("subscriber", GenericComponentWrapper.Companion.obtainComponent(RuntimeEnvironment.getApplication()).getUserPreferences().getUsername());
        } finally {
            // The credentials API object keeps saved credentials in a private saved list, which is
            // cleared by reflection so later tests start with none.
            Field saved = Auth.CredentialsApi.getClass().getDeclaredField("saved");
            saved.setAccessible(true);
            ((List<?>) saved.get(Auth.CredentialsApi)).clear();
        }
    }

    @Test
    public void backFromLoginTheChosenIssueOpens() throws Exception {
        IrishTimesKioskActivity kiosk = start(null);
        ProvisionalItem daily = ((IKioskContentFragment) issuePage(kiosk, "irishtimes")).getProvisionalItem();
        // Asks for page 2 of the daily issue, which must go through the login screen first.
        kiosk.openLoginBuy(daily, 2, null, null);
        Intent login = started(LoginBuyActivity.class);
        signIn("subscriber");
        // The login intent's extras are returned as an OK result, so the kiosk has what it needs
        // to open the reader at page 2.
        shadowOf(kiosk).receiveResult(login, Activity.RESULT_OK, new Intent().putExtras(login.getExtras()));
        Screens.settle();

        Intent reader = started(SpreadActivity.class);
        assertEquals(2, reader.getIntExtra(SpreadActivity.EXTRA_PAGE, 0));
    }

    // ---- helpers

    private static IrishTimesKioskActivity start(String kioskId) throws Exception {
        // Same as launch, returning only the activity.
        return launch(kioskId).get();
    }

    /** Starts the kiosk (null: the first one) as it is touched, and lets it load. */
    private static ActivityController<IrishTimesKioskActivity> launch(String kioskId) throws Exception {
        // A null id keeps whichever kiosk is current.
        if (kioskId != null) {
            UserConfig.setCurrentKiosk(kioskId);
        }
        // Touch mode is set before setup, so the views are created as after a touch, which changes
        // focus handling.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<IrishTimesKioskActivity> kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup();
        Screens.settle();
        return kiosk;
    }

    private static UserPreferences signIn(String username) {
        // Writes the user into the app component's shared UserPreferences, with a fixed password.
        UserPreferences user = GenericComponentWrapper.Companion.obtainComponent(RuntimeEnvironment.getApplication()).getUserPreferences();
        user.setUsername(username);
        user.setPassword("secret");
        User.setLoggedIn(true);
        // Mobile downloads are allowed as part of every sign-in here.
        ReaderPreferenceUtilities.putBoolean("download_on_mobile_network", true);
        return user;
    }

    /** Taps a button of the dialog shown last. */
    private static void click(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Settles so whatever the button starts is visible to the next check.
        Screens.settle();
    }

    private static boolean waitForText(Activity screen, String text) throws Exception {
        // Polls on wall-clock time with a settle each round, because the text may take several
        // rounds to appear. On timeout it returns false, and the caller's assertion fails.
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
            Screens.settle();
            if (Screens.withText(screen.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    private static Fragment page(IrishTimesKioskActivity kiosk, int position) throws Exception {
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        // Moves without smooth scrolling and settles, so the fragment at that position is created
        // before the adapter is asked for it.
        pager.setCurrentItem(position, false);
        Screens.settle();
        return ((KioskFragmentPagerAdapter) pager.getAdapter()).getRegisteredFragment(position);
    }

    private static Fragment page(IrishTimesKioskActivity kiosk, String title) throws Exception {
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // contentEquals compares the CharSequence title by content. The first match wins, and
            // no match throws.
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                return page(kiosk, i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    /** The first issue page of the title. */
    private static Fragment issuePage(IrishTimesKioskActivity kiosk, String customer) throws Exception {
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page is selected in turn, so the pager is left on the match. Pages that are not
            // IKioskContentFragment are skipped.
            Fragment page = page(kiosk, i);
            if (page instanceof IKioskContentFragment && customer.equals(((IKioskContentFragment) page).getProvisionalItem().getCustomer())) {
                return page;
            }
        }
        throw new AssertionError("no issue page of " + customer);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.kiosk_content_recycler);
    }

    /** The shown card of the type on the issue page, scrolled to the top of the list. */
    private static View card(Fragment page, int type) throws Exception {
        RecyclerView cards = list(page);
        // Positions come from the adapter, not the visible children, so cards below the screen are
        // found too.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            if (cards.getAdapter().getItemViewType(i) == type) {
                ((LinearLayoutManager) cards.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                Screens.settle();
                return cards.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no card of type " + type);
    }

    /** Scrolls the grid to its end and back to its top, so it loads what lies beyond both. */
    private static void scrollThrough(KioskGridFragment grid) throws Exception {
        RecyclerView issues = grid.getView().findViewById(R.id.kiosk_recycler_view);
        issues.scrollToPosition(issues.getAdapter().getItemCount() - 1);
        Screens.settle();
        // Settling after each scroll lets any load started at that end finish before the next
        // scroll.
        issues.scrollToPosition(0);
        Screens.settle();
    }

    private static Intent started(Class<? extends Activity> screen) {
        // Pops started intents off the application's queue until one targets the class. Intents
        // passed over are gone for later calls, and intents without a component are skipped.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The y coordinate in the window, so views in different parents can be compared.
        return at[1];
    }

    private static List<String> names(List<ProvisionalItem> issues) {
        List<String> names = new ArrayList<>();
        for (ProvisionalItem issue : issues) {
            // For example, catalog 103 becomes the customer id, a space, then 103.
            names.add(issue.getCustomer() + " " + issue.getCatalog());
        }
        return names;
    }

    private static void assertNewestFirstOnce(List<ProvisionalItem> issues) {
        // The HashSet relies on ProvisionalItem's equals and hashCode to find duplicates.
        assertEquals("each issue once: " + names(issues), issues.size(), new HashSet<>(issues).size());
        for (int i = 1; i < issues.size(); i++) {
            assertTrue("newest first: " + names(issues),
                    issues.get(i - 1).getPublicationDate().compareTo(issues.get(i).getPublicationDate()) >= 0);
        }
    }

    private static NativeCustomTemplateAd imageOnlyAd(Uri image) {
        // Template k1 with one asset named any. Text is always null, getImage gives an image with
        // the given URI and scale 1 only for any and null for any other name, and click,
        // impression and destroy do nothing.
        return new NativeCustomTemplateAd() {
            public String getCustomTemplateId() { return "k1"; }
            public List<String> getAvailableAssetNames() { return Arrays.asList("any"); }
            public CharSequence getText(String assetName) { return null; }
            public NativeAd.Image getImage(String assetName) {
                return !assetName.equals("any") ? null : new NativeAd.Image() {
                    public Drawable getDrawable() { return null; }
                    public Uri getUri() { return image; }
                    public double getScale() { return 1; }
                };
            }
            public void performClick(String assetName) { }
            public void recordImpression() { }
            public void destroy() { }
        };
    }
}
