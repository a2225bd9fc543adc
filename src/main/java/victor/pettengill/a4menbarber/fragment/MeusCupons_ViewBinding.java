/*
 * Binds a MeusCupons instance to its layout when ButterKnife.bind runs in onCreateView. It stores
 * six required views in the fragment's fields and routes taps on adicionar_cupom to
 * adicionarCupom. unbind clears those fields and that one listener, and it can run only once per
 * binding.
 */
package victor.pettengill.a4menbarber.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import victor.pettengill.a4menbarber.R;

public class MeusCupons_ViewBinding implements Unbinder {
  private MeusCupons target;

  private View adicionarCupomView;

  @UiThread
  public MeusCupons_ViewBinding(final MeusCupons target, View source) {
    this.target = target;

    View view;
    // adicionar_cupom is both a field and a click target, so it is found once, cast to
    // FloatingActionButton and then given the debounced listener that calls adicionarCupom.
    view = Utils.findRequiredView(source, R.id.adicionar_cupom, "field 'adicionarCupom' and method 'adicionarCupom'");
    target.adicionarCupom = Utils.castView(view, R.id.adicionar_cupom, "field 'adicionarCupom'", FloatingActionButton.class);
    adicionarCupomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adicionarCupom();
      }
    });
    // A missing id, or a view of another type, fails here with IllegalStateException, whose
    // message names the field.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.vazio = Utils.findRequiredViewAsType(source, R.id.vazio, "field 'vazio'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeusCupons target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adicionarCupom = null;
    target.recycler = null;
    target.progressBar = null;
    target.vazio = null;
    target.btnLogin = null;
    target.root = null;

    // Only the view with a listener is kept, so it is the only one whose listener needs removing.
    adicionarCupomView.setOnClickListener(null);
    adicionarCupomView = null;
  }
}
