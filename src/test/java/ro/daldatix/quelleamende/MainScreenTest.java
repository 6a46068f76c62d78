/*
 * Drives the main activity through Robolectric the way a user would. It touches the limit and
 * speed steppers, types values into their entry dialogs, picks drawer items, and presses back and
 * the map button, then checks the shown text, dialogs, toasts and started intents. JUnit makes a
 * new instance per test, so each test starts from a fresh activity built in the field
 * initializers. Screen access goes through Ui, whose idle calls run the paused main looper so that
 * posted work, such as repeats, dialogs and ad-load callbacks, happens before the asserts. The
 * interstitial test writes MainActivity's static ad fields, which outlive any one activity, so it
 * sets them relative to the clock instead of trusting their starting values.
 */
package ro.daldatix.quelleamende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * setup() creates, starts and resumes the activity. The limit and speed views below are the
     * two values every stepper and typing test reads.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final TextView limit = main.findViewById(R.id.textViewPruneSp);
    private final TextView speed = main.findViewById(R.id.textViewMaxSp);

    /**
     * obtain takes downTime, eventTime, action, x, y and metaState. A down followed at once by an
     * up, with no time passing, counts as a single step.
     */
    private void tap(int id) {
        View view = main.findViewById(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void taps(int id, int count) {
        for (int i = 0; i < count; i++) {
            tap(id);
        }
    }

    /** Holds a button down for about a second: the step on touch, then one a quarter second. */
    private void hold(int id) {
        View view = main.findViewById(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moving touchStartTime back half a second makes the activity treat the press as already
        // long. The repeats run during idleFor then use the held step size instead of the single
        // one.
        main.touchStartTime -= 500;
        // idleFor advances the paused main looper's clock and runs the repeat callbacks that fall
        // due within that half second.
        Ui.idleFor(500);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Runs the item's action through the NavigationView's menu, as a drawer tap would, then idles
     * so any dialog, toast or started intent is in place.
     */
    private void menu(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        Ui.idle();
    }

    @Test
    public void aHeldButtonStopsRepeatingWhenTheScreenIsDestroyed() {
        // This test builds its own controller because it must destroy the activity while a press
        // is still down.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView shown = controller.get().findViewById(R.id.textViewPruneSp);
        controller.get().findViewById(R.id.imageViewPruneSpIncr)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The press is backdated as in hold, so any repeat that still ran after destroy would move
        // the value.
        controller.get().touchStartTime -= 500;
        controller.destroy();
        Ui.idleFor(1000);
        // 100 is the single step the touch made from the starting 90. No repeat after destroy
        // changed it.
        assertEquals("100", shown.getText().toString());
    }

    @Test
    public void limitStepsByFiveOrTenWithin30To130() {
        assertEquals("90", limit.getText().toString());
        tap(R.id.imageViewPruneSpIncr);
        assertEquals("100", limit.getText().toString());
        // Only three of these four taps move the value (110, 120, 130). The fourth shows that 130
        // is the top.
        taps(R.id.imageViewPruneSpIncr, 4);
        assertEquals("130", limit.getText().toString());
        taps(R.id.imageViewPruneSpDecr, 8);
        assertEquals("50", limit.getText().toString());
        // Below 50 the step is five, so 50 goes to 45 rather than 40.
        tap(R.id.imageViewPruneSpDecr);
        assertEquals("45", limit.getText().toString());
        // Three taps reach 30 (40, 35, 30), and the fourth is held at the floor.
        taps(R.id.imageViewPruneSpDecr, 4);
        assertEquals("30", limit.getText().toString());
        hold(R.id.imageViewPruneSpIncr);
        assertEquals("45", limit.getText().toString());
    }

    @Test
    public void speedStepsByOneWithin30To250AndHoldingRepeatsInTens() {
        // The speed value is drawn in a typeface other than the default.
        assertNotEquals(Typeface.DEFAULT, speed.getTypeface());
        tap(R.id.imageViewMaxSpIncr);
        assertEquals("101", speed.getText().toString());
        taps(R.id.imageViewMaxSpDecr, 2);
        assertEquals("99", speed.getText().toString());
        hold(R.id.imageViewMaxSpIncr);
        assertEquals("120", speed.getText().toString());
        hold(R.id.imageViewMaxSpDecr);
        assertEquals("90", speed.getText().toString());
        // setText places the value at the top without stepping to it. The tap then leaves it at
        // 250.
        speed.setText("250");
        tap(R.id.imageViewMaxSpIncr);
        assertEquals("250", speed.getText().toString());
        speed.setText("30");
        tap(R.id.imageViewMaxSpDecr);
        // At 30, neither a tap nor a hold goes lower.
        hold(R.id.imageViewMaxSpDecr);
        assertEquals("30", speed.getText().toString());
    }

    /** Taps the value, types each case's input into its dialog and checks the value shown. */
    private static void typeInto(TextView value, String[][] cases) {
        // Each case is {typed, expected}. The typed input doubles as the assert message, so a
        // failure names its case.
        for (String[] typed : cases) {
            // performClick opens the value's entry dialog. Ui.type then fills its field and
            // presses the positive button.
            value.performClick();
            Ui.type(typed[0]);
            assertEquals(typed[0], typed[1], value.getText().toString());
        }
    }

    @Test
    public void typedLimitIsClampedAndRounded() {
        // 87 becomes 80 (a step of ten above 50) and 47 becomes 45 (a step of five below). 200 and
        // 1234 are clamped to 130 and 5 is raised to 30. The empty entry is expected to keep the
        // 130 left by the case before.
        typeInto(limit, new String[][]{{"87", "80"}, {"47", "45"}, {"200", "130"}, {"5", "30"}, {"1234", "130"}, {"", "130"}});
    }

    @Test
    public void typedSpeedHasOnlyTheLowerBound() {
        // 12 is raised to 30 and 1234 is shown as 250. The empty entry keeps the 250 from the case
        // before.
        typeInto(speed, new String[][]{{"175", "175"}, {"12", "30"}, {"1234", "250"}, {"", "250"}});
    }

    @Test
    public void maxSpeedExtraFillsTheLimit() {
        // The "maxSpeed" string extra fills the limit view, not the speed view.
        Intent intent = new Intent(main, MainActivity.class).putExtra("maxSpeed", "70");
        MainActivity started = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("70", ((TextView) started.findViewById(R.id.textViewPruneSp)).getText().toString());
    }

    @Test
    public void tutorialShowsOnFirstStartOnly() {
        // The first launch shows the tutorial text. A second launch in the same test no longer
        // does, so whatever marks the first start outlives the first activity.
        assertTrue(Ui.texts(main).contains("Limite sur la carte"));
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(Ui.texts(second).contains("Limite sur la carte"));
    }

    @Test
    public void drawerShareRateAndAbout() {
        menu(R.id.nav_share);
        // Share wraps an ACTION_SEND intent in a chooser, which is why the inner intent is read
        // from EXTRA_INTENT.
        Intent share = Ui.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        menu(R.id.nav_morega);
        // The rate item opens the store details page for the app's own package.
        assertEquals("market://details?id=ro.daldatix.quelleamende", Ui.nextStarted(main).getDataString());

        menu(R.id.nav_more_apps);
        assertEquals("market://search?q=pub:ExampleDeveloper", Ui.nextStarted(main).getDataString());

        menu(R.id.nav_aboutt);
        // The about item shows a dialog whose message carries the version.
        assertTrue(Ui.message().contains("Version 3.3"));
    }

    @Test
    public void withoutAppsEmailShowsAToastAndMoreAppsTriesTheWeb() {
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, as on a device lacking such apps. The e-mail item
        // answers with a toast.
        shadowOf(main.getApplication()).checkActivities(true);
        menu(R.id.nav_email);
        assertEquals("Aucune application e-mail installée.", ShadowToast.getTextOfLatestToast());
        menu(R.id.nav_more_apps);
        // The more-apps item also toasts when its store intent resolves to nothing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not open Android Google PlayStore"));

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for exactly this web intent makes its URI resolvable. The third
        // try then starts it, showing that the item falls back to the web address.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        menu(R.id.nav_more_apps);
        assertEquals(web.getData(), Ui.nextStarted(main).getData());
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer fully open at once, so the first back press
        // has something to close.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        for (int frame = 0; frame < 20; frame++) { // the drawer slides shut as frames are drawn
            Ui.idleFor(50);
            // computeScroll moves the closing slide forward by the time idleFor has passed. Twenty
            // 50 ms frames give it a second to finish.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        // Once the drawer is shut, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mapButtonNeedsANetwork() {
        // With Robolectric's default active network, the map button starts Harta.
        main.findViewById(R.id.imageViewShowMap).performClick();
        assertEquals(Harta.class.getName(), Ui.nextStarted(main).getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. Nothing is started and a dialog asks to check
        // the connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.imageViewShowMap).performClick();
        assertNull(Ui.nextStarted(main));
        assertEquals("Verifiez la connexion internet!", Ui.message());
    }

    @Test
    public void interstitialLoadsAtMostEvery30Seconds() {
        // InterstitialAd.load answers by posting onAdFailedToLoad to the main looper. Once idle
        // has run, no ad is held.
        Ui.idle();
        assertNull(MainActivity.interstitialAd);
        // Backdating the last request by 31 s, past the 30 s gap, lets the next history choice ask
        // for an ad. That request resets lastAdRequestTime to the current time.
        MainActivity.lastAdRequestTime = System.currentTimeMillis() - 31000;
        menu(R.id.nav_history);
        long requested = MainActivity.lastAdRequestTime;
        assertTrue(System.currentTimeMillis() - requested < 30000);
        // A second choice within 30 s requests nothing, so the time stays as it was.
        menu(R.id.nav_history);
        assertEquals(requested, MainActivity.lastAdRequestTime);
        // Moving the time back another 31 s opens the gap again. The third choice's request
        // replaces the backdated value.
        MainActivity.lastAdRequestTime -= 31000;
        menu(R.id.nav_history);
        assertNotEquals(requested - 31000, MainActivity.lastAdRequestTime);
        // Every history choice starts History whether or not an ad is requested. This reads the
        // first of those starts.
        assertEquals(History.class.getName(), Ui.nextStarted(main).getComponent().getClassName());

        // a loaded interstitial is shown once; the next chance asks for a new one
        ShownAd ad = new ShownAd();
        // setInterstitialAd gives the activity a held ad, as if a load had succeeded.
        MainActivity.setInterstitialAd(ad);
        MainActivity.lastAdShownTime = System.currentTimeMillis() - 31000;
        menu(R.id.nav_history);
        // Both times move back, so neither the shown gap nor the request gap blocks the second
        // choice.
        MainActivity.lastAdShownTime -= 31000;
        MainActivity.lastAdRequestTime -= 31000;
        menu(R.id.nav_history);
        assertEquals(1, ad.shows);
        assertTrue(System.currentTimeMillis() - MainActivity.lastAdRequestTime < 30000);
    }

    /** An interstitial that counts how often it is shown. */
    private static final class ShownAd extends InterstitialAd {
        /**
         * Counts calls to show. The other overrides exist only because InterstitialAd declares
         * them abstract, and they return null or do nothing.
         */
        int shows;

        @Override public void show(Activity activity) { shows++; }
        @Override public FullScreenContentCallback getFullScreenContentCallback() { return null; }
        @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) { }
        @Override public String getAdUnitId() { return null; }
        @Override public OnPaidEventListener getOnPaidEventListener() { return null; }
        @Override public ResponseInfo getResponseInfo() { return null; }
        @Override public void setImmersiveMode(boolean immersiveMode) { }
        @Override public void setOnPaidEventListener(OnPaidEventListener listener) { }
    }

    @Test
    public void textDecryptsOnlyWithTheLatestKey() {
        // encrypt is an instance method and decrypt is static. Each encrypt call replaces the key
        // decrypt uses, so after "other" is encrypted the first result decrypts to an empty
        // string, as an empty input does.
        String secret = main.encrypt("Quelle amende");
        assertEquals("Quelle amende", MainActivity.decrypt(secret));
        main.encrypt("other");
        assertEquals("", MainActivity.decrypt(secret));
        assertEquals("", MainActivity.decrypt(""));
    }
}
