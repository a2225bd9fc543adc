/*
 * Shows the current Usuario's name and avatar with links to other screens, or only a login button
 * when Usuario.getInstance() returns null. ButterKnife binds the annotated views and click methods
 * in onCreateView, and then handlePerfil picks one of the two layouts. While its view exists the
 * fragment observes UsuarioObservable, so any onUserChanged call, including the one made from
 * onSair, reruns handlePerfil against the current user.
 */
package victor.pettengill.a4menbarber.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

import victor.pettengill.a4menbarber.AlterarSenha;
import victor.pettengill.a4menbarber.Cadastro;
import victor.pettengill.a4menbarber.Login;
import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.WebviewActivity;
import victor.pettengill.a4menbarber.agendamento.agendamento_cliente;
import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.interfaces.CircleTransform;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;
import victor.pettengill.a4menbarber.utils.UtilView;
import victor.pettengill.a4menbarber.utils.Utils;

public class MeuPerfil extends Fragment implements Observer {
    /**
     * Host activity, kept from onAttach because UtilView needs an Activity to start
     * WebviewActivity.
     */
    private Activity mActivity;
    /**
     * Bound fields are package-private because MeuPerfil_ViewBinding, in the same package, assigns
     * them directly. They stay null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.alterar)
    TextView alterar;
    @BindView(R.id.editar)
    TextView editar;
    @BindView(R.id.sair)
    TextView sair;
    @BindView(R.id.user_avatar)
    ImageView userAvatar;
    @BindView(R.id.user_nome)
    TextView userNome;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    public MeuPerfil() {
    }

    /**
     * The arguments are an empty Bundle, so getArguments() is non-null for instances made here.
     */
    public static MeuPerfil newInstance() {
        MeuPerfil fragment = new MeuPerfil();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meu_perfil, container, false);
        ButterKnife.bind(this, view);
        handlePerfil();
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.callLogin(getActivity());
            }
        });
        // The observer is added on each view creation and removed with the view. update calls
        // handlePerfil, which uses the bound views.
        UsuarioObservable.getInstance().addObserver(this);
        return view;
    }

    /**
     * A null Usuario means no one is signed in, so the profile area is hidden and the login button
     * is shown. Otherwise the name is always set, but the avatar is loaded only when an image is
     * present; Picasso scales it to the view with fit().centerCrop() and shows the placeholder
     * until the image arrives.
     */
    private void handlePerfil(){
        Usuario usuario = Usuario.getInstance();
        if (usuario != null){
            scrollView.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            userNome.setText(usuario.getNome());
            if (usuario.getImagem() != null){
                Picasso.with(getContext())
                        .load(usuario.getImagem())
                        .fit().centerCrop()
                        .placeholder(R.drawable.perfil_placeholder)
                        .transform(new CircleTransform())
                        .into(userAvatar);
            }
        }else{
            btnLogin.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before super.onDestroyView, so a later user change cannot call
        // handlePerfil on the views of a destroyed layout.
        UsuarioObservable.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @OnClick(R.id.alterar)
    void onAlterar(){
        Intent intent = new Intent(getContext(), AlterarSenha.class);
        startActivity(intent);
    }

    @OnClick(R.id.editar)
    void onEditar(){
        Intent intent = new Intent(getContext(), Cadastro.class);
        startActivity(intent);
    }

    @OnClick(R.id.sair)
    void onSair(){
        // The user is logged out before onUserChanged, so every observer, this fragment included,
        // reads the logged-out state when it refreshes. The Login screen is started after that.
        Usuario.logout();
        if (getActivity() != null){
            getActivity().finish();
        }
        UsuarioObservable.getInstance().onUserChanged();
        Intent intent = new Intent(getContext(), Login.class);
        startActivity(intent);
    }

    @OnClick(R.id.agendamentos)
    void onAgendamento(){
        Intent intent = new Intent(getContext(), agendamento_cliente.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_privacy_policy)
    void clickPrivacyPolicy(){
        Bundle bundle = new Bundle();
        // The URL and the title travel in the Bundle under WebviewActivity's keys, and UtilView
        // starts the activity with a right-to-left slide.
        bundle.putString(WebviewActivity.URL_INTENT, "https://admin.barbearia.example/app/resources/politica-de-privacidade.html");
        bundle.putString(WebviewActivity.TITLE_INTENT, "Política de privacidade");
        UtilView.getInstance().goToActivityFromFragment(mActivity,
                this,
                WebviewActivity.class,
                bundle,
                false,
                Animation.SLIDE_RIGHT_LEFT);
    }

    @OnClick(R.id.btn_site)
    void clickSite(){
        // ACTION_VIEW with the parsed URI lets the system choose an app to open the page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://barbearia.example/?action=signup"));
        startActivity(intent);
    }

    @Override
    public void update(Observable observable, Object o) {
        // isAssignableFrom is true when the notifier's class is UsuarioObservable or a superclass
        // of it; notifications from other observables are ignored.
        if (observable.getClass().isAssignableFrom(UsuarioObservable.class)){
            handlePerfil();
        }
    }
}
