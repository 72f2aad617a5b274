/*
 * Robolectric tests, on a 360 by 1280 dp screen, of the subscription list, the profile, logout and
 * profile deletion, checked on screen and in BackendServer.store. setUp clears
 * SubscriptionContainer's user subscriptions and old in-app purchases, then launches MainActivity
 * into main, which every test and helper shares. Tests reach screens as a user does, through the
 * home screen's motor card or the drawer rows, then call AppDriver.signIn. Results are read from
 * the top fragment in R.id.container, the latest alert dialog, stored settings and the store's
 * users map. Some tests edit that map between steps to add subscriptions or force a failure.
 */
package hu.drabezo.kreszteszt.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import hu.drabezo.kreszteszt.AppDriver;
import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.MainActivity;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.HomeFragment;
import hu.drabezo.kreszteszt.fragments.ProfileFragment;
import hu.drabezo.kreszteszt.fragments.dashboard.DashboardMotorFragment;
import hu.drabezo.kreszteszt.fragments.subscription.SubscriptionListFragment;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription screen, the profile, logout and profile deletion, reached as a user
 * does (the home screen's motor card, the drawer's profile row) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SubscriptionProfileTest {

    /**
     * Replaced when a test relaunches; top and view always read the current value.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.returningUser();
        // SubscriptionContainer is a process-wide singleton, so state left by an earlier test is
        // cleared before launch.
        SubscriptionContainer.getInstance().setUserSubscriptions(null, null);
        SubscriptionContainer.getInstance().setOldInAppPurchases(null);
        main = (MainActivity) AppDriver.launch();
    }

    @Test
    public void subscriptionScreenShowsNoPricesAndTheBackendRefusesTheTrial() throws Exception {
        // Signed out, the motor card leads to sign-in; after signIn the subscription list is on
        // top.
        pickMotor();
        AppDriver.signIn(main);
        assertTrue(top() instanceof SubscriptionListFragment);
        String noPrice = main.getString(R.string.subscription_list_item_price_non);
        // Each pair is a row's view id and the title string it must show.
        int[][] rows = {{R.id.sliWeek, R.string.subscription_list_item_week_title},
                {R.id.sliMonth, R.string.subscription_list_item_month_title},
                {R.id.sliQuarter, R.string.subscription_list_item_quarter_title}};
        // Every row shows the no-price text, and every row is clicked. Without prices, the clicks
        // must open no dialog and start no activity, as checked below.
        for (int[] row : rows) {
            View item = view(row[0]);
            assertEquals(main.getString(row[1]), text(item, R.id.title));
            assertEquals(noPrice, text(item, R.id.price));
            item.performClick();
        }
        AppDriver.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The banner and the retry row stay hidden while nothing is stored or owned.
        assertEquals(View.GONE, view(R.id.banner).getVisibility());
        assertEquals(View.GONE, view(R.id.againLayout).getVisibility());

        // The trial card's request is refused with subscription_disabled. The trial id is still
        // stored locally, and the backend user gains no subscription.
        view(R.id.trialCardView).performClick();
        AppDriver.idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.subscription_disabled), shadowOf(refused).getMessage());
        assertEquals("hu.drabezo.kreszteszt.motor.trial.android", SettingsSharedPreferences.getNonRegisteredSubscription(main));
        assertTrue(BackendServer.store.users.get(AppDriver.GOOGLE_ID).subscriptions.isEmpty());

        // The gate still finds no subscription; the stored id is offered for retry and refused again.
        main.onBackPressed();
        AppDriver.idle();
        pickMotor();
        assertTrue(top() instanceof SubscriptionListFragment);
        view(R.id.againLayout).performClick();
        AppDriver.idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog, not the refused one still being the latest.
        assertNotSame(refused, again);
        assertEquals(main.getString(R.string.subscription_disabled), shadowOf(again).getMessage());
    }

    @Test
    public void oldInAppPurchaseOffersRestoreWithTheEndlessId() throws Exception {
        // An old purchase of the kreszteszt.motor product with an empty signature.
        SubscriptionContainer.getInstance().setOldInAppPurchases(Collections.singletonList(
                new Purchase("{\"productIds\":[\"kreszteszt.motor\"],\"purchaseToken\":\"t\"}", "")));
        // A trial id is stored first so the test can see it replaced.
        SettingsSharedPreferences.saveNonRegisteredSubscription(main, "hu.drabezo.kreszteszt.motor.trial.android");
        pickMotor();
        AppDriver.signIn(main);
        // The old purchase shows the restore banner, and the retry row stays hidden although an id
        // is stored.
        assertEquals(View.VISIBLE, view(R.id.banner).getVisibility());
        assertEquals(View.GONE, view(R.id.againLayout).getVisibility());
        view(R.id.restoreLayout).performClick();
        AppDriver.idle();
        assertEquals(main.getString(R.string.subscription_disabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Restoring overwrites the stored trial id with the endless id, even though the request is
        // refused.
        assertEquals("hu.drabezo.kreszteszt.motor.endless.android", SettingsSharedPreferences.getNonRegisteredSubscription(main));
    }

    @Test
    public void profileListsActiveSubscriptions() throws Exception {
        // Signed out, the profile row leads to sign-in; after signIn the profile is on top.
        view(R.id.menu_profile).performClick();
        AppDriver.signIn(main);
        assertTrue(top() instanceof ProfileFragment);
        // The {1} placeholder in each template is filled with the signed-in name or email.
        assertEquals(main.getString(R.string.profile_introduce_name).replace("{1}", "Teszt Elek"), text(main.getWindow().getDecorView(), R.id.tvUserName));
        assertEquals(main.getString(R.string.profile_introduce_email).replace("{1}", "teszt.elek@example.com"), text(main.getWindow().getDecorView(), R.id.tvEmail));
        // The last login appears as yyyy.MM.dd HH:mm somewhere in the label.
        assertTrue(text(main.getWindow().getDecorView(), R.id.tvLastLogin).matches(".*\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d.*"));

        // bought is two days ago and ends is 30 days after it, so all four entries below are still
        // running.
        Instant bought = Instant.now().minus(2, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
        Instant ends = bought.plus(30, ChronoUnit.DAYS);
        List<BackendServer.Subscription> given = BackendServer.store.users.get(AppDriver.GOOGLE_ID).subscriptions;
        // Of these four, the list must show two rows: one monthly row carrying the earlier
        // purchase time, and the endless row. The yearly entry and the second monthly entry get no
        // row.
        given.add(new BackendServer.Subscription("hu.drabezo.kreszteszt.car.monthly.android", bought, ends));
        given.add(new BackendServer.Subscription("hu.drabezo.kreszteszt.car.monthly.android", bought.plus(22, ChronoUnit.HOURS), ends));
        given.add(new BackendServer.Subscription("hu.drabezo.kreszteszt.car.yearly.android", bought, ends));
        given.add(new BackendServer.Subscription("hu.drabezo.kreszteszt.motor.endless.android", bought, ends));
        // Going home and back rebuilds the profile so it reads the edited subscriptions.
        view(R.id.menu_home).performClick();
        AppDriver.idle();
        view(R.id.menu_profile).performClick();
        AppDriver.idle();

        RecyclerView list = (RecyclerView) view(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The delete row is hidden while any subscription is listed.
        assertEquals(View.GONE, view(R.id.deleteProfile).getVisibility());
        View monthly = list.getChildAt(0);
        View endless = list.getChildAt(1);
        assertEquals(main.getString(R.string.subscription_list_item_month_title), text(monthly, R.id.title));
        // Formatted in the default locale and time zone, as the row is expected to show it.
        String date = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(Date.from(bought));
        assertEquals(main.getString(R.string.profile_subs_purchase_date).replace("{1}", date), text(monthly, R.id.tvPurchaseDate));
        // Icons are matched by the drawable resource they were created from.
        assertEquals(R.drawable.ic_price_2, shadowOf(monthly.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_dashboard_auto_inactive, shadowOf(monthly.findViewById(R.id.typeIcon).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, monthly.findViewById(R.id.infoIcon).getVisibility());
        assertEquals(main.getString(R.string.subscription_endless_title), text(endless, R.id.title));
        assertEquals(R.drawable.ic_dashboard_motor_inactive, shadowOf(endless.findViewById(R.id.typeIcon).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, endless.findViewById(R.id.infoIcon).getVisibility());

        // A monthly row opens no dialog; the endless row, which shows the info icon, explains
        // itself in an alert.
        monthly.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        endless.performClick();
        assertEquals(main.getString(R.string.endless_subscription_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void profileOpensWithoutAStoredLastLogin() throws Exception {
        view(R.id.menu_profile).performClick();
        AppDriver.signIn(main);
        // As stored by a sign-in whose answer had no last login.
        main.getSharedPreferences("settings", 0).edit().remove("lastLogin").commit();
        main = (MainActivity) AppDriver.launch();
        view(R.id.menu_profile).performClick();
        AppDriver.idle();
        assertTrue(top() instanceof ProfileFragment);
        // The profile still opens, with the label's placeholder filled by an empty string.
        assertEquals(main.getString(R.string.profile_introduce_last_login).replace("{1}", ""), text(main.getWindow().getDecorView(), R.id.tvLastLogin));
    }

    @Test
    public void logoutCardSignsOutToHomeWithTheLogoutDialog() throws Exception {
        view(R.id.menu_profile).performClick();
        AppDriver.signIn(main);
        // The logout dialog slides in through a TranslateAnimation and is VISIBLE once idle.
        view(R.id.logoutCardView).performClick();
        View dialog = view(R.id.logoutDialogView);
        assertTrue(dialog.getAnimation() instanceof TranslateAnimation);
        AppDriver.idle();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertTrue(top() instanceof HomeFragment);
        // Logout clears the token in the session and in settings, and signs out of Firebase.
        assertEquals("", UserSession.getInstance().getAccessToken());
        assertEquals("", SettingsSharedPreferences.getAccessToken(main));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void deleteProfileAfterConfirmSignsOutAndFailureBringsTheRowBack() throws Exception {
        view(R.id.menu_profile).performClick();
        AppDriver.signIn(main);
        // A new user has no subscriptions, so the no-data view and the delete row show.
        assertEquals(View.VISIBLE, view(R.id.noData).getVisibility());
        view(R.id.deleteProfile).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_profile_msg), shadowOf(confirm).getMessage());
        // Confirming removes the user from the backend store and then shows the success message.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(BackendServer.store.users.containsKey(AppDriver.GOOGLE_ID));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_success_title), shadowOf(success).getMessage());
        // Acknowledging success returns to Home signed out.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(top() instanceof HomeFragment);
        assertEquals("", UserSession.getInstance().getAccessToken());

        view(R.id.menu_profile).performClick();
        AppDriver.signIn(main);
        // signIn put the user back in the store; removing it here makes the next delete request
        // fail.
        BackendServer.store.users.remove(AppDriver.GOOGLE_ID);
        view(R.id.deleteProfile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // After the failure message the delete row is visible again and the profile stays on top.
        assertEquals(main.getString(R.string.delete_success_title_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.VISIBLE, view(R.id.deleteProfile).getVisibility());
        assertTrue(top() instanceof ProfileFragment);
    }

    /** Taps the motor card on the home screen. */
    private void pickMotor() throws Exception {
        // Clicks the imageContainer of any DashboardMotorFragment child of the top fragment. If
        // there is none, nothing is clicked, but the looper is still idled.
        Fragment home = top();
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof DashboardMotorFragment) {
                page.getView().findViewById(R.id.imageContainer).performClick();
            }
        }
        AppDriver.idle();
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /**
     * parent may be any ancestor, such as the decor view; the first view found with the id must be
     * a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
