package victor.pettengill.a4menbarber.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context so that code without a Context at hand
 * (Usuario's preferences, the location service) can reach it through getAppContext.
 */
public class MenBarber extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        MenBarber.context = getApplicationContext();
    }

    public static Context getAppContext() {
        return MenBarber.context;
    }
}
