/*
 * Drives the login/buy screen that the kiosk starts for a signed-out user opening a paid issue,
 * and follows its result back to the kiosk. Each test starts from startKiosk. open fetches an
 * issue from the kiosk's repository, lets the kiosk open it, and returns the next activity the app
 * started. enter and login fill fields, tap a button, wait until that button is enabled again, and
 * return the visible error text or null. backToKiosk hands the screen's result to the kiosk and
 * expects the reader, SpreadActivity, to start.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.velrotor.areader.IrishTimesKioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.Screens;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.UserConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Sign-in, subscription number, voucher and buy on the login/buy screen, opened from the kiosk for a paid issue. */
@RunWith(RobolectricTestRunner.class)
public class LoginBuyActivityTest {
    /**
     * One test replaces the kiosk with a newly built one, and open and backToKiosk use whichever
     * kiosk is current.
     */
    private IrishTimesKioskActivity kiosk;

    @Before
    public void startKiosk() throws Exception {
        ReaderPreferenceUtilities.putBoolean("download_on_mobile_network", true);
        kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup().get();
        Screens.settle();
    }

    @After
    public void dropKioskFlag() {
        // Removing the flag that one test puts into the kiosk config lets later tests start from
        // the resource default that hides the subscription field.
        kioskConfig().remove("supports_subscription_number");
    }

    private static JSONObject kioskConfig() {
        // The config entry is picked by the customer that UserConfig currently holds.
        return AppConfig.getInstance().getKiosks().getKiosk(UserConfig.getCustomer());
    }

    /** The kiosk opens the issue; signed out, the login/buy screen opens for it. */
    private Intent open(String customer, int catalog) throws Exception {
        // The first item from the kiosk's own provisional repository is the issue that openItem
        // opens.
        ProvisionalItem item = kiosk.provisionalRepository.getProvisional(customer, catalog).blockingGet().getProvisionalItems().get(0);
        kiosk.openItem(item, null, false, 1);
        // started consumes the recorded start, so each open returns the screen that this
        // particular opening produced.
        return started();
    }

