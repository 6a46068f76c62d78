/*
 * Tests the Driving screen under Robolectric. Each test opens it from MainActivity's drawer, feeds
 * simulated GPS fixes and checks the speed, limit, colours, tones and speech it shows. Road
 * lookups go to a local HTTP server whose replies and timing the test controls, and the server
 * counts the requests in lookups. Tests that feed fixes first call startWithPermission, and the
 * shared time field stamps each fix 3.5 seconds after the one before.
 */
package ro.daldatix.quelleamende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DrivingTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh MainActivity and its own
     * fix clock starting at 1000000 ms.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
    private ActivityController<Driving> controller;
    private Driving driving;
    private long time = 1000000;
    private HttpServer server;
    private final AtomicInteger lookups = new AtomicInteger();

    @Before
    public void gpsOn() {
        // Runs before each test; gpsOffShowsTheSettingsDialog turns the provider off again before
        // starting.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void start() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_driving, 0);
        // The drawer item starts Driving with an intent, and the test builds the activity from
        // that same intent.
        Intent intent = Ui.nextStarted(main);
        controller = Robolectric.buildActivity(Driving.class, intent).setup();
        driving = controller.get();
        Ui.idle();
    }

    private void startWithPermission() {
        start();
        // Grants the permissions, then calls the result callback by hand with code 102, the
        // request code the screen uses when it starts.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        driving.onRequestPermissionsResult(102, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Ui.idle();
    }

    /** A GPS fix three and a half seconds after the last one. */
    private Location at(double latitude, float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.35);
        location.setSpeed(metresPerSecond);
        Ui.idleFor(3500);
        // The fix time rises by 3500 on each call, so the first fix is stamped 1003500.
        location.setTime(time += 3500);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void fix(double latitude, float metresPerSecond) {
        shadowOf(locations).simulateLocation(at(latitude, metresPerSecond));
        Ui.idleFor(600);
    }

    /** Road lookups go to a server on this machine: lookup n gets replies[n], once the gate opens. */
    private void serveRoads(final CountDownLatch gate, final String... replies) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // Each request takes the next reply, and a lookup past the last reply reuses it, so
            // with two replies the third lookup gets replies[1]. The count rises before the wait,
            // so a request that is held back already counts.
            byte[] reply = replies[Math.min(lookups.getAndIncrement(), replies.length - 1)].getBytes(StandardCharsets.UTF_8);
            try {
                // Holds the answer until the gate opens, for at most eight seconds; a gate of 0
                // answers at once.
                gate.await(8, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Points the screen's lookup URL at this server, so its lookups reach the handler above.
        driving.urlPart1 = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/?around=";
        driving.urlPart2 = "&out=json";
    }

    private static String ways(String... tags) {
        // With two tag strings A and B, the join closes the first way and opens the second:
        // {"elements":[{"type":"way","tags":{A}},{"type":"way","tags":{B}}]}.
        return "{\"elements\":[{\"type\":\"way\",\"tags\":{" + String.join("}},{\"type\":\"way\",\"tags\":{", tags) + "}}]}";
    }

    private static final String RIVOLI = "\"highway\":\"residential\",\"name\":\"Rue de Rivoli\",\"maxspeed\":\"30\"";
    private static final String FOCH = "\"highway\":\"primary\",\"ref\":\"D1\",\"name\":\"Avenue Foch\",\"maxspeed\":\"50\"";

    /** Runs the main looper for up to five seconds of real time, until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            Ui.idle();
        }
        return condition.getAsBoolean();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void gpsOffShowsTheSettingsDialog() {
        // With GPS off at start, the screen shows a dialog that offers to turn location on.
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
        // Without the grant, start() has only asked for the permission, and the speed stays at its
        // "< 10" placeholder.
        assertEquals(102, shadowOf(driving).getLastRequestedPermission().requestCode);
        assertEquals("< 10", Ui.text(driving, R.id.showSpeed));

        startWithPermission();
        // 25 m/s is 90 km/h; 2 m/s is 7.2 km/h, which shows as "< 10".
        fix(48.85, 25);
        assertEquals("90", Ui.text(driving, R.id.showSpeed));
        fix(48.85, 2);
        assertEquals("< 10", Ui.text(driving, R.id.showSpeed));
        // 111 m further: the road lookup starts, and with its address hidden ends with no limit
        fix(48.851, 25);
        assertEquals("48.85100,2.35000", driving.latLng);
        // Ten half-second idles give the lookup five seconds to finish.
        for (int i = 0; i < 10; i++) {
            Ui.idleFor(500);
        }
        assertEquals("--", Ui.text(driving, R.id.speed_limit));
        assertEquals(Color.WHITE, ((TextView) driving.findViewById(R.id.showSpeed)).getCurrentTextColor());
    }

    @Test
    public void overTheLimitBeepsTwiceAndWarns() {
        startWithPermission();
        // Sets the limit directly, so no lookup is needed: 90 km/h against a limit of 50.
        driving.speedLimit = "50";
        ((TextView) driving.findViewById(R.id.speed_limit)).setText("50");
        ShadowToneGenerator.reset();
        fix(48.85, 25);
        assertEquals(Color.RED, ((TextView) driving.findViewById(R.id.showSpeed)).getCurrentTextColor());
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        assertEquals("135 €\n3 pts", Ui.text(driving, R.id.amendText));
        assertEquals("Vous risquez une amende de 135 € et la perte de 3 points permis!",
                shadowOf(driving.textToSpeech).getLastSpokenText());

        // At 97.2 km/h the car is still over the limit, and no new tones play while it stays over.
        fix(48.85, 27);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        // 36 km/h is under 50, so the fine text clears and the colour goes back to white.
        fix(48.85, 10);
        assertEquals("", Ui.text(driving, R.id.amendText));
        assertEquals(Color.WHITE, ((TextView) driving.findViewById(R.id.showSpeed)).getCurrentTextColor());
    }

    @Test
    public void greetingIsSpokenWhenFrenchIsAvailable() {
        start();
        // Initialising without French available speaks nothing; once French is added, the same
        // callback speaks the greeting.
        shadowOf(driving.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(shadowOf(driving.textToSpeech).getLastSpokenText());
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        shadowOf(driving.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Bonjour et bonne route!", shadowOf(driving.textToSpeech).getLastSpokenText());
    }

    @Test
    public void whereWaysMeetTheRoadBeingDrivenKeepsItsLimit() throws Exception {
        startWithPermission();
        // The first reply lists Rue de Rivoli first and the second lists Avenue Foch first; both
        // are answered at once.
        serveRoads(new CountDownLatch(0), ways(RIVOLI, FOCH), ways(FOCH, RIVOLI));
        fix(48.85, 25);
        fix(48.851, 25);
        assertTrue(waitFor(() -> "30".equals(Ui.text(driving, R.id.speed_limit))));
        // This fix moves another 0.001 degree and starts the second lookup.
        fix(48.852, 25);
        assertTrue(waitFor(() -> lookups.get() == 2 && driving.downloadTask.getStatus() == AsyncTask.Status.FINISHED));
        // The road already found keeps its limit and name, even though the new reply lists Foch
        // first, because Rivoli is in it too.
        assertEquals("30", Ui.text(driving, R.id.speed_limit));
        assertEquals(" - Rue de Rivoli", Ui.text(driving, R.id.limit_name));
    }

    @Test
    public void aRoadLookupWaitsForTheOneRunning() throws Exception {
        startWithPermission();
        CountDownLatch gate = new CountDownLatch(1);
        // The gate holds the only reply until the test opens it.
        serveRoads(gate, ways(FOCH));
        fix(48.85, 25);
        fix(48.851, 25);
        assertTrue(waitFor(() -> lookups.get() == 1));
        fix(48.852, 25); // while the first lookup waits for its answer
        Thread.sleep(1000);
        // Still one request after a second: the new fix did not start a second lookup while the
        // first one waits.
        assertEquals(1, lookups.get());
        gate.countDown();
        // Opening the gate lets Foch's limit of 50 arrive.
        assertTrue(waitFor(() -> "50".equals(Ui.text(driving, R.id.speed_limit))));
        Ui.idleFor(600); // the next check starts the lookup held back
        assertTrue(waitFor(() -> lookups.get() == 2));
    }

    @Test
    public void leavingStopsLocationUpdatesAndLookups() {
        startWithPermission();
        fix(48.85, 25);
        // After destroy, the 2 m/s fix no longer changes the 90 shown, so location updates have
        // stopped.
        controller.destroy();
        fix(48.85, 2);
        assertEquals("90", Ui.text(driving, R.id.showSpeed));
        // Setting speedLocation by hand and idling checks that no lookup position is taken any
        // more.
        driving.speedLocation = at(48.851, 25);
        Ui.idleFor(600);
        assertEquals("", driving.latLng);
    }
}
