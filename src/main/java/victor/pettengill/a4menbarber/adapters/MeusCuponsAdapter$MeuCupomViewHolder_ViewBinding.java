/*
 * Wires a coupon row's six views into MeusCuponsAdapter.MeuCupomViewHolder's fields by id when
 * built, and clears those fields on unbind. ButterKnife.bind in the holder's constructor creates
 * it, and each lookup fails at once if its view is missing or of another type.
 */
package victor.pettengill.a4menbarber.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import victor.pettengill.a4menbarber.R;

public class MeusCuponsAdapter$MeuCupomViewHolder_ViewBinding implements Unbinder {
  private MeusCuponsAdapter.MeuCupomViewHolder target;

  @UiThread
  public MeusCuponsAdapter$MeuCupomViewHolder_ViewBinding(MeusCuponsAdapter.MeuCupomViewHolder target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when a lookup fails.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.nome = Utils.findRequiredViewAsType(source, R.id.nome, "field 'nome'", TextView.class);
    target.barbearia = Utils.findRequiredViewAsType(source, R.id.barbearia, "field 'barbearia'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.quantidade = Utils.findRequiredViewAsType(source, R.id.quantidade, "field 'quantidade'", TextView.class);
    target.completado = Utils.findRequiredViewAsType(source, R.id.completado, "field 'completado'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeusCuponsAdapter.MeuCupomViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.nome = null;
    target.barbearia = null;
    target.progress = null;
    target.quantidade = null;
    target.completado = null;
  }
}
