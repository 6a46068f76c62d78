/*
 * Shows the saved sanctions passed in the intent extras as a list with the newest on top, adds up
 * their fines and points, and opens Detalii for a tapped row. onCreate fills the public statics
 * from the extras first. The tap listener reads entryCount and the two arrays at tap time, so if
 * they are refilled later, a position opens whatever entry they then hold. An empty history shows
 * one placeholder row, and taps on it do nothing.
 */
package ro.daldatix.quelleamende;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The saved sanctions, newest first, with the points and the fines added up. Detalii refills
 * these statics after a deletion: entryKeys[k] is the k-th saved entry, the list is reversed.
 */
public class History extends AppCompatActivity {
    /**
     * The number of entries in the extras. The tap handler maps row positions with it, and 0 takes
     * the placeholder path.
     */
    public static int entryCount;
    public static ArrayAdapter<String> listAdapter;
    public static String[] entryKeys;
    public static String[] entryValues;
    public static TextView pointsTotalText;
    public static TextView fineTotalText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Bundle b = getIntent().getExtras();
        String[] keys = b.getStringArray("CheckedPlatesHistoryStr");
        String[] values = b.getStringArray("CheckedDescrHistoryStr");
        entryCount = b.getInt("HistoryCount");
        // Slots are written by saved index pos, not by row, so these arrays keep the stored order
        // while the list is reversed.
        entryKeys = new String[250];
        entryValues = new String[250];
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        pointsTotalText = findViewById(R.id.history_points_total);
        fineTotalText = findViewById(R.id.history_fine_total);

        int fines = 0;
        int points = 0;
        // Walks from the last saved index down, so with three entries the rows come from keys[2],
        // keys[1] and keys[0], in that order.
        for (int pos = entryCount - 1; pos >= 0; pos--) {
            listAdapter.add(keys[pos].replaceAll("_", " "));
            // the same fields as Detalii's reload: 1 is the fine, 14 the points, empty for none
            String[] fields = details(values[pos]).split("__D__");
            // A fine field such as "135€" adds 135 once the euro sign is dropped.
            fines += Integer.parseInt(fields[1].replace("€", ""));
            // A points field such as "2 point(s)" adds 2.
            points += fields[14].isEmpty() ? 0 : Integer.parseInt(fields[14].replace(" point(s)", ""));
            entryKeys[pos] = keys[pos];
            entryValues[pos] = values[pos];
        }
        if (entryCount == 0) {
            listAdapter.add("Aucune sanction enregistrée.");
        }
        pointsTotalText.setText(Integer.toString(points));
        fineTotalText.setText(Integer.toString(fines));

        ListView list = findViewById(R.id.history_list);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (entryCount == 0) {
                    return;
                }
                // Undoes the reversal: with two entries, row 1 gives k = 2 - 1 - 1 = 0, the first
                // saved entry.
                int k = entryCount - 1 - position;
                Intent intent = new Intent(History.this, Detalii.class);
                intent.putExtra("isFromHistory", true);
                intent.putExtra("detalii", details(entryValues[k]));
                intent.putExtra("idInDb", entryKeys[k]);
                startActivity(intent);
            }
        });
    }

    /** The fields after the summary: what follows "__DETALII__". */
    private static String details(String value) {
        // 11 is the length of "__DETALII__", so the result starts right after the marker; if the
        // marker is absent, indexOf gives -1 and the result starts at index 10.
        return value.substring(value.indexOf("__DETALII__") + 11);
    }
}
