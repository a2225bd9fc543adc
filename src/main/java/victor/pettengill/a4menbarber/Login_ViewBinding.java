/*
 * Connects the Login screen to its layout through ButterKnife. The constructor assigns the email,
 * password and close-button fields and sends taps on the four buttons to cadastro, entrar, esqueci
 * and facebook. unbind() can run once after binding; it clears those fields and detaches every
 * listener.
 */
package victor.pettengill.a4menbarber;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Login_ViewBinding implements Unbinder {
  private Login target;

  private View cadastroView;

  private View entrarView;

  private View esqueciView;

  private View facebookView;

  @UiThread
  public Login_ViewBinding(Login target) {
    // Uses the decor view as the search root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Login_ViewBinding(final Login target, View source) {
    this.target = target;

    View view;
    // These three views are only stored; the close button gets its listener from Login itself.
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.senha = Utils.findRequiredViewAsType(source, R.id.senha, "field 'senha'", EditText.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", ImageButton.class);
    // Views bound only to a method keep no field on Login, so a holder here lets unbind() detach
    // their listeners.
    view = Utils.findRequiredView(source, R.id.cadastro, "method 'cadastro'");
    cadastroView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cadastro();
      }
    });
    view = Utils.findRequiredView(source, R.id.entrar, "method 'entrar'");
    entrarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entrar();
      }
    });
    view = Utils.findRequiredView(source, R.id.esqueci, "method 'esqueci'");
    esqueciView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.esqueci();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook, "method 'facebook'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebook();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Login target = this.target;
    // A second call fails, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.senha = null;
    target.btnClose = null;

    // Removing the listeners releases the anonymous classes that hold the Login instance.
    cadastroView.setOnClickListener(null);
    cadastroView = null;
    entrarView.setOnClickListener(null);
    entrarView = null;
    esqueciView.setOnClickListener(null);
    esqueciView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
  }
}
