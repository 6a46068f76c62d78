/*
 * Saves sanctions through MainActivity and Detalii, then checks History's rows and totals through
 * its public statics, opens entries from it and deletes them from Detalii. Deleting refills
 * History's statics, so rows() read after a deletion shows the new list without recreating the
 * screen. Row positions count from the newest entry, while stored entries count from the oldest.
 */
package ro.daldatix.quelleamende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.HistoryEntry;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Calculates, opens the details and saves them there. */
    private void save(int limit, int speed) {
        ((TextView) main.findViewById(R.id.textViewPruneSp)).setText(Integer.toString(limit));
        ((TextView) main.findViewById(R.id.textViewMaxSp)).setText(Integer.toString(speed));
        // Calculating opens a result dialog whose positive button starts Detalii with the
        // sanction.
        Ui.click(main, "CALCULER");
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Detalii details = Robolectric.buildActivity(Detalii.class, Ui.nextStarted(main)).setup().get();
        details.findViewById(R.id.salveaza_sanctiune).performClick();
        assertEquals("Sanction sauvegardée dans l'historique.", ShadowToast.getTextOfLatestToast());
    }

    private History openHistory() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        Intent intent = Ui.nextStarted(main);
        assertEquals(History.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(History.class, intent).setup().get();
    }

    private static String rows() {
        // Joins every row with a trailing | and appends both totals, so one string checks both the
        // order and the sums.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < History.listAdapter.getCount(); i++) {
            rows.append(History.listAdapter.getItem(i)).append('|');
        }
        return rows + " " + History.pointsTotalText.getText() + " points " + History.fineTotalText.getText() + " €";
    }

    @Test
    public void savedSanctionsAreListedNewestFirstAndCanBeDeleted() {
        save(90, 120);
        save(130, 200);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<HistoryEntry> stored = MainActivity.historyStore.getAllEntries();
        assertEquals(2, stored.size());
        // Stored keys keep their underscores, which History shows as spaces; the oldest save comes
        // back first.
        assertTrue(stored.get(0).getKey().endsWith(" - 114kmh_sur_secteur_à_90_kmh"));

        History history = openHistory();
        // The newest entry is first, and the totals are 2 + 6 = 8 points and 135 + 1500 = 1635 €.
        assertTrue(rows(), rows().matches(".* - 190kmh sur secteur à 130 kmh\\|.* - 114kmh sur secteur à 90 kmh\\| 8 points 1635 €"));

        ListView list = history.findViewById(R.id.history_list);
        // Row 1 of two maps to k = 0, the first save, which has 135€ and 2 points.
        list.performItemClick(null, 1, 1);
        Intent intent = Ui.nextStarted(history);
        assertTrue(intent.getBooleanExtra("isFromHistory", false));
        Detalii details = Robolectric.buildActivity(Detalii.class, intent).setup().get();
        assertEquals("135€", Ui.text(details, R.id.detalii_amenda));
        assertEquals("2 point(s)", Ui.text(details, R.id.detalii_value_instantaneu));
        assertEquals("EFFACER CETTE SANCTION", Ui.text(details, R.id.salveaza_sanctiune));

        // On an entry opened from the history, the save button deletes it, and the listed rows
        // change in place.
        details.findViewById(R.id.salveaza_sanctiune).performClick();
        assertEquals("Sanction effacée avec succès.", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
        assertTrue(rows(), rows().matches(".* - 190kmh sur secteur à 130 kmh\\| 6 points 1500 €"));
        assertEquals(1, MainActivity.historyStore.getAllEntries().size());

        // With one entry left, row 0 gives k = 0, the 1500 € sanction; deleting it empties the
        // list.
        list.performItemClick(null, 0, 0);
        details = Robolectric.buildActivity(Detalii.class, Ui.nextStarted(history)).setup().get();
        assertEquals("1500€", Ui.text(details, R.id.detalii_amenda));
        details.findViewById(R.id.salveaza_sanctiune).performClick();
        assertEquals("Aucune sanction enregistrée.| 0 points 0 €", rows());
    }

    @Test
    public void emptyHistoryShowsOneRowAndZeroTotals() {
        History history = openHistory();
        assertEquals("Aucune sanction enregistrée.| 0 points 0 €", rows());
        ((ListView) history.findViewById(R.id.history_list)).performItemClick(null, 0, 0);
        assertEquals(null, Ui.nextStarted(history));
    }

    @Test
    public void aSanctionWithoutPointsCountsZeroInTheTotals() {
        // The 94 km/h save on a 90 limit adds nothing to either total, so the totals are only the
        // 135 € and 2 points of the 120 km/h save.
        save(90, 94);
        save(90, 120);
        History history = openHistory();
        assertTrue(rows(), rows().endsWith(" 2 points 135 €"));
        ((ListView) history.findViewById(R.id.history_list)).performItemClick(null, 0, 0);
        Detalii details = Robolectric.buildActivity(Detalii.class, Ui.nextStarted(history)).setup().get();
        details.findViewById(R.id.salveaza_sanctiune).performClick();
        assertTrue(rows(), rows().endsWith(" 0 points 0 €"));
    }
}
