/*
 * Connects a MeuPerfil instance to its inflated layout. The constructor runs when ButterKnife.bind
 * is called with the fragment and its view: it looks up each required view, stores it in the
 * fragment's fields and wires six click handlers to the fragment's methods. unbind reverses this,
 * clearing the fields and the listeners so the views no longer point back at the fragment.
 */
package victor.pettengill.a4menbarber.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import victor.pettengill.a4menbarber.R;

public class MeuPerfil_ViewBinding implements Unbinder {
  private MeuPerfil target;

  /**
   * Views that were given listeners are kept here so unbind can remove exactly those listeners.
   */
  private View editarView;
  private View alterarView;
  private View sairView;
  private View agendamentosView;
  private View privacyPolicyView;
  private View siteView;

  @UiThread
  public MeuPerfil_ViewBinding(final MeuPerfil target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the description string, when the id is
    // missing from the layout. A layout change that drops one of these views therefore fails at
    // bind time rather than later.
    view = Utils.findRequiredView(source, R.id.editar, "field 'editar' and method 'onEditar'");
    target.editar = Utils.castView(view, R.id.editar, "field 'editar'", TextView.class);
    editarView = view;
    // The debouncing listener drops a second click that arrives before the main thread's next
    // pass, so a quick double tap runs onEditar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditar();
      }
    });
    view = Utils.findRequiredView(source, R.id.alterar, "field 'alterar' and method 'onAlterar'");
    target.alterar = Utils.castView(view, R.id.alterar, "field 'alterar'", TextView.class);
    alterarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlterar();
      }
    });
    view = Utils.findRequiredView(source, R.id.sair, "field 'sair' and method 'onSair'");
    target.sair = Utils.castView(view, R.id.sair, "field 'sair'", TextView.class);
    sairView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSair();
      }
    });
    // The fragment only reads these four views, so they are found and cast without any listener.
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
    target.userNome = Utils.findRequiredViewAsType(source, R.id.user_nome, "field 'userNome'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // agendamentos, btn_privacy_policy and btn_site have no matching fields, so only the view
    // reference is kept, for unbind.
    view = Utils.findRequiredView(source, R.id.agendamentos, "method 'onAgendamento'");
    agendamentosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAgendamento();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_privacy_policy, "method 'clickPrivacyPolicy'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_site, "method 'clickSite'");
    siteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSite();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MeuPerfil target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editar = null;
    target.alterar = null;
    target.sair = null;
    target.userAvatar = null;
    target.userNome = null;
    target.btnLogin = null;
    target.scrollView = null;

    editarView.setOnClickListener(null);
    editarView = null;
    alterarView.setOnClickListener(null);
    alterarView = null;
    sairView.setOnClickListener(null);
    sairView = null;
    agendamentosView.setOnClickListener(null);
    agendamentosView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    siteView.setOnClickListener(null);
    siteView = null;
  }
}
