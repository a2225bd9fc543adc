/*
 * Connects the three views of a BarbeariaAdapter row to the holder's fields, and later clears
 * them. The constructor looks up logo, nome and localidade in the row view, each one required and
 * of the stated type. unbind sets them back to null and can be called once per binding.
 */
package victor.pettengill.a4menbarber.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import victor.pettengill.a4menbarber.R;

public class BarbeariaAdapter$BarbeariaViewHolder_ViewBinding implements Unbinder {
  private BarbeariaAdapter.BarbeariaViewHolder target;

  @UiThread
  public BarbeariaAdapter$BarbeariaViewHolder_ViewBinding(BarbeariaAdapter.BarbeariaViewHolder target,
      View source) {
    this.target = target;

    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.nome = Utils.findRequiredViewAsType(source, R.id.nome, "field 'nome'", TextView.class);
    target.localidade = Utils.findRequiredViewAsType(source, R.id.localidade, "field 'localidade'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BarbeariaAdapter.BarbeariaViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.nome = null;
    target.localidade = null;
  }
}
