/*
 * Runs the activity that the package manager reports as the launcher and prints its title and the
 * five tab labels, marking the one with white text as selected.
 */
package victor.pettengill.a4menbarber;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches the manifest's launcher activity under Robolectric, with the
 * stubs/ server and data in place, and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        // Taking the class from the launch intent follows the manifest instead of naming an
        // activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher is not an AppCompatActivity.
        Class<? extends AppCompatActivity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class);
        AppCompatActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.idle();
        System.out.println("Screen: " + launcher.getSimpleName() + ", title \"" + activity.getTitle() + "\"");
        int[] tabs = {R.id.barbearias_label, R.id.promocoes_label, R.id.home_label, R.id.meuscupons_label, R.id.meuperfil_label};
        for (int i = 0; i < tabs.length; i++) {
            TextView label = activity.findViewById(tabs[i]);
            // The selected tab is recognised only by its label's white text colour.
            boolean selected = label.getCurrentTextColor() == activity.getResources().getColor(android.R.color.white);
            System.out.println("Tab " + i + ": " + label.getText() + (selected ? "  [selected]" : ""));
        }
    }
}
