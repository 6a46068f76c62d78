/*
 * Lets the user choose a place, by long-pressing the map or by typing an address, and then asks
 * remote JSON services for the speed limit of the road there. If a limit is found, the user can
 * copy it into the main screen's limit field. Typed addresses go from cautaSugestiiAdresa to
 * SuggestTask, then, directly or through createAddressDialog, to LocationLookupTask and finally to
 * SpeedLimitTask. A long press instead starts SpeedLimitTask and RouteSpeedTask side by side on
 * the thread pool. The tasks share results through the activity's fields, and SpeedLimitTask waits
 * on the done flags before combining them. Each service URL is built as prefix + query + suffix,
 * with the parts decoded once through MainActivity.decrypt and then cached.
 */
package ro.daldatix.quelleamende;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;

import unnamed.Tutorial;
import unnamed.ViewTarget;

/**
 * Registered as the map fragment's ready callback in onCreate, so map stays null until onMapReady
 * runs.
 */
public class Harta extends FragmentActivity implements OnMapReadyCallback
{
    private SharedPreferences prefs;

    private GoogleMap map;
	private AutoCompleteTextView addressInput;
	private ArrayAdapter suggestionAdapter;

	/**
	 * True means no lookup of that kind is in flight. Tasks set their flag to false in
	 * onPreExecute and back to true when they finish, both on the UI thread. SpeedLimitTask polls
	 * the flags from a background thread, and volatile makes those UI-thread writes visible to it.
	 */
	private volatile boolean roadLookupDone = true, suggestDone = true, streetLookupDone = true;

	/**
	 * labels and locationIds hold "__"-joined lists built by SuggestTask. maxSpeed comes from the
	 * way tags, categoryLimit from a speed category, and resultLimit and roadName are the combined
	 * answer shown to the user. The fields without an initializer start as null until a task's
	 * onPreExecute sets them.
	 */
	private String labels = "", locationIds = "", maxSpeed, categoryLimit, roadLabel, streetLabel, roadName, resultLimit;

    private String[] items = {""};
    /**
     * Set from the stored preference when the map becomes ready.
     */
    private float zoom;


