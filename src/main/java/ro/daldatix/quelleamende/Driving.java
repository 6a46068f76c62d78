package ro.daldatix.quelleamende;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import unnamed.Sanction;

public class Driving extends AppCompatActivity {
    // location updates interval - 3sec
    public long UPDATE_INTERVAL_IN_MILLISECONDS = 3000;

    // fastest Updates interval - 0.5sec
    // location updates will be received if another app is requesting the locations than your app can handle
    public long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 500;
    public boolean noNewFix = true;
    public double speed = 0.0;

    public LocationRequest mLocationRequest;

    public TextToSpeech textToSpeech;
    public LocationCallback locationCallback;
    public Sanction announcedFine, fineToDisp;
    public String latLng = "";

    public String urlPart1 = "", urlPart2 = "";
    public String addressPrefix = "", addressSuffix = "";

    // true once the address lookup has finished (or was not needed)
    public boolean resultReady = true;
    public String maxSpeed, hereSpeedLimit;
    public String speedLimit = "", roadName = "", osmStreetName = "", streetName = "", address = "", streetNr = "";

    public Location speedLocation, previousLocation;

    public TextView speed_top, osmName, speedLimitMax;

    public boolean beepDone = true;
    public DownloadTask downloadTask;
    /**
     * Holds the limit used for the fine, after any rain or probation reduction.
     */
    public int fineSpeed = 50;


    public final void speak(String toSpeak) {
        if (toSpeak != null && !"".equals(toSpeak)) {
            // QUEUE_FLUSH cuts off any sentence still playing. Null or empty text is ignored.
            textToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
        }
    }


