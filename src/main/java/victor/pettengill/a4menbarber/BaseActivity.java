package victor.pettengill.a4menbarber;

import android.support.v7.app.AppCompatActivity;

import victor.pettengill.a4menbarber.utils.UtilView;

/**
 * Base for screens that close with a named animation. UtilView.finish does the work: it opens
 * MainActivity instead when this screen is the task's root.
 */
public class BaseActivity extends AppCompatActivity {

    public void finish(String animation) {
        UtilView.getInstance().finish(this, animation);
    }
}
