package ro.daldatix.quelleamende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DrivingTest {
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
    private Driving driving;
    private long time = 1000000;

    @Before
    public void gpsOn() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void start() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_driving, 0);
        Intent intent = Ui.nextStarted(main);
        driving = Robolectric.buildActivity(Driving.class, intent).setup().get();
        Ui.idle();
    }

    private void startWithPermission() {
        start();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        driving.onRequestPermissionsResult(102, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Ui.idle();
    }

    /** A GPS fix three and a half seconds after the last one. */
    private void fix(double latitude, float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.35);
        location.setSpeed(metresPerSecond);
        Ui.idleFor(3500);
        location.setTime(time += 3500);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        Ui.idleFor(600);
    }

    @Test
    public void gpsOffShowsTheSettingsDialog() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        assertEquals("La localisation n'est pas activé!", Ui.message());
        assertEquals("Activez la localisation", Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Abandon", Ui.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void speedFromFixesAfterThePermissionIsGranted() {
        start();
        assertNull(Ui.dialog());
        assertEquals(102, shadowOf(driving).getLastRequestedPermission().requestCode);
        assertEquals("< 10", Ui.text(driving, R.id.showSpeed));

        startWithPermission();
        fix(48.85, 25);
        assertEquals("90", Ui.text(driving, R.id.showSpeed));
        fix(48.85, 2);
        assertEquals("< 10", Ui.text(driving, R.id.showSpeed));
        // 111 m further: the road lookup starts, and with its address hidden ends with no limit
        fix(48.851, 25);
        assertEquals("48.85100,2.35000", driving.latLng);
        for (int i = 0; i < 10; i++) {
            Ui.idleFor(500);
        }
        assertEquals("--", Ui.text(driving, R.id.speed_limit));
        assertEquals(Color.WHITE, ((TextView) driving.findViewById(R.id.showSpeed)).getCurrentTextColor());
    }

    @Test
    public void overTheLimitBeepsTwiceAndWarns() {
        startWithPermission();
        driving.speedLimit = "50";
        ((TextView) driving.findViewById(R.id.speed_limit)).setText("50");
        ShadowToneGenerator.reset();
        fix(48.85, 25);
        assertEquals(Color.RED, ((TextView) driving.findViewById(R.id.showSpeed)).getCurrentTextColor());
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        assertEquals("135 €\n3 pts", Ui.text(driving, R.id.amendText));
        assertEquals("Vous risquez une amende de 135 € et la perte de 3 points permis!",
                shadowOf(driving.t1).getLastSpokenText());

        fix(48.85, 27);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        fix(48.85, 10);
        assertEquals("", Ui.text(driving, R.id.amendText));
        assertEquals(Color.WHITE, ((TextView) driving.findViewById(R.id.showSpeed)).getCurrentTextColor());
    }

    @Test
    public void greetingIsSpokenWhenFrenchIsAvailable() {
        start();
        shadowOf(driving.t1).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(shadowOf(driving.t1).getLastSpokenText());
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        shadowOf(driving.t1).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Bonjour et bonne route!", shadowOf(driving.t1).getLastSpokenText());
    }
}
