/*
 * Calls app and library helpers directly: deep-link paths parsed into maps that name what to open,
 * Moshi's rawType, and RxLifecycle tying a stream to the lifecycle of a BookmarksActivity.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.TypeExtensionsKtKt;
import com.squareup.moshi.Types;
import com.trello.rxlifecycle3.kotlin.RxLifecycleExtensionsKtKt;
import com.velrotor.reader.parsers.DeepLinkParserKt;
import com.velrotor.reader.ui.BookmarksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

/** The public calls the app offers to outside code: deep links, Moshi's rawType, RxLifecycle's bindToLifecycle. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void deepLinksNameWhatToOpen() {
        // A publication path gives the argument open with the catalog and page, and the title
        // value joins customer and edition with a slash.
        assertEquals(Map.of("argument", "open", "customer", "irishtimes", "title", "irishtimes/daily", "catalog", "102", "page", "4"),
                DeepLinkParserKt.parseDeepLink("/titles/irishtimes/daily/publications/102/pages/4"));
        assertEquals(Map.of("argument", "open", "customer", "irishtimes", "title", "irishtimes/daily", "date", "2026-12-11", "article", "it102-1"),
                DeepLinkParserKt.parseDeepLink("/titles/irishtimes/daily/dates/2026-12-11/articles/it102-1"));
        assertEquals(Map.of("argument", "show", "customer", "irishtimes", "title", "irishtimes/daily"),
                DeepLinkParserKt.parseDeepLink("/titles/irishtimes/daily"));
        // The goto target arrives percent-encoded and comes back decoded, so %3A becomes a colon
        // and %2F a slash.
        assertEquals(Map.of("argument", "control", "goto", "https://example.org/a?b=1"),
                DeepLinkParserKt.parseDeepLink("/control/goto/https%3A%2F%2Fexample.org%2Fa%3Fb%3D1"));
        // Paths with no parameters give only the argument, and an unknown path gives an empty map.
        assertEquals(Map.of("argument", "open"), DeepLinkParserKt.parseDeepLink("/latest"));
        assertEquals(Map.of("argument", "search"), DeepLinkParserKt.parseDeepLink("/search"));
        assertEquals(Map.of(), DeepLinkParserKt.parseDeepLink("/elsewhere"));
    }

    @Test
    public void rawTypeIsTheClassOfAParameterizedType() {
        // A parameterized List<String> reduces to List, and a plain class is its own raw type.
        assertEquals(List.class, TypeExtensionsKtKt.rawType(Types.newParameterizedType(List.class, String.class)));
        assertEquals(String.class, TypeExtensionsKtKt.rawType(String.class));
    }

    @Test
    public void aStreamBoundToAScreenEndsWhenTheScreenLeavesTheFront() {
        ActivityController<BookmarksActivity> screen = Robolectric.buildActivity(BookmarksActivity.class).setup();
        PublishSubject<String> news = PublishSubject.create();
        // test() subscribes a TestObserver to the bound stream and records whatever reaches it.
        TestObserver<String> seen = RxLifecycleExtensionsKtKt.bindToLifecycle(news, screen.get()).test();
        news.onNext("shown");
        // Pausing ends the bound stream, so the later value is dropped and the observer sees
        // completion.
        screen.pause();
        news.onNext("not shown");

        seen.assertValues("shown").assertComplete();
    }
}
