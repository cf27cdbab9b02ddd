/*
 * Builds the whole screen from a single checkbox. Its state is read at start and written back on
 * every change, as the boolean "preview4K" in the private preferences file named after the
 * package, with unchecked as the default.
 */
package com.drarenex.wallpapers4k;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The settings screen: one choice, "preview4K", stored in the preferences FullscreenActivity reads.
 */
public class Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        CheckBox preview4K = new CheckBox(this);
        preview4K.setText(R.string.preview4K);
        // The saved state is set before the listener exists, so loading it does not write it back.
        preview4K.setChecked(prefs.getBoolean("preview4K", false));
        preview4K.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply stores each toggle at once, without blocking the screen.
                prefs.edit().putBoolean("preview4K", isChecked).apply();
            }
        });
        setContentView(preview4K);
    }
}
