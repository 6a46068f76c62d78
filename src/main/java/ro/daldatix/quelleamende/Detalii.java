/*
 * Shows the details of one speed sanction, either worked out live from MainActivity's static state
 * (switches, speeds and its Sanction calculator) or rebuilt from a saved history string, and puts
 * an ad banner below. The bottom button does one of two things depending on where the screen was
 * opened from. For a live result it joins every shown label into a "__D__"-delimited record and
 * stores it in MainActivity.historyStore. For a history entry it deletes that entry by id,
 * rebuilds History's static list, key/value arrays and totals from the store, then closes. The
 * sixteen-field order written in salvareSanctiune must match the order read back in onCreate and
 * in the totals loop.
 */
package ro.daldatix.quelleamende;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.HistoryEntry;
import unnamed.Sanction;

public class Detalii extends AppCompatActivity {
    public TextView amendaLabel;
    public TextView amendaMicaLabel;
    public TextView amendaMijlociaLabel;
    public TextView amendaMareLabel;
    public TextView subtitleText;
    public TextView secondSubtitleText;
    public TextView instantaneuValueText;
    public TextView valideView;
    public TextView permisDesc;
    public TextView markedText;
    public TextView adjustedText;
    public TextView noteText;
    public TextView descriere;
    public TextView titleText;
    /**
     * One params object is shared by permisDesc and descriptionLayout, so later rule changes on it
     * can also move views it was already given to.
     */
    public RelativeLayout.LayoutParams titleParams;
    public RelativeLayout descriptionLayout;
    public TextView detaliiTitleText;

    public TextView typeText;

    public TextView salveaza;

