/*
 * Builds a hint layer over an activity. Builder collects a target view, a title, a description and
 * a look, and show() adds a full-screen FrameLayout to the content view with both texts in a
 * vertical column. Placement waits for a posted runnable so that sizes exist, then puts the texts
 * below the target, or above it when they would not fit below.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * A first-run hint: a dimmed layer over the screen with a title and a description beside the
 * target view. A tap anywhere removes it.
 */
public class Tutorial {

    public static class Builder {
        private final Activity activity;
        private ViewTarget target;
        private String title = "";
        private String description = "";
        /**
         * Without useDefaults, the texts use the plain medium appearance over a transparent layer.
         */
        private int style = android.R.style.TextAppearance_Medium;
        private int dimColor = Color.TRANSPARENT;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(ViewTarget target) {
            this.target = target;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /** The usual look: a dark, see-through layer and white text. */
        public Builder useDefaults() {
            // An alpha of 200 out of 255 leaves the screen beneath faintly visible.
            dimColor = Color.argb(200, 0, 0, 0);
            style = android.R.style.TextAppearance_Medium_Inverse;
            return this;
        }

        /** A text appearance for the title and the description. */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public void show() {
            final FrameLayout overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(dimColor);
            final LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(32, 32, 32, 32);
            // The title is added first, so child 0 below is always the title.
            for (String text : new String[]{title, description}) {
                TextView view = new TextView(activity);
                TextViewCompat.setTextAppearance(view, style);
                view.setText(text);
                texts.addView(view);
            }
            // The title gets a 16-pixel gap under it and a larger size of 22 sp.
            texts.getChildAt(0).setPadding(0, 0, 0, 16);
            ((TextView) texts.getChildAt(0)).setTextSize(22);
            overlay.addView(texts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            // Setting a click listener also makes the layer consume taps, so views under it get
            // none while it shows.
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
            });
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // once laid out, the texts go just below the target, or above it when it is low
            overlay.post(new Runnable() {
                @Override
                public void run() {
                    // The target must be set before show() is called, because it is read here.
                    View view = target.getView();
                    int[] at = new int[2];
                    int[] origin = new int[2];
                    view.getLocationInWindow(at);
                    overlay.getLocationInWindow(origin);
                    // Both positions are window coordinates, so their difference is the target's
                    // top inside the overlay.
                    int top = at[1] - origin[1];
                    // Take an overlay 1000 high, a target 50 high and texts 200 high. A top of 100
                    // gives 100 + 50 + 200 = 350, which fits, so y = 150. A top of 900 gives 1150,
                    // which does not fit, so y = 900 - 200 = 700, and y is never below 0.
                    texts.setY(top + view.getHeight() + texts.getHeight() <= overlay.getHeight()
                            ? top + view.getHeight() : Math.max(0, top - texts.getHeight()));
                }
            });
        }
    }
}
