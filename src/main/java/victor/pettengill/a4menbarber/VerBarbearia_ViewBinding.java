/*
 * Binds VerBarbearia's seven view fields to their layout ids and clears them again. The
 * one-argument constructor searches the activity's decor view. Each lookup fails if its id is
 * missing or has the wrong type, naming the field in the error. unbind nulls every field and may
 * be called once; a second call throws.
 */
package victor.pettengill.a4menbarber;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VerBarbearia_ViewBinding implements Unbinder {
  private VerBarbearia target;

  @UiThread
  public VerBarbearia_ViewBinding(VerBarbearia target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerBarbearia_ViewBinding(VerBarbearia target, View source) {
    this.target = target;

    // Assigns straight into the activity's fields, so those fields cannot be private.
    target.imagem = Utils.findRequiredViewAsType(source, R.id.imagem, "field 'imagem'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.nome = Utils.findRequiredViewAsType(source, R.id.nome, "field 'nome'", TextView.class);
    target.localidade = Utils.findRequiredViewAsType(source, R.id.localidade, "field 'localidade'", TextView.class);
    target.sobre = Utils.findRequiredViewAsType(source, R.id.sobre, "field 'sobre'", TextView.class);
    target.btnAgendamento = Utils.findRequiredViewAsType(source, R.id.agendar, "field 'btnAgendamento'", TextView.class);
    target.btnWhatsapp = Utils.findRequiredViewAsType(source, R.id.agendar_whats, "field 'btnWhatsapp'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VerBarbearia target = this.target;
    // Clearing target first is what makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagem = null;
    target.logo = null;
    target.nome = null;
    target.localidade = null;
    target.sobre = null;
    target.btnAgendamento = null;
    target.btnWhatsapp = null;
  }
}
