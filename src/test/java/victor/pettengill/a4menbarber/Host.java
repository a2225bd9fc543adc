package victor.pettengill.a4menbarber;

import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;
import stubs.server.LocalServer;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it on a device: the local server of stubs/ with the URL
 * setting pointing at it, the Facebook SDK's init provider, and a main looper that runs what the
 * app and the stand-ins post to it.
 */
public class Host {

    /**
     * Starts the local server once per JVM and points the app's hosts at it. The app's singletons
     * outlive a test's Application, so the screens of earlier tests stop observing the user, and
     * ButterKnife's click gate, which waits for a main-looper post that Robolectric dropped, opens.
     */
    public static synchronized void start() throws Exception {
        UsuarioObservable.getInstance().deleteObservers();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        if (System.getProperty("menbarber.server") == null) {
            System.setProperty("menbarber.server", LocalServer.start(0).url());
        }
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "victor.pettengill.a4menbarber.FacebookInitProvider");
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 5 s");
            }
            Thread.sleep(10);
        }
    }

    /** Runs what is posted to the main looper now, and what that posts in turn. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The database value at the path, read once as the app reads it. */
    public static Object read(String path) throws Exception {
        final Object[] value = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        until(() -> value[1] != null);
        return value[0];
    }
}
