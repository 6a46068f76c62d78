/*
 * Launches whichever activity the manifest marks as the launcher, found through the package
 * manager's launch intent, and prints each visible non-empty text in its window, one per line.
 */
package ro.daldatix.quelleamende;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start (README): opens the manifest's launcher activity and prints its visible texts. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = InstrumentationRegistry.getInstrumentation().getTargetContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName turns the component's class name into a class, and asSubclass types it as
        // an Activity that Robolectric can build. asSubclass throws ClassCastException if the
        // class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent lets the activity see the intent a launcher start would give
        // it.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        Ui.texts(main).forEach(System.out::println);
    }
}