	/**
	 * Empty until first use. Each task decodes its own prefix and suffix when either one is empty,
	 * then reuses them for later requests.
	 */
	private String lookupPrefix = "";
    private String lookupSuffix = "";
    private String suggestPrefix = "";
    private String suggestSuffix = "";
	private String routePrefix = "";
    private String routeSuffix = "";
	private String overpassPrefix = "";
	private String overpassSuffix = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_harta);

        // The map is delivered later through onMapReady, so no map call may happen in onCreate.
        SupportMapFragment supportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);

		addressInput = findViewById(R.id.address);
        suggestionAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, items);
        addressInput.setAdapter(suggestionAdapter);
        // A threshold of 1 lets the dropdown appear after the first typed character.
        addressInput.setThreshold(1);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The flag is written before the tutorial is shown, so it appears at most once, even if
        // the screen is left partway through it. commit writes synchronously.
        if(prefs.getBoolean("wasAlreadyTutoMapClick", false) == false)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("wasAlreadyTutoMapClick", true);
            editor.commit();
            new Tutorial.Builder(this)
                    .setTarget(new ViewTarget(findViewById(R.id.address)))
                    .setTitle(getResources().getString(R.string.choose_location))
                    .setDescription(getResources().getString(R.string.click_location))
                    .useDefaults()
                    .setStyle(R.style.CustomTutorialStyle)
                    .show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The stored point and zoom come from the last long press, and the literals are used only
        // until one has been saved. Preferences hold floats, so the coordinates lose some
        // precision.
        double startingLat = prefs.getFloat("storedLat", 48.85340f);
        double startingLong = prefs.getFloat("storedLong", 2.48f);
        zoom = prefs.getFloat("storedZoom", 10);
        LatLng currentLocation = new LatLng(startingLat, startingLong);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, zoom));

        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
        {
            @Override
            public void onMapLongClick(LatLng latLng)
            {
                final String coord;
                // The point and current zoom are saved before the zoom check, so even a press that
                // is rejected for low zoom moves the next opening of the map to this spot.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat("storedLat", (float)latLng.latitude);
                editor.putFloat("storedLong", (float)latLng.longitude);
                editor.putFloat("storedZoom", map.getCameraPosition().zoom);
                editor.commit();

                // Zoom below 14 only shows a hint; for example, 12.5 shows the alert, while 14.0
                // goes on to the confirmation dialog.
                if(map.getCameraPosition().zoom < 14)
                {
                    showAlert(getResources().getString(R.string.zoom_title), getResources().getString(R.string.zoom_content), "OK");
                }
                else
                {
                    // Builds "lat,long" with Double.toString, for example "48.8534,2.48", which
                    // both tasks splice into their URLs.
                    coord = Double.toString(latLng.latitude) + "," + Double.toString(latLng.longitude);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Harta.this);
                    builder.setTitle(getResources().getString(R.string.live_tilte));
                    builder.setMessage(getResources().getString(R.string.live_content));
                    builder.setPositiveButton("OUI", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Clears the previous answer before the two lookups share the same
                            // coordinate. executeOnExecutor runs each task's onPreExecute right
                            // away on this thread, so RouteSpeedTask has marked roadLookupDone
                            // false before this handler returns. SpeedLimitTask makes its own
                            // request before it starts polling that flag.
                            setResultLimit("");
                            setRoadName("");
                            new SpeedLimitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{coord});
                            new RouteSpeedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{coord});
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("Non", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

	/**
	 * Resolves a locationId from the suggestion service into a position, a street label and a
	 * category limit, then hands the position to SpeedLimitTask.
	 */
	private class LocationLookupTask extends AsyncTask
    {
        /**
         * Written on the background thread and read in moveToLocation after the task completes.
         */
        private LatLng latLng;

		private String fetchLocation(String... params)
        {
            String speedCategory = "";
            String string = "";
            String coord = "";
            int j;
            JSONObject item;

            try
            {
                if(lookupPrefix.equalsIgnoreCase("") || lookupSuffix.equalsIgnoreCase(""))
                {
                    lookupPrefix = MainActivity.decrypt(getResources().getString(R.string.loc_pref));
                    lookupSuffix = MainActivity.decrypt(getResources().getString(R.string.loc_suff));
                }

                // params[0] is a locationId and is inserted as is, without URL encoding.
                String url = lookupPrefix + params[0] + lookupSuffix;

                Document doc = HttpConnection.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:49.0) Gecko/20100101 Firefox/49.0").ignoreContentType(true).timeout(10000).get();
                JSONObject obj = new JSONObject(doc.body().text());
                // Only the first view is read. A missing key throws, and the catch turns that into
                // "No data".
                JSONArray result = obj.getJSONObject("response").getJSONArray("view").getJSONObject(0).getJSONArray("result");
                for(j = 0; j < result.length(); j++)
                {
                    item = result.getJSONObject(j);
                    String matchLevel = item.getString("matchLevel");
                    // The first result at street or houseNumber level wins and ends the loop. If
                    // none match, coord stays "" and moveToLocation neither moves nor alerts.
                    if(matchLevel.equalsIgnoreCase("street") || matchLevel.equalsIgnoreCase("houseNumber"))
                    {
                        setStreetLabel(item.getJSONObject("location").getJSONObject("address").getString("label"));
                        speedCategory = item.getJSONObject("location").getJSONObject("linkInfo").getString("speedCategory");
                        coord = Double.toString(item.getJSONObject("location").getJSONObject("displayPosition").getDouble("latitude")) + "," + Double.toString(item.getJSONObject("location").getJSONObject("displayPosition").getDouble("longitude"));
                        latLng = new LatLng(item.getJSONObject("location").getJSONObject("displayPosition").getDouble("latitude"), item.getJSONObject("location").getJSONObject("displayPosition").getDouble("longitude"));
                        break;
                    }
                }

                // Maps a category code to a limit string, for example "SC4" to "90" and "SC1" to
                // "130+". An unknown code gives "". RouteSpeedTask uses the same table.
                if(!speedCategory.equalsIgnoreCase(""))
                {
                    switch (speedCategory)
                    {
                        case "SC1":
                            setCategoryLimit("130+");
                            break;

                        case "SC2":
                            setCategoryLimit("130");
                            break;

                        case "SC3":
                            setCategoryLimit("100");
                            break;

                        case "SC4":
                            setCategoryLimit("90");
                            break;

                        case "SC5":
                            setCategoryLimit("70");
                            break;

                        case "SC6":
                            setCategoryLimit("50");
                            break;

                        case "SC7":
                            setCategoryLimit("30");
                            break;

                        case "SC8":
                            setCategoryLimit("10");
                            break;

                        default:
                            setCategoryLimit("");
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                // Any network failure, timeout after 10000 ms or JSON error makes the task return
                // "No data", which moveToLocation reports as an address not found.
                e.printStackTrace();
                string = "No data";
                return string;
            }
            return coord;
        }

        private void moveToLocation(String result)
        {
            // Success is any non-empty value other than "No data". Only then is the returned
            // coordinate handed to a speed lookup; a failed lookup says the address was not found.
            if(!result.equalsIgnoreCase("No data") && !result.equalsIgnoreCase(""))
            {
                new SpeedLimitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{result});
                // Zoom 17 centres closely on the resolved address while the speed lookup runs.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
            else if(result.equalsIgnoreCase("No data"))
            {
                showAlert("Adresse non trouvée!", "Introduisez une adresse correcte...", "OK");
            }
            // Set in every outcome, right after any SpeedLimitTask has been started on this same
            // UI turn, so that task's wait can end.
            setStreetLookupDone(true);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Clears the shared results on the UI thread before the background fetch, so a value
            // left from an earlier lookup cannot be mistaken for this one.
            setCategoryLimit("");
            setStreetLabel("");
            setStreetLookupDone(false);
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return fetchLocation((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            moveToLocation((String)o);
        }
    }

	/**
	 * Fetches address suggestions for the typed text. Its result string tells showSuggestions what
	 * to do: "" (one match, chained straight to a lookup, or no street matches), "multipleChoise",
	 * "noChoise" or "No data".
	 */
	private class SuggestTask extends AsyncTask 
	{
		private String fetchSuggestions(String... params)
        {
            JSONObject item;
            String string = "";
            try
            {
                if(suggestPrefix.equalsIgnoreCase("") || suggestSuffix.equalsIgnoreCase(""))
                {
                    suggestPrefix = MainActivity.decrypt(getResources().getString(R.string.sugg_pref));
                    suggestSuffix = MainActivity.decrypt(getResources().getString(R.string.sugg_suff));
                }

                // The query is URL-encoded as UTF-8, so "rue de la paix" is sent as
                // "rue+de+la+paix".
                String url = suggestPrefix + URLEncoder.encode(params[0], "UTF-8") + suggestSuffix;

                Document doc = HttpConnection.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:49.0) Gecko/20100101 Firefox/49.0").ignoreContentType(true).timeout(10000).get();
                JSONObject obj = new JSONObject(doc.body().text());
                JSONArray result = obj.getJSONArray("suggestions");

                Integer resultSize = result.length();
                // A single suggestion goes straight to LocationLookupTask whatever its match
                // level. string stays "", so showSuggestions shows nothing for it.
                if(resultSize == 1)
                {
                    item = result.getJSONObject(0);
                    final String[] temp = {item.getString("locationId")};
                    // An AsyncTask must be started on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new LocationLookupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp);
                        }
                    });
                }
                else if(resultSize > 1)
                {
                    // With several suggestions, only those at street level are kept, each followed
                    // by "__"; two such matches give labels "A__B__". If none is at street level,
                    // string stays "" and no dialog opens.
                    setLabels("");
                    setLocationIds("");
                    int i;

                    for(i = 0; i < result.length(); i++)
                    {
                        item = result.getJSONObject(i);
                        if(item.getString("matchLevel").equalsIgnoreCase("street"))
                        {
                            String label = item.getString("label");
                            String locationId = item.getString("locationId");

                            setLabels(getLabels() + label + "__");
                            setLocationIds(getLocationIds() + locationId + "__");
                            string = "multipleChoise";
                        }
                    }
                }
                else if(resultSize < 1)
                {
                    // Zero suggestions makes showSuggestions show the address-not-found alert.
                    string = "noChoise";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                string = "No data";
            }
            return string;
        }

		private void showSuggestions(String result)
        {
            // Marked done before any dialog opens, whatever the result.
            setSuggestDone(true);
            if(result.equalsIgnoreCase("multipleChoise"))
		    {
                Dialog dialog = createAddressDialog();
                dialog.show();
            }
		    else if(result.equalsIgnoreCase("noChoise") || result.equalsIgnoreCase("No data"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(Harta.this);
                builder.setTitle("Adresse non trouvée!");
                builder.setMessage("Introduisez une adresse correcte...");
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			setSuggestDone(false);
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return fetchSuggestions((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object o)
		{
			showSuggestions((String)o);
		}
	}

	/**
	 * Reads the labels and locationIds lists filled by SuggestTask, and is only called from its
	 * onPostExecute, after they are complete.
	 */
	public Dialog createAddressDialog()
    {
        // split drops the trailing empty entry, so "A__B__" gives {"A", "B"}. The picked position
        // indexes locationIdList directly.
        String[] labelList = labels.split("__");
        final String[] locationIdList = locationIds.split("__");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Item 0 starts out checked, but a lookup starts only on a tap. Tapping any item,
        // including the first, launches it at once, because there is no confirm button.
        builder.setTitle("Adresses trouvées").setSingleChoiceItems(labelList, 0, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String[] temp = {locationIdList[which]};
                new LocationLookupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp);
                dialog.cancel();
            }
        }).setNegativeButton("Renoncer", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        return builder.create();
    }

    /**
     * Shows a blocking progress dialog, reads the first way's tags at a coordinate, waits for the
     * other lookups, merges all results into resultLimit and roadName, and then shows the answer.
     */
    private class SpeedLimitTask extends AsyncTask
    {
        private ProgressDialog progressDialog;

        private String fetchSpeedLimit(String... params)
        {
            String string = "";
            int i;
            JSONObject obj;
            JSONArray ways;
            JSONObject way;
            JSONObject tags;
            boolean continueSearch = true;
            long startSearchTime;

            try
            {
                if(overpassPrefix.equalsIgnoreCase("") || overpassSuffix.equalsIgnoreCase(""))
                {
                    overpassPrefix = MainActivity.decrypt(getResources().getString(R.string.over_pref));
                    overpassSuffix = MainActivity.decrypt(getResources().getString(R.string.over_suff));
                }

                // params[0] is a "lat,long" string, from either the long press or
                // LocationLookupTask.
                String url = overpassPrefix + params[0] + overpassSuffix;

                Document doc = HttpConnection.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:49.0) Gecko/20100101 Firefox/49.0").ignoreContentType(true).timeout(10000).get();
                obj = new JSONObject(doc.body().text());

                setMaxSpeed("");

                // optJSONArray gives null when "elements" is absent; the length call then throws
                // and the catch returns "No data".
                ways = obj.optJSONArray("elements");
                for(i = 0; i < ways.length(); i++)
                {
                    // Only the first element whose type is "way" is read, after which
                    // continueSearch ends the loop.
                    if(!continueSearch)
                    {
                        break;
                    }
                    way = ways.getJSONObject(i);
                    if(way.optString("type").equalsIgnoreCase("way"))
                    {
                        continueSearch = false;
                        tags = way.getJSONObject("tags");

                        setMaxSpeed(tags.optString("maxspeed"));

                        // Symbolic tag values become numbers: anything containing ":urban" gives
                        // "50", "FR:rural" gives "80", ":trunk" gives "110" and ":motorway" gives
                        // "130". A numeric value such as "70" is kept unchanged.
                        if(getMaxSpeed().contains(":urban"))
                        {
                            setMaxSpeed("50");
                        }
                        else if(getMaxSpeed().contains("FR:rural"))
                        {
                            setMaxSpeed("80");
                        }
                        else if(getMaxSpeed().contains(":trunk"))
                        {
                            setMaxSpeed("110");
                        }
                        else if(getMaxSpeed().contains(":motorway"))
                        {
                            setMaxSpeed("130");
                        }

                        if(tags.optString("highway") != null)
                        {
                            setRoadLabel("");
                            // With ref "D123" and name "Rue X", the label becomes "D123 - Rue X".
                            if(!tags.optString("ref").equalsIgnoreCase(""))
                            {
                                setRoadLabel(tags.optString("ref"));
                            }
                            if(!tags.optString("name").equalsIgnoreCase(""))
                            {
                                setRoadLabel(getRoadLabel() + " - " + tags.optString("name"));
                            }
                        }
                    }
                }

                // Spins until both the route and street lookups report done, or until 10 s pass. A
                // flag that no task has cleared is still true, so in the address flow only the
                // street flag matters, and in the long-press flow only the road flag matters.
                startSearchTime = System.currentTimeMillis();

                while(isRoadLookupDone() == false || isStreetLookupDone() == false)
                {
                    long elapsedTime = System.currentTimeMillis();
                    if(elapsedTime - startSearchTime >= 10000) //Timeout for 10 seconds
                    {
                        break;
                    }
                }
                // Precedence is the way's max speed first, then the category limit. A category of
                // "130" is replaced by "110", so for example an empty maxSpeed with category "130"
                // gives "110", while "130+" is kept as is.
                if(!getMaxSpeed().equalsIgnoreCase(""))
                {
                    setResultLimit(getMaxSpeed());
                }
                else if(!getCategoryLimit().equalsIgnoreCase("") && !getCategoryLimit().equalsIgnoreCase("130"))
                {
                    setResultLimit(getCategoryLimit());
                }
                else if(!getCategoryLimit().equalsIgnoreCase("") && getCategoryLimit().equalsIgnoreCase("130"))
                {
                    setResultLimit("110");
                }
                else
                {
                    setResultLimit("");
                }

                // Prefers the street label from the other lookup. The way's road label is used
                // only when the way also gave a max speed.
                if(!getStreetLabel().equalsIgnoreCase(""))
                {
                    setRoadName(getStreetLabel());
                }
                else if(!getMaxSpeed().equalsIgnoreCase(""))
                {
                    setRoadName(getRoadLabel());
                }
                else
                {
                    setRoadName("");
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                string = "No data";
            }
            // The returned string is not used by showSpeedResult, which decides only from
            // resultLimit, so a failure shows the unknown-limit message.
            return string;
        }

        private void showSpeedResult(String result)
        {
            progressDialog.hide();
            progressDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(Harta.this);
            builder.setTitle("Resultat de la recherche");

            // An empty resultLimit means no source gave a limit, so only an OK button is offered.
            if(!getResultLimit().equalsIgnoreCase(""))
            {
                builder.setMessage("La limite de vitesse sur " + getRoadName() + " est de " + getResultLimit() + "Km/h.\n\n" + "Voulez vous utiliser cette vitesse pour calculer une sanction?");
                builder.setPositiveButton("OUI", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Accepting copies the limit into the main screen's limit field and closes
                        // this activity.
                        MainActivity.speedLimitView.setText(getResultLimit());
                        dialog.cancel();
                        finish();
                    }
                });
                builder.setNegativeButton("Non", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
            }
            else
            {
                builder.setMessage("La limite de vitesse inconu!");
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
            }
            builder.show();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Resets the shared fields on the UI thread before the request. The progress dialog
            // cannot be cancelled, so it stays up until onPostExecute.
            setMaxSpeed("");
            setRoadLabel("");
            setResultLimit("");
            setRoadName("");
            progressDialog = new ProgressDialog(Harta.this);
            progressDialog.setTitle("Attandez svp...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return fetchSpeedLimit((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            showSpeedResult((String) o);
        }
    }

    /**
     * Runs only from a long press, alongside SpeedLimitTask. It reverse-looks-up the coordinate to
     * fill streetLabel and categoryLimit, and its return value only signals that it has finished.
     */
    private class RouteSpeedTask extends AsyncTask
    {
        private String fetchRouteSpeed(String... params)
        {
            String speedCategory = "";
            int i;
            String string = "";

            try
            {
                if(routePrefix.equalsIgnoreCase("") || routeSuffix.equalsIgnoreCase(""))
                {
                    routePrefix = MainActivity.decrypt(getResources().getString(R.string.rout_pref));
                    routeSuffix = MainActivity.decrypt(getResources().getString(R.string.rout_suff));
                }

                String url = routePrefix + params[0] + routeSuffix;

                Document doc = HttpConnection.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:49.0) Gecko/20100101 Firefox/49.0").ignoreContentType(true).timeout(10000).get();
                JSONObject obj = new JSONObject(doc.body().text());
                // Same layout as the location response but with capitalised keys. A missing key
                // throws and yields "No data".
                JSONArray result = obj.getJSONObject("Response").getJSONArray("View").getJSONObject(0).getJSONArray("Result");
                for(i = 0; i < result.length(); i++)
                {
                    JSONObject item = result.getJSONObject(i);
                    // Only a street-level match is accepted, and only the bare street name is
                    // stored, not the full address label.
                    if(item.getString("MatchLevel").equalsIgnoreCase("street"))
                    {
                        setStreetLabel(item.getJSONObject("Location").getJSONObject("Address").getString("Street"));
                        speedCategory = item.getJSONObject("Location").getJSONObject("LinkInfo").getString("SpeedCategory");
                        break;
                    }
                }

                if(!speedCategory.equalsIgnoreCase(""))
                {
                    switch (speedCategory)
                    {
                        case "SC1":
                            setCategoryLimit("130+");
                            break;

                        case "SC2":
                            setCategoryLimit("130");
                            break;

                        case "SC3":
                            setCategoryLimit("100");
                            break;

                        case "SC4":
                            setCategoryLimit("90");
                            break;

                        case "SC5":
                            setCategoryLimit("70");
                            break;

                        case "SC6":
                            setCategoryLimit("50");
                            break;

                        case "SC7":
                            setCategoryLimit("30");
                            break;

                        case "SC8":
                            setCategoryLimit("10");
                            break;

                        default:
                            setCategoryLimit("");
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                string = "No data";
            }
            return string;
        }

        private void finishRouteLookup(String result)
        {
            // Releases SpeedLimitTask's wait whether this lookup succeeded or not.
            setRoadLookupDone(true);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Writes the same categoryLimit and streetLabel fields that LocationLookupTask uses.
            // Each is cleared here so SpeedLimitTask only combines values from the current press.
            setCategoryLimit("");
            setStreetLabel("");
            setRoadLookupDone(false);
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return fetchRouteSpeed((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            finishRouteLookup((String)o);
        }
    }

	/**
	 * Shows a dialog whose one button only closes it.
	 */
	private void showAlert(String title, String message, String neutralButton)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(Harta.this);
    	builder.setTitle(title);
    	builder.setMessage(message);
    	builder.setPositiveButton(neutralButton, new DialogInterface.OnClickListener()
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int which)
    		{
    			dialog.cancel();
    		}
    	});
        builder.show();
    }

	/**
	 * Reads the typed address and, if it is not empty, starts SuggestTask. The text is not
	 * trimmed, so blank spaces are sent as a query, and the View argument is not read.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void cautaSugestiiAdresa (View v)
	{
        String[] addressQuery = {addressInput.getText().toString()};

        if(!addressQuery[0].equalsIgnoreCase(""))
		{
            new SuggestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addressQuery);
		}
		else
		{
			showAlert(getResources().getString(R.string.no_address_title), getResources().getString(R.string.no_address_content), "OK");
		}
    }

	private String getLabels()
	{
		return labels;
	}
	
	private void setLabels(String string)
	{
		this.labels = string;
	}

	private String getLocationIds()
	{
		return locationIds;
	}
	
	private void setLocationIds(String string)
	{
		this.locationIds = string;
	}
	
	@Override
	public void onBackPressed()
	{
        // Ends this activity directly on back.
        finish();
    }
	
	/**
	 * Written only on the UI thread by RouteSpeedTask, and read by SpeedLimitTask's background
	 * loop.
	 */
	private void setRoadLookupDone(boolean bool)
	{
		roadLookupDone = bool;
	}
	
	private boolean isRoadLookupDone()
	{
		return roadLookupDone;
	}
	
	/**
	 * Filled from the first way's tags in SpeedLimitTask, which also reads it when it merges the
	 * results.
	 */
	private void setMaxSpeed(String string)
	{
		maxSpeed = string;
	}
	
	/**
	 * Written by LocationLookupTask or RouteSpeedTask from the speed category, and read by
	 * SpeedLimitTask after its wait.
	 */
	private void setCategoryLimit(String string)
	{
		categoryLimit = string;
	}

	/**
	 * The final limit shown to the user and copied to the main screen when accepted.
	 */
	private void setResultLimit(String string)
	{
		resultLimit = string;
	}

	private String getCategoryLimit()
	{
		return categoryLimit;
	}
	
	private String getMaxSpeed()
	{
		return maxSpeed;
	}

	private String getResultLimit()
	{
		return resultLimit;
	}

	private String getRoadName()
	{
		return roadName;
	}

	private void setRoadName(String string)
	{
		roadName = string;
	}
	
	private void setRoadLabel(String string)
	{
		roadLabel = string;
	}
	
	private String getRoadLabel()
	{
		return roadLabel;
	}
	
	/**
	 * Written by both LocationLookupTask and RouteSpeedTask. When set, it takes priority for
	 * roadName.
	 */
	private void setStreetLabel(String string)
	{
		streetLabel = string;
	}
	
	private String getStreetLabel()
	{
		return streetLabel;
	}
	
	/**
	 * Cleared and set by LocationLookupTask, and polled by SpeedLimitTask's wait loop.
	 */
	private void setStreetLookupDone(boolean bool)
	{
		streetLookupDone = bool;
	}
	
	private boolean isStreetLookupDone()
	{
		return streetLookupDone;
	}
	
	private void setSuggestDone(boolean bool)
	{
		suggestDone = bool;
	}
}
