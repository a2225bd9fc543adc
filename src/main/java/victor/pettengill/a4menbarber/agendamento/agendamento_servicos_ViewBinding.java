/*
 * Binds the activity's noServices field to the no_services view in ButterKnife's Unbinder form: a
 * constructor looks the view up in the decor view or in a given root, and unbind clears the field
 * again.
 */
package victor.pettengill.a4menbarber.agendamento;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import victor.pettengill.a4menbarber.R;

public class agendamento_servicos_ViewBinding implements Unbinder {
  private agendamento_servicos target;

  @UiThread
  public agendamento_servicos_ViewBinding(agendamento_servicos target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public agendamento_servicos_ViewBinding(agendamento_servicos target, View source) {
    this.target = target;

    // Throws if no_services is missing or is not a LinearLayout, naming the field in the message.
    target.noServices = Utils.findRequiredViewAsType(source, R.id.no_services, "field 'noServices'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    agendamento_servicos target = this.target;
    // target is nulled first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noServices = null;
  }
}
