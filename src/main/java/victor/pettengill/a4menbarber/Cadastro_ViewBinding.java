/*
 * Wires the Cadastro screen's views to its fields and its two click handlers, and undoes that
 * wiring. The constructor looks up each view by id in the source view and throws if one is missing
 * or has the wrong type. It keeps the two clickable views so unbind can detach their listeners.
 * Calling unbind clears the target's fields and the listeners, and a second call throws because
 * target is already null.
 */
package victor.pettengill.a4menbarber;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Cadastro_ViewBinding implements Unbinder {
  private Cadastro target;

  private View imagemView;

  private View cadastrarView;

  @UiThread
  public Cadastro_ViewBinding(Cadastro target) {
    // The one-argument form binds against the activity's whole window, so every id is looked up in
    // its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Cadastro_ViewBinding(final Cadastro target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imagem, "field 'imagem' and method 'imagemClicked'");
    target.imagem = Utils.castView(view, R.id.imagem, "field 'imagem'", ImageView.class);
    imagemView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a double tap
    // runs imagemClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imagemClicked();
      }
    });
    target.nome = Utils.findRequiredViewAsType(source, R.id.nome, "field 'nome'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.senha = Utils.findRequiredViewAsType(source, R.id.senha, "field 'senha'", EditText.class);
    target.confirmarSenha = Utils.findRequiredViewAsType(source, R.id.confirmar_senha, "field 'confirmarSenha'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cadastrar, "field 'cadastrar' and method 'cadastrar'");
    target.cadastrar = Utils.castView(view, R.id.cadastrar, "field 'cadastrar'", Button.class);
    cadastrarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cadastrar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Cadastro target = this.target;
    // Nulling target first is what makes a second unbind fail instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagem = null;
    target.nome = null;
    target.email = null;
    target.senha = null;
    target.confirmarSenha = null;
    target.cadastrar = null;

    // Removing the listeners stops the views from reaching the Cadastro instance after unbinding.
    imagemView.setOnClickListener(null);
    imagemView = null;
    cadastrarView.setOnClickListener(null);
    cadastrarView = null;
  }
}
