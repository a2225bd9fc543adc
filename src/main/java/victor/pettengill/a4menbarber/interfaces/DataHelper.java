/*
 * Callback base whose methods do nothing by default, so a listener overrides only the events it
 * needs.
 */
package victor.pettengill.a4menbarber.interfaces;

public abstract class DataHelper {

    public void dataReceived(Object object){}
    public void dataAdded(Object object){}
    public void dataChanged(Object object){}
    public void dataRemoved(Object object){}
    public void dataError(String error){}

}
