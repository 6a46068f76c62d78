package unnamed;

import android.view.View;

/** The view a tutorial overlay points at. */
public class ViewTarget {
    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
