package victor.pettengill.a4menbarber;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds AlterarSenha's two password fields and its alterar handler. unbind clears them once; a
 * second call throws.
 */
public class AlterarSenha_ViewBinding implements Unbinder {
  private AlterarSenha target;

  private View alterarView;

  @UiThread
  public AlterarSenha_ViewBinding(AlterarSenha target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlterarSenha_ViewBinding(final AlterarSenha target, View source) {
    this.target = target;

    View view;
    target.senha = Utils.findRequiredViewAsType(source, R.id.senha, "field 'senha'", EditText.class);
    target.confirmarSenha = Utils.findRequiredViewAsType(source, R.id.confirmar_senha, "field 'confirmarSenha'", EditText.class);
    // Only a method is bound here, so the view is kept by this class to unbind.
    view = Utils.findRequiredView(source, R.id.alterar, "method 'alterar'");
    alterarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alterar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlterarSenha target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.senha = null;
    target.confirmarSenha = null;

    alterarView.setOnClickListener(null);
    alterarView = null;
  }
}