    /**
     * True when opened from the history list; in both onCreate and salvareSanctiune it picks
     * restore-and-delete instead of compute-and-save.
     */
    public Boolean fromHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalii);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry extras; getBoolean gives false when isFromHistory is
        // absent, which selects the live-result branch.
        Bundle getBundle = this.getIntent().getExtras();
        fromHistory = getBundle.getBoolean("isFromHistory");

        //gaseste controalele layoutului
        amendaLabel = findViewById(R.id.detalii_amenda);
        amendaMicaLabel = findViewById(R.id.detalii_amenda_mica);
        amendaMijlociaLabel = findViewById(R.id.detalii_amenda_mijlocie);
        amendaMareLabel = findViewById(R.id.detalii_amenda_mare);
        subtitleText = findViewById(R.id.detalii_subtitle);
        secondSubtitleText = findViewById(R.id.detalii_second_subtitle);
        salveaza = findViewById(R.id.salveaza_sanctiune);
        descriere = findViewById(R.id.detalii_value_description);
        detaliiTitleText = findViewById(R.id.description_label);
        permisDesc = findViewById(R.id.label_permis_desc);
        noteText = findViewById(R.id.detalii_note);
        markedText = findViewById(R.id.detalii_value_marked);
        adjustedText = findViewById(R.id.detalii_value_adjusted);
        instantaneuValueText = findViewById(R.id.detalii_value_instantaneu);
        valideView = findViewById(R.id.detalii_value_valide);
        typeText = findViewById(R.id.detalii_type);
        titleText = findViewById(R.id.detalii_titlu_text);

        titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // By default the shared params align a view's top with the first fine subtitle; the
        // branches below reassign them to move the points or description block up.
        titleParams.addRule(RelativeLayout.ALIGN_TOP, R.id.detalii_subtitle);

        descriptionLayout = findViewById(R.id.layout_description);

        if (!fromHistory) {
            // Live branch: every value is read from MainActivity's static fields and switches, so
            // that screen must already have computed a result.
            if (MainActivity.mobileRadarSwitch.isChecked()) {
                typeText.setText("Mobile");
            }
            // Only one note is appended, and the young-driver note wins over the rain note.
            if (MainActivity.youngDriverSwitch.isChecked()) {
                noteText.setText(noteText.getText().toString() + "\n(jeune cond.)");
            } else if (MainActivity.rainSwitch.isChecked()) {
                noteText.setText(noteText.getText().toString() + "\n(pluie/autre precip.)");
            }
            // speedLimit is the posted limit, speedView holds the speed as entered, and
            // adjustedSpeed is the value the sanction was computed from.
            markedText.setText(MainActivity.speedLimit + " Km/h");
            adjustedText.setText(MainActivity.speedView.getText().toString() + " Km/h");
            valideView.setText(MainActivity.adjustedSpeed + " Km/h");
            Sanction sc = MainActivity.sanctionCalculator;
            // Three cases: a fixed fine shows the base, reduced and increased amounts; only a
            // ceiling (maxFine) shows "up to" and hides the tier labels; neither means no sanction
            // and hides the fine block.
            if (sc.fine != 0) {
                amendaLabel.setText(MainActivity.sanctionCalculator.fine + "€");
                amendaMicaLabel.setText(MainActivity.sanctionCalculator.reducedFine + "€");
                amendaMijlociaLabel.setText(MainActivity.sanctionCalculator.increasedFine + "€");
                if (MainActivity.sanctionCalculator.description.equalsIgnoreCase("")) {
                    titleParams.removeRule(RelativeLayout.ALIGN_TOP);
                    titleParams.addRule(RelativeLayout.ALIGN_TOP, R.id.description_label);
                    descriptionLayout.setLayoutParams(titleParams);
                }
            } else if (sc.maxFine != 0) {
                amendaMareLabel.setText("Amende jusqu'a");
                amendaLabel.setText(MainActivity.sanctionCalculator.maxFine + "€");
                permisDesc.setLayoutParams(titleParams);
                subtitleText.setVisibility(View.INVISIBLE);
                secondSubtitleText.setVisibility(View.INVISIBLE);
                amendaMicaLabel.setVisibility(View.INVISIBLE);
                amendaMijlociaLabel.setVisibility(View.INVISIBLE);
            } else {
                titleText.setText("Aucune sanction");
                amendaMareLabel.setText("Pas d'amende");
                amendaLabel.setVisibility(View.INVISIBLE);
                subtitleText.setVisibility(View.INVISIBLE);
                secondSubtitleText.setVisibility(View.INVISIBLE);
                amendaMicaLabel.setVisibility(View.INVISIBLE);
                amendaMijlociaLabel.setVisibility(View.INVISIBLE);
                descriptionLayout.setVisibility(View.INVISIBLE);
            }
            // Zero points swaps in the "no points lost" text and lifts it using the shared params;
            // the points value is emptied, and the totals loop reads that empty field as zero.
            if (MainActivity.sanctionCalculator.points != 0) {
                instantaneuValueText.setText(MainActivity.sanctionCalculator.points + " point(s)");
            } else {
                permisDesc.setText(MainActivity.resources.getString(R.string.pierdere_zero_puncte));
                permisDesc.setLayoutParams(titleParams);
                instantaneuValueText.setText("");
                instantaneuValueText.setVisibility(View.INVISIBLE);
            }
            if (!MainActivity.sanctionCalculator.description.equalsIgnoreCase("")) {
                descriere.setText(MainActivity.sanctionCalculator.description);
            } else {
                descriere.setText("");
                detaliiTitleText.setVisibility(View.INVISIBLE);
                descriere.setVisibility(View.INVISIBLE);
            }
        } else {
            // The record must hold at least sixteen "__D__"-separated fields in the exact order
            // salvareSanctiune writes them, or an index below throws.
            String detaliiString = getBundle.getString("detalii");
            String[] tokenizedDetalii = detaliiString.split("__D__");
            titleText.setText(tokenizedDetalii[0]);
            amendaLabel.setText(tokenizedDetalii[1]);
            amendaMicaLabel.setText(tokenizedDetalii[2]);
            amendaMijlociaLabel.setText(tokenizedDetalii[3]);
            amendaMareLabel.setText(tokenizedDetalii[4]);
            subtitleText.setText(tokenizedDetalii[5]);
            secondSubtitleText.setText(tokenizedDetalii[6]);
            descriere.setText(tokenizedDetalii[7]);
            detaliiTitleText.setText(tokenizedDetalii[8]);
            noteText.setText(tokenizedDetalii[9]);
            markedText.setText(tokenizedDetalii[10]);
            adjustedText.setText(tokenizedDetalii[11]);
            valideView.setText(tokenizedDetalii[12]);
            permisDesc.setText(tokenizedDetalii[13]);
            instantaneuValueText.setText(tokenizedDetalii[14]);
            typeText.setText(tokenizedDetalii[15]);
            // The same button now deletes, since salvareSanctiune checks fromHistory.
            salveaza.setText("EFFACER CETTE SANCTION");
            // An empty points field marks a saved result with no points lost, mirroring the live
            // branch's zero-points case.
            if (instantaneuValueText.getText().toString().equalsIgnoreCase("")) {
                permisDesc.setText("Aucun point permis perdue.");
                permisDesc.setLayoutParams(titleParams);
                instantaneuValueText.setVisibility(View.INVISIBLE);
            }
            // No saved description: hide the label and text and pull the description layout up to
            // the label's top, as the live branch does.
            if (descriere.getText().toString().equalsIgnoreCase("")) {
                detaliiTitleText.setVisibility(View.INVISIBLE);
                descriere.setVisibility(View.INVISIBLE);
                titleParams.removeRule(RelativeLayout.ALIGN_TOP);
                titleParams.addRule(RelativeLayout.ALIGN_TOP, R.id.description_label);
                descriptionLayout.setLayoutParams(titleParams);
            }
        }

        //facem layoutul pt mengrames reclama
        AdView mAdView = new AdView(this);
        // The banner is built in code and added to reklam_layout below, not declared in the layout
        // file.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        Bundle extras = new Bundle();
        // The extras bundle travels with the request through the AdMob adapter.
        extras.putString("npa", "0");

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        mAdView.loadAd(adRequest);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout rLayout = findViewById(R.id.reklam_layout);
        rLayout.addView(mAdView, params1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to whichever
        // screen launched this one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as the save/delete button's click handler; it always shows
     * MainActivity's interstitial ad first.
     */
    @TargetApi(11)
    public void salvareSanctiune(View view) {
        MainActivity.showInterstitialAd();
        if (!fromHistory) {
            // Record layout: a "__DETALII__" marker, then sixteen label texts joined by "__D__" in
            // title, fine, reduced, increased, fine caption, two subtitles, description,
            // description label, note, limit, entered, adjusted, points caption, points, type
            // order.
            String detaliiSanctiune = "__DETALII__" + titleText.getText().toString() + "__D__" + amendaLabel.getText().toString() + "__D__" + amendaMicaLabel.getText().toString() + "__D__" + amendaMijlociaLabel.getText().toString() + "__D__" + amendaMareLabel.getText().toString() + "__D__" + subtitleText.getText().toString() + "__D__" + secondSubtitleText.getText().toString() + "__D__" + descriere.getText().toString() + "__D__" + detaliiTitleText.getText().toString() + "__D__" + noteText.getText().toString() + "__D__" + markedText.getText().toString() + "__D__" + adjustedText.getText().toString() + "__D__" + valideView.getText().toString() + "__D__" + permisDesc.getText().toString() + "__D__" + instantaneuValueText.getText().toString() + "__D__" + typeText.getText().toString();
            //daca nu vine din history
            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
            // The current date is formatted day/month/year in the device's default time zone to
            // prefix the history key.
            String format = s.format(new Date());
            // Builds a key such as "dd/MM/yyyy - 95kmh_sur_secteur_à_100_kmh" for adjusted speed
            // 95 and speed limit 100. The underscores become spaces when the list is shown.
            MainActivity.historyStore.addEntry(new HistoryEntry(format + " - " + MainActivity.adjustedSpeed + "kmh_sur_secteur_à_" + MainActivity.speedLimit + "_kmh", MainActivity.sanctionCalculator.getSummary() + detaliiSanctiune));
            // Confirms the save; the screen stays open, so pressing again stores a second entry.
            Toast.makeText(this, getResources().getString(R.string.alerte_sanctiune_lamie), Toast.LENGTH_LONG).show();
        } else {
            // idInDb is supplied by the history screen when it opens this entry.
            String idInDb = getIntent().getExtras().getString("idInDb");
            MainActivity.historyStore.deleteEntry(idInDb);
            Toast.makeText(this, getResources().getString(R.string.alerte_sanctiune_effacata_cu_succes), Toast.LENGTH_LONG).show();
            List<HistoryEntry> entries = MainActivity.historyStore.getAllEntries();
            // History is rebuilt from the store after deletion; at most 250 entries are copied,
            // and any beyond that are left out of the list and totals.
            String[] keys = new String[250];
            String[] values = new String[250];
            Iterator<HistoryEntry> iterator = entries.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                HistoryEntry pereche = iterator.next();
                if (!(250 > index)) {
                    break;
                }
                keys[index] = pereche.getKey();
                values[index] = pereche.getValue();
                index++;
            }
            // entryCount becomes the number of entries copied, from 0 to 250.
            History.entryCount = index;
            if (0 != index) {
                History.listAdapter.clear();
                // index now points at the last filled slot and counts down alongside pos.
                index--;
                //elementele sunt salvate intr-un array
                int i = 0;
                String str;
                int u = 0;
                int s;
                // Walking pos backwards puts the newest-stored entry first in the list, while
                // entryKeys and entryValues keep store order; e.g. entries A,B,C give list C,B,A
                // with entryKeys[0]=A and entryKeys[2]=C.
                for (int pos = History.entryCount - 1; pos >= 0; pos--) {
                    // Keys use underscores in place of spaces, so "95kmh_sur_secteur" is shown as
                    // "95kmh sur secteur".
                    str = keys[pos].replaceAll("_", " ");
                    History.listAdapter.add(str);
                    str = values[pos];
                    // 11 is the length of "__DETALII__", so the substring starts at the first
                    // field after the marker and skips the summary prefix.
                    s = str.indexOf("__DETALII__") + 11;
                    str = str.substring(s, values[pos].length());
                    String[] tokenizedDetalii = str.split("__D__");
                    // The fine field must be digits plus "€", e.g. "135€" gives 135; a value that
                    // isn't a number makes parseInt throw.
                    s = Integer.parseInt(tokenizedDetalii[1].replace("€", ""));
                    i += s;
                    // The points field must read like "3 point(s)" → 3, or be empty for none.
                    s = tokenizedDetalii[14].isEmpty() ? 0 : Integer.parseInt(tokenizedDetalii[14].replace(" point(s)", ""));
                    // i accumulates total fines and u total points across all copied entries.
                    u += s;
                    History.entryKeys[index] = keys[pos];
                    History.entryValues[index] = values[pos];
                    index--;
                }
                //punctele si amenda totala
                //puncte
                History.pointsTotalText.setText(Integer.toString(u));
                //amedna
                History.fineTotalText.setText(Integer.toString(i));
            } else {
                //punctele si amenda totala
                History.listAdapter.clear();

                // With nothing left, the list shows one placeholder row and both totals are reset
                // to zero.
                History.listAdapter.add("Aucune sanction enregistrée.");
                //puncte
                History.pointsTotalText.setText("0");
                //amedna
                History.fineTotalText.setText("0");
            }
            // The adapter is notified only after all rows are added, then this screen closes back
            // to the refreshed history.
            History.listAdapter.notifyDataSetChanged();
            finish();
        }
    }
}
