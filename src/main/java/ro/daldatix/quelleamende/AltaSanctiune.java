/*
 * Shows a placeholder screen: it inflates its layout, makes the toolbar the action bar with an up
 * arrow, and gives the floating button a snackbar whose action does nothing.
 */
package ro.daldatix.quelleamende;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class AltaSanctiune extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alta_sanctiune);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // getSupportActionBar() is only set once setSupportActionBar has run, so this call has to
        // stay after that step.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