    /** Lets the app work until the condition holds: the server's answers can take a while. */
    private static void await(BooleanSupplier done) throws Exception {
        Screens.settle();
        // This makes at most 21 settle rounds, one before the loop and up to 20 in it, and stops
        // once done holds. If it never holds, await simply returns, and the caller's assertion
        // reports the failure.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            Screens.settle();
        }
    }

    /** The next screen the app started. */
    private static Intent started() throws Exception {
        // peek checks for a start without consuming it, while getNext removes it, so the following
        // call sees the next start.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String enter(Activity screen, int field, String text, int button, int error) throws Exception {
        ((TextView) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        // await stops once the button reports enabled, or after its limit, and only then is the
        // error view read.
        await(() -> screen.findViewById(button).isEnabled());
        TextView message = screen.findViewById(error);
        // The error text counts only while its view is VISIBLE. null means no error was shown,
        // which the tests take as acceptance.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    private static String login(Activity screen, String username, String password) throws Exception {
        ((TextView) screen.findViewById(R.id.login_username)).setText(username);
        // The username is set directly, and the password goes through enter together with the
        // login button and error view.
        return enter(screen, R.id.login_password, password, R.id.login_button, R.id.login_error);
    }

    /** The login/buy screen went back to the kiosk with its result: the kiosk opens the issue in the reader. */
    private void backToKiosk(Intent login, LoginBuyActivity screen) throws Exception {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // receiveResult matches the result to the pending request by intent, so the same login
        // intent that started the screen must be passed here.
        shadowOf(kiosk).receiveResult(login, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(SpreadActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyWrongAndUnentitledThenTheKioskOpensTheIssue() throws Exception {
        Intent login = open("irishtimes", 102);
        assertEquals(LoginBuyActivity.class.getName(), login.getComponent().getClassName());
        LoginBuyActivity screen = Robolectric.buildActivity(LoginBuyActivity.class, login).setup().get();

        // Empty fields give the local missing-credentials string. A wrong password and an
        // unentitled user give the server's texts, and the screen stays open until the right pair
        // returns null.
        assertEquals(screen.getString(R.string.login_missing_credentials), login(screen, "", ""));
        assertEquals("wrong user name or password", login(screen, "subscriber", "wrong"));
        assertEquals("no entitlement", login(screen, "reader", "secret"));
        assertFalse(screen.isFinishing());
        assertNull(login(screen, "subscriber", "secret"));
        backToKiosk(login, screen);
    }

    @Test
    public void aSubscriptionNumberIsKeptSignsInAndOpensIssuesLater() throws Exception {
        Intent login = open("irishtimes", 102);
        LoginBuyActivity screen = Robolectric.buildActivity(LoginBuyActivity.class, login).setup().get();
        // Without the flag the field is GONE. After the flag is put in, a new screen is built from
        // the same intent so the flag is read during setup.
        assertEquals("the resource default hides the field", View.GONE, screen.findViewById(R.id.login_buy_subscription).getVisibility());

        kioskConfig().put("supports_subscription_number", true);
        screen = Robolectric.buildActivity(LoginBuyActivity.class, login).setup().get();
        assertEquals("unknown subscription number",
                enter(screen, R.id.subscription_number, "99999", R.id.subscription_button, R.id.subscription_error));
        // "99999" is refused as unknown, while "40017" is accepted and signs the user in, as
        // User.isLoggedIn confirms below.
        assertNull(enter(screen, R.id.subscription_number, "40017", R.id.subscription_button, R.id.subscription_error));
        backToKiosk(login, screen);
        assertTrue(User.isLoggedIn());

        // With the user signed in, a newly built kiosk must open another issue straight in
        // SpreadActivity, with no login screen.
        kiosk = Robolectric.buildActivity(IrishTimesKioskActivity.class).setup().get();
        Screens.settle();
        assertEquals(SpreadActivity.class.getName(), open("irishtimes", 103).getComponent().getClassName());
    }

    @Test
    public void aVoucherIsRefusedOrAcceptedAndKept() throws Exception {
        Intent login = open("irishtimes-weekend", 202);
        LoginBuyActivity screen = Robolectric.buildActivity(LoginBuyActivity.class, login).setup().get();
        // An empty code gives voucher_missing and an unknown code gives login_refused.
        // "WEEKEND-GIFT" is accepted, after which issue 203 of the same title opens directly in
        // the reader.
        assertEquals(screen.getString(R.string.voucher_missing), enter(screen, R.id.voucher_code, "", R.id.voucher_button, R.id.voucher_error));
        assertEquals(screen.getString(R.string.login_refused), enter(screen, R.id.voucher_code, "NOT-A-VOUCHER", R.id.voucher_button, R.id.voucher_error));
        assertNull(enter(screen, R.id.voucher_code, "WEEKEND-GIFT", R.id.voucher_button, R.id.voucher_error));
        backToKiosk(login, screen);

        assertEquals(SpreadActivity.class.getName(), open("irishtimes-weekend", 203).getComponent().getClassName());
    }

    @Test
    public void theStoreSellsNothingAndAnUnconfirmedPurchaseOpensNothing() throws Exception {
        Intent login = open("irishtimes", 102);
        LoginBuyActivity screen = Robolectric.buildActivity(LoginBuyActivity.class, login).setup().get();
        TextView status = screen.findViewById(R.id.buy_status);
        // The wait ends once the status leaves the loading text, and the status must then read
        // buy_unavailable.
        await(() -> !status.getText().toString().equals(screen.getString(R.string.buy_loading)));
        assertEquals(screen.getString(R.string.buy_unavailable), status.getText().toString());

        // A purchase whose JSON has purchaseState 4 is handed with an OK result to the
        // BuyFragment's onPurchasesUpdated. The status must switch to buy_failed, the screen must
        // stay open, and no activity may be started.
        Purchase pending = new Purchase("{\"purchaseState\":4,\"purchaseToken\":\"pending\"}", "");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        ((BuyFragment) screen.getSupportFragmentManager().findFragmentById(R.id.login_buy_buy)).onPurchasesUpdated(ok, Collections.singletonList(pending));
        Screens.settle();
        assertEquals(screen.getString(R.string.buy_failed), status.getText().toString());
        assertFalse(screen.isFinishing());
        // open already consumed the login start, so any start recorded after it would show up
        // here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signedOutAnRssCardAsksForALoginAndOpensAfterIt() throws Exception {
        RssActivity rss = Robolectric.buildActivity(RssActivity.class).setup().get();
        // The card container appears only once the feed has loaded, so the test waits for it
        // before tapping.
        await(() -> rss.getWindow().getDecorView().findViewById(R.id.rss_card_container) != null);
        rss.getWindow().getDecorView().findViewById(R.id.rss_card_container).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While signed out, tapping the card shows an alert dialog whose negative button must
        // start the login screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        Intent login = started();
        assertEquals(LoginBuyActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry "rss" under EXTRA_ALTERNATIVE_INPUT.
        assertEquals("rss", login.getStringExtra(LoginBuyActivity.EXTRA_ALTERNATIVE_INPUT));

        LoginBuyActivity screen = Robolectric.buildActivity(LoginBuyActivity.class, login).setup().get();
        assertNull(login(screen, "subscriber", "secret"));
        // The RSS screen receives the login result for the same intent and must then start
        // RssDetailActivity.
        shadowOf(rss).receiveResult(login, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(RssDetailActivity.class.getName(), started().getComponent().getClassName());
    }
}
