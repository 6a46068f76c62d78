/*
 * Checks the fine calculation end to end. calculate sets the limit, the speed and three switches
 * on a fresh main activity, clicks CALCULER and returns the result dialog's message. details then
 * presses that dialog's positive button and builds Detalii from the intent it started, so a test
 * can read one outcome in both places. The worked cases pin how a radar margin is taken off the
 * speed, how rain and a young driver lower the limit, and which excess bracket picks the points
 * and fines. The last test drives Sanction directly to order outcomes by severity.
 */
package ro.daldatix.quelleamende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Sanction;

@RunWith(RobolectricTestRunner.class)
public class SanctionTest {
    /**
     * JUnit builds a new instance per test, so each test calculates on its own fresh activity.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Sets the limit, the speed and the switches (young driver, rain, mobile radar), then calculates. */
    private String calculate(int limit, int speed, boolean young, boolean rain, boolean mobile) {
        ((TextView) main.findViewById(R.id.textViewPruneSp)).setText(Integer.toString(limit));
        ((TextView) main.findViewById(R.id.textViewMaxSp)).setText(Integer.toString(speed));
        ((Switch) main.findViewById(R.id.switch1)).setChecked(young);
        ((Switch) main.findViewById(R.id.switch2)).setChecked(rain);
        ((Switch) main.findViewById(R.id.switch3)).setChecked(mobile);
        // Ui.click finds the view whose text is exactly "CALCULER" and idles, so the result dialog
        // is showing before its message is read.
        Ui.click(main, "CALCULER");
        return Ui.message();
    }

    private Detalii details() {
        // Only the positive button leads on to the details. The negative one reads OK.
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Intent intent = Ui.nextStarted(main);
        assertEquals(Detalii.class.getName(), intent.getComponent().getClassName());
        // Building Detalii from the started intent hands it the same extras the app passed.
        return Robolectric.buildActivity(Detalii.class, intent).setup().get();
    }

    @Test
    public void fixedFineShowsTheResultDialogAndTheDetails() {
        // 120 less 5% is 114, which is 24 over 90. The details confirm 114 as the checked speed,
        // with a 135 € fine, 90 € and 375 € as the other two amounts, and 2 points.
        String summary = calculate(90, 120, false, false, false);
        assertTrue(summary, summary.contains("135 €") && summary.contains("90 €") && summary.contains("375 €"));
        assertTrue(summary, summary.contains("Retrait de points: 2"));
        LinearLayout container = Ui.dialog().findViewById(R.id.dialog_container);
        // The result dialog's container holds an AdView as its first child.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertTrue(Ui.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString().equals("OK"));

        Detalii details = details();
        assertEquals("135€", Ui.text(details, R.id.detalii_amenda));
        assertEquals("90€", Ui.text(details, R.id.detalii_amenda_mica));
        assertEquals("375€", Ui.text(details, R.id.detalii_amenda_mijlocie));
        assertEquals("2 point(s)", Ui.text(details, R.id.detalii_value_instantaneu));
        assertEquals("90 Km/h", Ui.text(details, R.id.detalii_value_marked));
        assertEquals("120 Km/h", Ui.text(details, R.id.detalii_value_adjusted));
        assertEquals("114 Km/h", Ui.text(details, R.id.detalii_value_valide));
        assertEquals("Fixe", Ui.text(details, R.id.detalii_type));
        assertTrue(((LinearLayout) details.findViewById(R.id.reklam_layout)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void courtCaseWithRainLowersTheLimit() {
        // Rain turns the 130 limit into 110, the marked value in the details. 200 less 5% is 190,
        // which is 80 over it. That makes a court case: up to 1500 €, 6 points, up to 3 years and
        // confiscation of the vehicle.
        String summary = calculate(130, 200, false, true, false);
        assertTrue(summary, summary.contains("1500 €") && summary.contains("Retrait de points: 6"));
        assertTrue(summary, summary.contains("jusqu'à 3 ans") && summary.contains("confiscation du véhicule"));

        Detalii details = details();
        assertEquals("Amende jusqu'a", Ui.text(details, R.id.detalii_amenda_mare));
        assertEquals("1500€", Ui.text(details, R.id.detalii_amenda));
        // A court case hides both subtitles.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.detalii_subtitle).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.detalii_second_subtitle).getVisibility());
        assertEquals("110 Km/h", Ui.text(details, R.id.detalii_value_marked));
        assertTrue(Ui.text(details, R.id.detalii_note).endsWith("(pluie/autre precip.)"));
    }

    @Test
    public void noExcessGivesNoSanction() {
        // 94 against a limit of 90 gives no sanction once the margin is taken off. Both the dialog
        // and the details say so.
        assertEquals("Aucune sanction.\n", calculate(90, 94, false, false, false));
        Detalii details = details();
        assertEquals("Aucune sanction", Ui.text(details, R.id.detalii_titlu_text));
        assertEquals("Aucun point permis perdu.", Ui.text(details, R.id.label_permis_desc));
    }

    @Test
    public void toleranceBracketsAndSwitches() {
        // 5% off 117 is 111.15, rounded down to 111: 11 over 100, 1 point at the lower fine
        assertTrue(calculate(100, 117, false, false, false).contains("Amende forfaitaire: 68 €"));
        // a limit of 50 or less: 1 point at the higher fine
        assertTrue(calculate(50, 60, false, false, false).contains("Amende forfaitaire: 135 €\n"));
        // mobile radar takes 10% off: 105 is 15 over 90, where the fixed radar's 111 is 21 over
        assertTrue(calculate(90, 117, false, false, true).contains("Retrait de points: 1"));
        // The details for this mobile radar case name the radar type.
        assertEquals("Mobile", Ui.text(details(), R.id.detalii_type));
        // a young driver's 130 is 110: 140 (133 after the margin) is 23 over it
        assertTrue(calculate(130, 140, true, false, false).contains("Retrait de points: 2"));
        // 126 less 5% is 119.7, rounded down to 119, which is 29 over 90: 3 points and a
        // suspension.
        assertTrue(calculate(90, 126, false, false, false).contains("Retrait de points: 3\nSuspension"));
        // 137 less 5% is 130.15, rounded down to 130, which is 40 over 90: 4 points.
        assertTrue(calculate(90, 137, false, false, false).contains("Retrait de points: 4"));
    }

    @Test
    public void severityGoesByPointsThenByFine() {
        Sanction low = new Sanction();
        low.setValues(45, 68, 180, 0, 1, 0, "");
        Sanction high = new Sanction();
        high.setValues(90, 135, 375, 0, 1, 0, "");
        Sanction court = new Sanction();
        court.setValues(0, 0, 0, 1500, 6, 3, "");
        // low and high carry the same point count and differ only in the amounts, so this compares
        // by fine.
        assertTrue(high.isMoreSevereThan(low));
        assertFalse(low.isMoreSevereThan(high));
        // court wins on points, 6 against 1, whatever the amounts.
        assertTrue(court.isMoreSevereThan(high));
        // A sanction is not more severe than itself, so equal outcomes compare false.
        assertFalse(high.isMoreSevereThan(high));
        // copyFrom makes low equal to court, so court is no longer more severe than it.
        low.copyFrom(court);
        assertFalse(court.isMoreSevereThan(low));
        // After reset, low ranks below high again.
        low.reset();
        assertTrue(high.isMoreSevereThan(low));
    }
}