    public final void checkSpeed() {
        // If Location Object is not null and the distance and the time to the previous point are large enough,
        // the location is then transformed in string and the coordinates are sent to "DownloadTask"
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && speedLocation != null) {
            if (noNewFix) {
                requestLastLocation();
            }
            noNewFix = true;
            double maxSpeedElapsedTime = speedLocation.getTime() - previousLocation.getTime();
            float maxSpeedDistance = previousLocation.distanceTo(speedLocation);

            // A road lookup starts only after moving more than 20 m and more than 3000 ms since
            // the last lookup position, and once the previous lookup has finished, as lookups
            // share their fields. previousLocation advances only when a lookup actually starts.
            if (previousLocation != null && (maxSpeedDistance > 20 && maxSpeedElapsedTime > 3000)
                    && (downloadTask == null || downloadTask.getStatus() == AsyncTask.Status.FINISHED)) {
                // Locale.US keeps a dot as the decimal separator on any device, so the comma only
                // ever separates latitude and longitude, as in "45.12345,4.67890".
                latLng = String.format(Locale.US, "%.5f", speedLocation.getLatitude()) + ","
                        + String.format(Locale.US, "%.5f", speedLocation.getLongitude());
                downloadTask = new DownloadTask();
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latLng);
                previousLocation = speedLocation;
            }
        }
        // Reschedules itself on every call, even without permission or a fix, so the loop runs
        // every 500 ms until the activity is destroyed.
        scheduleSpeedCheck();
    }

    // Runs the next speed check after a short delay
    public final void scheduleSpeedCheck() {
        // Handler() binds to the current thread's looper. Here that is the main thread, because
        // the loop starts in onCreate.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    checkSpeed();
                }
            }
        }, 500); // 500 milliseconds
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving);
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        speed_top = findViewById(R.id.showSpeed);
        osmName = findViewById(R.id.limit_name);
        speedLimitMax = findViewById(R.id.speed_limit);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/digib.ttf");
        speed_top.setTypeface(typeface);
        speed_top.setText("< 10");


        requestLocationUpdates();

        scheduleSpeedCheck();


        /// TEXT TO SPEECH
        textToSpeech = new TextToSpeech(Driving.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The greeting is spoken only when French voice data is available.
                    int result = textToSpeech.setLanguage(Locale.FRENCH);
                    if (result != TextToSpeech.LANG_MISSING_DATA
                            && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        speak("Bonjour et bonne route!");
                    }
                }
            }
        });


        announcedFine = new Sanction();
        announcedFine.reset();
        MainActivity.showInterstitialAd();
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            // A failed provider query counts as GPS being off.
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }


        try {
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // The dialog only opens the settings screen. GPS is not re-checked on return.
        if (!gps_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("La localisation n'est pas activé!");
            dialog.setPositiveButton("Activez la localisation", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Abandon", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        // Only request code 102, the coarse location request, starts updates. The result for 101
        // is ignored.
        if (requestCode == 102) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            }
        } else if (requestCode == 102 && (grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // The system permissions have been granted
            startLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }
        textToSpeech.shutdown();
        super.onDestroy();
    }


    public void getFineInfo() {
        /**
         * Calculate info for fine
         */

        fineSpeed = Integer.parseInt(speedLimitMax.getText().toString());
        int spd = Integer.parseInt(speed_top.getText().toString());
        fineToDisp = new Sanction();

        if (MainActivity.rainSwitch.isChecked() || MainActivity.youngDriverSwitch.isChecked()) {
            // With the rain or probation box ticked, the 90, 110 and 130 limits drop to 80, 100
            // and 110. Every other limit, such as 50, stays as it is.
            switch (fineSpeed) {
                case 90:
                    fineSpeed = 80;
                    break;
                case 110:
                    fineSpeed = 100;
                    break;
                case 130:
                    fineSpeed = 110;
                    break;

            }
        }


        //spd - valoarea curenta a vitezei lui dvs
        //fineSpeed - limita de viteza la locul respectiv

        //Sector 1: 0 - 100 ; Sector 2: 100 - 199

        if ((spd) < 100) {
            // Below 100 km/h a flat 5 km/h margin is taken off the displayed speed, so 80 becomes
            // 75.
            MainActivity.adjustedSpeed = spd - 5;
        } else {

            // At or above 100 km/h the margin is 5% using integer division, with an extra 1 km/h
            // taken off when the dropped remainder is over half. For example, 137 gives 685, so
            // 137 - 6 - 1 = 130. For 110 the remainder is exactly 50, so it stays at 110 - 5 =
            // 105.
            MainActivity.adjustedSpeed = spd - ((spd * 5) / 100); //5% perex for speedometer errors
            if ((spd * 5) % 100 > 50) {
                MainActivity.adjustedSpeed = MainActivity.adjustedSpeed - 1;
            }
        }
        // The excess is zero whenever the adjusted speed is at or below the limit. The bands below
        // are 1-19, 20-29, 30-39, 40-49 and 50 or more.
        int excess = fineSpeed < MainActivity.adjustedSpeed ? MainActivity.adjustedSpeed - fineSpeed : 0;
        if (excess == 0) {
            // Nu se face amenda
            fineToDisp.setValues(0, 0, 0, 0, 0, 0, "");
        } else if (excess >= 1 && excess < 20) {
            // Daca depaseste cu pana la 20 km/h
            if (fineSpeed > 50) {
                // la locul respectiv unde viteza maxim admisa >50 km/h
                fineToDisp.setValues(45, 68, 180, 0, 1, 0, "");
            } else {
                // la locul respectiv unde viteza maxim admisa <=50 km/h
                fineToDisp.setValues(90, 135, 375, 0, 1, 0, "");
            }
        } else if (excess >= 20 && excess < 30) {
            fineToDisp.setValues(90, 135, 375, 0, 2, 0, "");
        } else if (excess >= 30 && excess < 40) {
            fineToDisp.setValues(90, 135, 375, 0, 3, 3, "" +
                    "-le permis peut être suspendue (jusqu'à 3 ans)\n" +
                    "- obligation d'accomplir un stage");

        } else if (excess >= 40 && excess < 50) {
            fineToDisp.setValues(90, 135, 375, 0, 4, 3, "" +
                    "- permis confisqué immédiatement (jusqu'à 3 ans)\n" +
                    "- obligation d'accomplir un stage");

        } else {
            fineToDisp.setValues(0, 0, 0, 1500, 6, 3, "" +
                    "- permis confisqué immédiatement (jusqu'à 3 ans)\n" +
                    "- obligation d'accomplir un stage\n" +
                    "- confiscation du véhicule.");
        }

        TextView amendTV = findViewById(R.id.amendText);
        // The fine is announced only when it is more severe than the last one announced, so
        // repeated checks at the same level stay silent. announcedFine is reset once the speed drops
        // back, so the next excess is announced again.
        if (fineToDisp.maxFine != 0) {
            /* Daca devine mai grave, anunta si spune */
            if (fineToDisp.isMoreSevereThan(announcedFine)) {

                amendTV.setText(fineToDisp.maxFine + " €" + "\n" + fineToDisp.points + " pts");
                speak("Vous risquez une amende de " + fineToDisp.maxFine + " € et la perte de " + fineToDisp.points + " points permis!" +
                        " Vous allez aussi passer devant un juge!");
                announcedFine.copyFrom(fineToDisp);
            }
        } else if (fineToDisp.fine != 0) {
            if (fineToDisp.isMoreSevereThan(announcedFine)) {

                amendTV.setText(fineToDisp.fine + " €" + "\n" + fineToDisp.points + " pts");
                speak("Vous risquez une amende de " + fineToDisp.fine + " € et la perte de " + fineToDisp.points + " points permis!");
                announcedFine.copyFrom(fineToDisp);
            }
        } else {
            amendTV.setText("");
            announcedFine.reset();
        }
    }


    // Trigger new location updates at interval
    public final void startLocationUpdates() {
        // check location permissions
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // getting the last know location using Fused Location Provider API
            LocationServices.getFusedLocationProviderClient(this)
                    .getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                handleLocation(location);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                        }
                    });

            // trigger new location updates at intervals
            mLocationRequest = new LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
                    .setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                    .Builder()
                    .addLocationRequest(mLocationRequest);

            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

            // Callbacks run on the calling thread's looper. handleLocation needs the main thread
            // because it updates views.
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
                    mLocationRequest, locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            handleLocation(locationResult.getLastLocation());
                        }
                    }, Looper.myLooper()
            );
        }
    }

    public void requestLastLocation() {
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)

        {
            // Permission request
            // Check Permissions Now
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    Driving.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Display a message if the
                // user denies the permission.
                Toast.makeText(Driving.this, "L'application a besoin d'acceder votre localisation pour fonctioner correctement", Toast.LENGTH_SHORT).show();
                // Fine and coarse location are requested separately, under codes 101 and 102.
                ActivityCompat.requestPermissions(Driving.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        101);
                ActivityCompat.requestPermissions(Driving.this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        102);

            } else {
                // Permission has not been granted, request it directly
                // without displaying a message.
                ActivityCompat.requestPermissions(
                        Driving.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        101);
                ActivityCompat.requestPermissions(Driving.this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        102);

            }
        } else {
            LocationServices.getFusedLocationProviderClient(this)
                    .getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    // Location handler, called for each new location
    public void handleLocation(Location location) {
        // The first fix and fixes without a timestamp only seed speedLocation.
        if (speedLocation!=null && location.getTime()>0) {
            double timeInMillis = (location.getTime() - speedLocation.getTime());
            float distanceInMeters = speedLocation.distanceTo(location);
            // Speed is derived from two consecutive fixes in metres per second. For example, 50 m
            // in 2000 ms gives 1000 * 50 / 2000 = 25 m/s. This value is used only when a fix
            // carries no speed of its own.
            double metersInSecond = 1000* distanceInMeters / timeInMillis;
            speed = metersInSecond;
        }
        speedLocation = location;
        // The first fix becomes the baseline for checkSpeed's distance and time test.
        if (previousLocation == null) {
            previousLocation = location;
        }
        double currentSpeed = (location.hasSpeed())?location.getSpeed():speed;
        // Converts metres per second to km/h, so 25 m/s is 90 km/h.
        double speedCheck = (currentSpeed * 3.6);
        // Speedometer functions
        if (speedCheck >= 10) {
            speed_top.setText(Integer.toString(roundSpeed(speedCheck)));
            if (speedLimit.equalsIgnoreCase("") || speedLimit.equalsIgnoreCase("--")) {
                speed_top.setTextColor(Color.WHITE);
                TextView amendTV = findViewById(R.id.amendText);
                amendTV.setText("");
                beepDone = true;
                announcedFine.reset();
            } else if (speedCheck > Integer.parseInt(speedLimit)) {
                // beepDone limits the double beep to once per overspeed episode. It is set again
                // when the speed falls back or no limit is known.
                if (beepDone) {
                    beepTwice();
                    beepDone = false;
                }
                speed_top.setTextColor(Color.RED);
                getFineInfo();
            } else {
                speed_top.setTextColor(Color.WHITE);
                TextView amendTV = findViewById(R.id.amendText);
                amendTV.setText("");
                beepDone = true;
                announcedFine.reset();
            }

        } else {
            speed_top.setTextColor(Color.WHITE);
            speed_top.setText("< 10");
            beepDone = true;
            announcedFine.reset();
        }

        // handleLocation clears the flag and checkSpeed sets it again. So requestLastLocation runs
        // on every check after which no new fix has arrived.
        noNewFix = false;
    }

    // Trigger new location updates at interval
    public void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission request
            // Check Permissions Now
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        101);
                ActivityCompat.requestPermissions(Driving.this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        102);

            } else {
                // Permission has not been granted, request it directly
                // without displaying a message.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        101);
                ActivityCompat.requestPermissions(Driving.this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        102);
            }


            // Permission request
        } else {
            // if the permissions are already granted, we can start receiving locations instantly
            // trigger new location updates at intervals
            mLocationRequest = new LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
                    .setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                    .Builder()
                    .addLocationRequest(mLocationRequest);

            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
                    mLocationRequest, locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            handleLocation(locationResult.getLastLocation());
                        }
                    }, Looper.myLooper()
            );
        }

    }

    public static int roundSpeed(double speed) {
        double rounded = speed + 0.5;
        int i = (int) rounded;
        // A whole-number rounded value means the speed ended in exactly .5, and that case rounds
        // down. So 89.5 gives 89, 89.6 gives 90 and 89.4 gives 89.
        if (((rounded - i) % 2) == 0)
            return (int) speed;
        else
            return i;
    }

    /**
     * The second beep follows 300 ms later. The Handler needs a looper on the calling thread.
     */
    public static void beepTwice() {
        playBeep();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Driving.playBeepOnce();
            }
        }, 300);
    }

    public static void playBeepOnce() {
        playBeep();
    }

    public static void playBeep() {
        try {
            // Alarm stream at volume 100 for 100 ms, and the generator is released once it has
            // played. A RuntimeException from creating or starting the generator is ignored, so
            // no beep plays.
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
            toneGenerator.startTone(93, 100);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneGenerator.release();
                }
            }, 200);
        }
        catch(RuntimeException e){
        }
    }

    public class DownloadTask extends AsyncTask<String, Void, String> {
        /**
         * Any exception returns "No data". Fields already assigned before the failure keep their
         * new values.
         */
        public String downloadRoadInfo(String... params) {
            String sdata = "";
            try {
                // Initialize all components for accessing internet and finding some string related parts
                String motorURL = "";
                if (urlPart1.equalsIgnoreCase("") || urlPart2.equalsIgnoreCase("")) {
                    urlPart1 = MainActivity.decrypt(getResources().getString(R.string._vr_));
                    urlPart2 = MainActivity.decrypt(getResources().getString(R.string._b_));

                }
                // Asks for the ways within 20 m of the coordinates.
                motorURL = urlPart1 + params[0] + urlPart2;

                // ignoreContentType lets Jsoup accept a JSON reply. The body text is then reparsed
                // as JSON, with a 10000 ms timeout.
                Document doc = Jsoup.connect(motorURL).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:49.0) Gecko/20100101 Firefox/49.0").ignoreContentType(true).timeout(10000).get(); // parse main document
                JSONObject objRoad = new JSONObject(doc.body().text());

                // Initialize variables for road info
                maxSpeed = "";       // no limit at all
                String roadLabel = "";
                boolean preferred = false, prefMade = false;

                // Start analyzing the road info from overpass
                JSONArray arrayRoad = objRoad.optJSONArray("elements");
                // The first way always supplies a fallback limit and name through prefMade. Once a
                // way matches the remembered street name, later elements are skipped.
                for (int i = 0; i < arrayRoad.length(); i++) {
                    // does not break if preferable option is found
                    if (!preferred) {
                        // get the objects from the JSON array inside the root JSON object
                        JSONObject element = arrayRoad.getJSONObject(i);
                        // If the element type is "way", is good that we should record the speed limit
                        if (element.optString("type").equalsIgnoreCase("way")) {
                            JSONObject tags = element.getJSONObject("tags");
                            roadLabel = "";
                            String maxspeedTag = tags.optString("maxspeed");
                            String roadSpeed;
                            // Zone codes are mapped to km/h, and ":urban" is checked first.
                            // Numeric maxspeed values pass through unchanged.
                            if (maxspeedTag.contains(":urban"))
                                roadSpeed = "50";
                            else if (maxspeedTag.contains("FR:rural"))
                                roadSpeed = "80";
                            else if (maxspeedTag.contains(":trunk"))
                                roadSpeed = "110";
                            else if (maxspeedTag.contains(":motorway"))
                                roadSpeed = "130";
                            else
                                roadSpeed = maxspeedTag;

                            if (tags.optString("highway") != null) {
                                if (!tags.optString("ref").equalsIgnoreCase("")) {
                                    // add road number to string
                                    roadLabel = tags.optString("ref");
                                }
                                if (!tags.optString("name").equalsIgnoreCase("")) {
                                    // complete road number with road name
                                    roadLabel = roadLabel + " - " + tags.optString("name");
                                }
                                // if this way's name is very close to the road remembered from the last lookup
                                if (levenshteinDistance(streetName, roadLabel) <= 2) {
                                    maxSpeed = roadSpeed;
                                    osmStreetName = roadLabel;
                                    streetName = osmStreetName;
                                    preferred = true;
                                }
                            }
                            if (!prefMade) {
                                maxSpeed = roadSpeed;
                                osmStreetName = roadLabel;
                                prefMade = true;
                            }
                        }
                    }
                }
                // the road chosen here is the one the next lookup prefers
                streetName = osmStreetName;

                // The address lookup runs only when no OSM way gave a maxspeed.
                if (maxSpeed.equalsIgnoreCase("")) {
                    new AddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latLng);
                } else {
                    resultReady = true;
                }

                // the waiting loop for address task;
                long startTime = System.currentTimeMillis();
                // Waits at most 7000 ms for AddressTask's onPostExecute to set resultReady. When
                // no address lookup was started, the flag is already true.
                while (!(resultReady) && System.currentTimeMillis() - startTime < 7000) {
                    // wait until result was obtained
                }

                // Limit priority is the OSM maxspeed first, then the address lookup's category
                // with "130" shown as 110, and otherwise blank.
                if (!maxSpeed.equalsIgnoreCase("")) {
                    speedLimit = maxSpeed;
                }else if (!hereSpeedLimit.equalsIgnoreCase("")&&!hereSpeedLimit.equalsIgnoreCase("130")){
                    speedLimit = hereSpeedLimit;
                }
                else if (!hereSpeedLimit.equalsIgnoreCase("")&&hereSpeedLimit.equalsIgnoreCase("130")){
                    speedLimit = "110";
                }else speedLimit = "";

                // The road name prefers the address lookup's street, then the OSM name, but the
                // OSM name only when an OSM limit was found.
                if(!address.equalsIgnoreCase("")){
                    roadName = address;
                }
                else if(!maxSpeed.equalsIgnoreCase(""))
                    roadName = osmStreetName;
                else
                    roadName = "";

            } catch (Exception e) {
                e.printStackTrace();
                sdata = "No data";
            }
            return sdata;
        }


        // To run the download for road speed in background
        @Override
        protected String doInBackground(String... params) {
            return downloadRoadInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {

            // show the speed limit on the screen
            if (!(speedLimit.equalsIgnoreCase(""))) {
                speedLimitMax.setText(speedLimit);
            }

            // show the road name on the screen
            if (!roadName.equalsIgnoreCase("")) {
                osmName.setText(roadName);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // maxSpeed is cleared on the main thread before the background run, so a stale limit
            // is never reused.
            maxSpeed = "";
        }
    }

    /**
     * Keeps only two rows of length lhs + 1, so memory is linear. For example, "kitten" and
     * "sitting" give 3. An empty lhs returns rhs's length.
     */
    public static int levenshteinDistance(CharSequence lhs, CharSequence rhs) {
        int len0 = lhs.length() + 1;
        int len1 = rhs.length() + 1;

        // the array of distances
        int[] cost = new int[len0];
        int[] newcost = new int[len0];

        // initial cost of skipping prefix in String s0
        for (int i = 0; i < len0; i++) cost[i] = i;

        // dynamically computing the array of distances

        // transformation cost for each letter in s1
        for (int j = 1; j < len1; j++) {
            // initial cost of skipping prefix in String s1
            newcost[0] = j;

            // transformation cost for each letter in s0
            for (int i = 1; i < len0; i++) {
                // matching current letters in both strings
                int match = (lhs.charAt(i - 1) == rhs.charAt(j - 1)) ? 0 : 1;

                // computing cost for each transformation
                int cost_replace = cost[i - 1] + match;
                int cost_insert = cost[i] + 1;
                int cost_delete = newcost[i - 1] + 1;

                // keep minimum cost
                newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace);
            }

            // swap cost/newcost arrays
            int[] swap = cost;
            // Swapping the rows avoids allocating a new array for each character of rhs.
            cost = newcost;
            newcost = swap;
        }

        // the distance is the cost for transforming all letters in both strings
        return cost[len0 - 1];
    }

    public class AddressTask extends AsyncTask<String, Void, String> {

        public String getAddress(String... params) {
            String sdata = "";
            try {
                // Initialize all components for accessing internet and finding some string related parts

                if (addressPrefix.equalsIgnoreCase("") || addressSuffix.equalsIgnoreCase("")) {
                    addressPrefix = MainActivity.decrypt(getResources().getString(R.string._hr_));
                    addressSuffix = MainActivity.decrypt(getResources().getString(R.string._f_));
                }

                String url = addressPrefix + params[0] + ",25&mode=retrieveAddresses&locationAttributes=linkInfo&gen=9&app_id=YOUR_APP_ID&app_code=YOUR_APP_CODE";
                Document doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:49.0) Gecko/20100101 Firefox/49.0").ignoreContentType(true).timeout(10000).get(); // parse main document
                JSONObject objNomURL = new JSONObject(doc.body().text()); // JSON object with street address and speed category
                // Only the first View is read, and only the first result matching at street level
                // is used.
                JSONArray msg = objNomURL.getJSONObject("Response").getJSONArray("View").getJSONObject(0).getJSONArray("Result");
                String hereSpeedValue = "";
                for (int j = 0; j < msg.length(); j++) {


                    JSONObject nomResult = msg.getJSONObject(j);
                    if (nomResult.getString("MatchLevel").equalsIgnoreCase("street")) {
                        address = nomResult.getJSONObject("Location").getJSONObject("Address").getString("Street");
                        hereSpeedValue = nomResult.getJSONObject("Location").getJSONObject("LinkInfo").getString("SpeedCategory");
                        break;

                    }
                }
                if (!hereSpeedValue.equalsIgnoreCase("")) {


                    // Maps the speed category to km/h. Unknown categories leave the limit blank.
                    switch (hereSpeedValue) {
                        case "SC1":
                            hereSpeedLimit = "130+";
                            break;
                        case "SC2":
                            hereSpeedLimit = "130";
                            break;
                        case "SC3":
                            hereSpeedLimit = "100";
                            break;
                        case "SC4":
                            hereSpeedLimit = "90";
                            break;
                        case "SC5":
                            hereSpeedLimit = "70";
                            break;
                        case "SC6":
                            hereSpeedLimit = "50";
                            break;
                        case "SC7":
                            hereSpeedLimit = "30";
                            break;
                        case "SC8":
                            hereSpeedLimit = "10";
                            break;
                        default:
                            hereSpeedLimit = "";
                            break;
                    }
                }

            } catch (
                    Exception e) {
                e.printStackTrace();
                sdata = "No data";
            }
            return sdata;


        }

        // To run the address lookup in background
        @Override
        protected String doInBackground(String... params) {
            return getAddress(params);
        }

        @Override
        protected void onPostExecute(String result) {

            // This runs even when getAddress failed, since it catches every exception, so the
            // waiting loop is always released.
            resultReady = true;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing these and setting resultReady to false makes DownloadTask's wait loop block
            // until this task finishes.
            hereSpeedLimit = "";
            address = "";
            resultReady = false;
        }
    }

}
