/*
 * Connects the Inicio screen to its layout through ButterKnife. The constructor looks up each
 * required view by id, stores it in the matching field on the target and attaches click listeners
 * to the three menu rows. The first constructor passes the activity's decor view to the second as
 * the root for those lookups. unbind() must follow binding and run at most once: it clears every
 * target field and detaches the three listeners.
 */
package victor.pettengill.a4menbarber;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Inicio_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: it holds the activity until unbind() sets it to null, and a null
   * value makes a second unbind() fail.
   */
  private Inicio target;

  /**
   * Kept only so unbind() can remove this row's click listener; the meusCupons and meuperfil
   * holders below serve the same purpose.
   */
  private View barbeariasView;

  private View meusCuponsView;

  private View meuperfilView;

  @UiThread
  public Inicio_ViewBinding(Inicio target) {
    // Searching from the window's decor view covers the whole content tree, so setContentView must
    // run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Inicio_ViewBinding(final Inicio target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field and method that need this id, so ButterKnife's error
    // says what is missing if the layout lacks it.
    view = Utils.findRequiredView(source, R.id.barbearias, "field 'barbearias' and method 'onBarbearias'");
    target.barbearias = Utils.castView(view, R.id.barbearias, "field 'barbearias'", RelativeLayout.class);
    barbeariasView = view;
    // The debouncing listener drops rapid repeat taps, so one tap runs onBarbearias once; the
    // listener captures target, which is why unbind() removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBarbearias();
      }
    });
    view = Utils.findRequiredView(source, R.id.meuscupons, "field 'meusCupons' and method 'onMeusCupons'");
    target.meusCupons = Utils.castView(view, R.id.meuscupons, "field 'meusCupons'", RelativeLayout.class);
    meusCuponsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeusCupons();
      }
    });
    view = Utils.findRequiredView(source, R.id.meuperfil, "field 'meuperfil' and method 'onMeuPerfil'");
    target.meuperfil = Utils.castView(view, R.id.meuperfil, "field 'meuperfil'", RelativeLayout.class);
    meuperfilView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeuPerfil();
      }
    });
    // These views get no click handler, so each is found and cast in a single call and no holder
    // is kept for them.
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", FrameLayout.class);
    target.searchHolder = Utils.findRequiredViewAsType(source, R.id.searchHolder, "field 'searchHolder'", LinearLayout.class);
    target.perfilHolder = Utils.findRequiredViewAsType(source, R.id.perfilHolder, "field 'perfilHolder'", RelativeLayout.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", EditText.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imagem, "field 'imageView'", ImageView.class);
    target.nome = Utils.findRequiredViewAsType(source, R.id.nome, "field 'nome'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Inicio target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views are released, so an exception later in this method
    // still leaves the binding marked as used.
    this.target = null;

    target.barbearias = null;
    target.meusCupons = null;
    target.meuperfil = null;
    target.frame = null;
    target.searchHolder = null;
    target.perfilHolder = null;
    target.search = null;
    target.imageView = null;
    target.nome = null;
    target.logo = null;

    // Detaching the listeners drops the anonymous classes' hold on the activity.
    barbeariasView.setOnClickListener(null);
    barbeariasView = null;
    meusCuponsView.setOnClickListener(null);
    meusCuponsView = null;
    meuperfilView.setOnClickListener(null);
    meuperfilView = null;
  }
}
