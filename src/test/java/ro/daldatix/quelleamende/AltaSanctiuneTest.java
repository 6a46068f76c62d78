/*
 * Checks that AltaSanctiune shows the up arrow in its action bar, and that tapping its floating
 * button brings up the placeholder message.
 */
package ro.daldatix.quelleamende;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AltaSanctiuneTest {
    @Test
    public void upArrowAndSnackbar() {
        AltaSanctiune screen = Robolectric.buildActivity(AltaSanctiune.class).setup().get();
        // Nonzero only when the home-as-up bit is set among the display options.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        screen.findViewById(R.id.fab).performClick();
        Ui.idleFor(500);
        assertTrue(Ui.texts(screen).contains("Replace with your own action"));
    }
}
