/*
 * Provides static helpers that run Robolectric's paused main looper and that find, read and click
 * views by walking the tree down from a window's decor view. The dialog helpers all work on the
 * latest showing AlertDialog, so they need a test to have just opened one. When none is showing,
 * dialog() returns null and the helpers built on it throw a NullPointerException. The helpers that
 * act (click, press, type) idle afterwards, so their posted work is done before the caller
 * asserts.
 */
package ro.daldatix.quelleamende;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests read and touch on screen, as a user would. */
final class Ui {
    private Ui() {
    }

    /**
     * idle runs each task already due on the paused main looper without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idleFor moves the clock ahead and runs the tasks falling due by then, such as delayed
     * repeats.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The visible texts under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible hides its whole subtree, since its children are never
        // visited.
        if (view.getVisibility() == View.VISIBLE) {
            // Empty texts are skipped, so blank labels do not pad the list.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth first and returns the first view of the type, which may be the starting view
     * itself, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the visible view that shows this text. */
    static void click(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
        idle();
    }

    private static boolean clickText(View view, String text) {
        // contentEquals compares characters only, so styled text still matches. performClick
        // returns false when no click listener ran, and the search then goes on to later views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as no dialog.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String message() {
        // android.R.id.message is the view in which an AlertDialog shows its message.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Types into the dialog's field and presses OK. */
    static void type(String text) {
        // Only the first EditText in the dialog's tree receives the text.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    static Intent nextStarted(Activity activity) {
        // getNextStartedActivity hands back and removes the oldest started intent not yet read, or
        // null if there is none. Repeated calls therefore step through the starts in order.
        return shadowOf(activity).getNextStartedActivity();
    }
}
