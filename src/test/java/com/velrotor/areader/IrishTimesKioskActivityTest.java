/*
 * An end-to-end Robolectric test of a first start: it accepts the consent banner on the splash,
 * opens the screen the splash started, and checks the kiosk's tabs against the issues the app's
 * own kiosk repository returns.
 */
package com.velrotor.areader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.Screens;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ie.irishtimes.reader.R;

@RunWith(RobolectricTestRunner.class)
public class IrishTimesKioskActivityTest {

    @Test
    public void afterConsentTheKioskShowsATabPerNewestIssueWithItsFrontPage() throws Exception {
        OneTrustSplachScreenActivity splash = Robolectric.buildActivity(OneTrustSplachScreenActivity.class).setup().get();
        Screens.settle();
        Screens.withText(splash.getWindow().getDecorView(), "Accept all").performClick();
        Screens.settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeScreenKioskActivity.class.getName(), next.getComponent().getClassName());

        // The started intent is replayed so the kiosk gets the same extras the splash sent; the
        // assignment compiles because WelcomeScreenKioskActivity is a kind of
        // IrishTimesKioskActivity.
        IrishTimesKioskActivity kiosk = Robolectric.buildActivity(WelcomeScreenKioskActivity.class, next).setup().get();
        Screens.settle();

        List<ProvisionalItem> issues = GenericComponentWrapper.Companion.obtainComponent(RuntimeEnvironment.getApplication())
                .provideKioskRepository().getProvisionals(UserConfig.getTitles(), "tomorrow", 10).blockingGet().getProvisionalItems();
        String newest = issues.get(0).getPublicationDate();
        // Counts the leading issues that share the first issue's publication date; with dates A,
        // A, A, B it ends at 3.
        int newestIssues = 0;
        while (newestIssues < issues.size() && issues.get(newestIssues).getPublicationDate().equals(newest)) {
            newestIssues++;
        }
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        PagerAdapter tabs = pager.getAdapter();
        // After the region picker, the newest issue is narrated: its narrated-articles tab follows its own.
        assertEquals("Narrated articles", tabs.getPageTitle(2));
        // Tab 1 is the first newest issue and tab 2 its narrated tab, so the other newest issues
        // sit at tabs 3 to newestIssues + 1 and must carry the same date title; with 3 newest
        // issues, tabs 3 and 4 are compared with tab 1.
        for (int i = 1; i < newestIssues; i++) {
            assertEquals("issue tab " + i + " is titled by the date", tabs.getPageTitle(1), tabs.getPageTitle(i + 2));
        }
        // The tab right after the newest issues belongs to an older date, so its title must
        // differ.
        assertNotEquals(tabs.getPageTitle(1), tabs.getPageTitle(newestIssues + 2));

        // The fragment behind tab 1 is taken from the adapter; its view must hold the front page
        // image.
        Fragment first = ((KioskFragmentPagerAdapter) tabs).getRegisteredFragment(1);
        assertNotNull("the first tab shows its front page on the cover-image card", first.getView().findViewById(R.id.front_page_image));
    }
}
