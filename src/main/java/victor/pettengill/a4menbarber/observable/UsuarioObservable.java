/*
 * Shares one lazily created Observable; onUserChanged calls setChanged first, without which
 * notifyObservers does nothing, then notifies every registered observer on the calling thread.
 */
package victor.pettengill.a4menbarber.observable;

import java.util.Observable;

public class UsuarioObservable extends Observable {

    private static UsuarioObservable userObservable;

    public static UsuarioObservable getInstance() {

        if(userObservable == null) {
            userObservable = new UsuarioObservable();
        }

        return userObservable;

    }

    public void onUserChanged() {

        setChanged();
        notifyObservers();

    }

}
