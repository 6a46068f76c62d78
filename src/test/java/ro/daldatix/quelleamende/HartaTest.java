/*
 * Tests the Harta map screen, opened from MainActivity's map button: a long press on the map below
 * or at zoom 14, and the address search. The screen's position and zoom live in default shared
 * preferences under storedLat, storedLong and storedZoom. One test seeds these before opening and
 * the others read them back. Lookup results arrive as dialogs, so awaitMessage polls for them.
 */
package ro.daldatix.quelleamende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HartaTest {
    /**
     * The screen uses the same preferences, so values written before open() are the ones it starts
     * from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the map from the main screen's map button. */
    private Harta open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageViewShowMap).performClick();
        Harta harta = Robolectric.buildActivity(Harta.class, Ui.nextStarted(main)).setup().get();
        Ui.idle();
        return harta;
    }

    private static View map(Harta harta) {
        return ((SupportMapFragment) harta.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
    }

    /** Presses the map for a second. */
    private static void longPress(Harta harta) {
        long now = SystemClock.uptimeMillis();
        // The down and up events are at the same point and 1000 ms apart in event time, so the map
        // sees a held press rather than a tap.
        map(harta).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Ui.idleFor(1000);
        map(harta).dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        Ui.idle();
    }

    /** Idles until the lookups end in a dialog with this message, for at most ten seconds. */
    private static void awaitMessage(String message) throws InterruptedException {
        // If no matching message came, the final assertEquals shows the message that was actually
        // found.
        for (int i = 0; i < 100 && !(Ui.dialog() != null && Ui.message().equals(message)); i++) {
            Thread.sleep(100);
            Ui.idle();
        }
        assertEquals(message, Ui.message());
    }

    @Test
    public void longPressBelowZoom14StoresThePositionAndAsksToZoom() {
        Harta harta = open();
        assertTrue(Ui.texts(harta).contains("Cherchez une adresse"));
        longPress(harta);
        // With nothing stored, the map starts at zoom 10, under 14. The press only asks the user
        // to zoom in, and it saves that starting view.
        assertEquals("Agrandissez la carte pour choisir une route précise.", Ui.message());
        assertEquals(48.8534f, prefs.getFloat("storedLat", 0), 1e-4);
        assertEquals(2.48f, prefs.getFloat("storedLong", 0), 1e-4);
        assertEquals(10f, prefs.getFloat("storedZoom", 0), 0);
        // A second open in the same test no longer shows the hint text.
        assertFalse(Ui.texts(open()).contains("Cherchez une adresse"));
    }

    @Test
    public void longPressAtZoom14LooksTheLimitUp() throws InterruptedException {
        // commit() writes at once, so the screen opens at zoom 15 with latitude 45.1.
        prefs.edit().putFloat("storedLat", 45.1f).putFloat("storedZoom", 15).commit();
        Harta harta = open();
        longPress(harta);
        assertEquals("Chercher la limite de vitesse à cet endroit?", Ui.message());
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        awaitMessage("La limite de vitesse inconu!");
        // The lookup leaves the seeded latitude unchanged.
        assertEquals(45.1f, prefs.getFloat("storedLat", 0), 1e-4);
    }

    @Test
    public void addressSearch() throws InterruptedException {
        Harta harta = open();
        Ui.click(harta, "Chercher");
        // An empty field gets a prompt instead of a search.
        assertEquals("Introduisez une adresse à chercher.", Ui.message());
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        ((AutoCompleteTextView) harta.findViewById(R.id.address)).setText("Rue de Rivoli");
        Ui.click(harta, "Chercher");
        awaitMessage("Introduisez une adresse correcte...");
    }
}
