/*
 * Hosts the main screen with three sections, barbearias search, profile and coupons, each a
 * fragment in one frame, switched by tapping its view. replaceFragment adds a section the first
 * time its tag is seen and afterwards only hides the previous section and shows the chosen one, so
 * each section keeps its state while oldtag tracks which is showing. The click handlers also set
 * the header: logo, title, profile header or search box. Two broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, refresh the profile header when the user changes and
 * show incoming messages in a dialog.
 */
package victor.pettengill.a4menbarber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.fragment.BuscarBarbearias;
import victor.pettengill.a4menbarber.fragment.MeuPerfil;
import victor.pettengill.a4menbarber.fragment.MeusCupons;
import victor.pettengill.a4menbarber.interfaces.CircleTransform;

public class Inicio extends AppCompatActivity {

    @BindView(R.id.frame)
    FrameLayout frame;

    @BindView(R.id.nome)
    TextView nome;

    @BindView(R.id.barbearias)
    RelativeLayout barbearias;

    @BindView(R.id.meuperfil)
    RelativeLayout meuperfil;

    @BindView(R.id.meuscupons)
    RelativeLayout meusCupons;

    @BindView(R.id.perfilHolder)
    RelativeLayout perfilHolder;

    @BindView(R.id.searchHolder)
    LinearLayout searchHolder;

    @BindView(R.id.search)
    EditText search;

    @BindView(R.id.imagem)
    ImageView imageView;

    @BindView(R.id.logo)
    ImageView logo;

    private FragmentManager fm;

    /**
     * Tag of the fragment currently shown. It stays null until the first replaceFragment call,
     * and a recreated activity gets it back from its saved state.
     */
    private String oldtag;

    private BuscarBarbearias buscarBarbearias;
    private MeuPerfil meuPerfil;
    private MeusCupons meusCuponsFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);
        ButterKnife.bind(this);
        this.fm = getSupportFragmentManager();

        setSupportActionBar(findViewById(R.id.toolbar));



        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(0);
        // An empty title leaves the bar to the logo; onMeuPerfil and onMeusCupons set their own
        // titles.
        getSupportActionBar().setTitle("");



        // A recreated activity gets its sections back from the fragment manager, under their tags,
        // and hides the one that was showing.
        this.buscarBarbearias = (BuscarBarbearias) fm.findFragmentByTag("barbearias");
        this.meuPerfil = (MeuPerfil) fm.findFragmentByTag("meuperfil");
        this.meusCuponsFrag = (MeusCupons) fm.findFragmentByTag("meuscupons");
        if (savedInstanceState != null) {
            oldtag = savedInstanceState.getString("oldtag");
        }
        // Whether first launched or recreated, the search section is what gets shown here,
        // whichever one was open before.
        if (this.buscarBarbearias == null) {
            this.buscarBarbearias = BuscarBarbearias.newInstance();
        }
        replaceFragment(this.buscarBarbearias, "barbearias");

        this.search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Both the search key and the done key run the search.
                if (actionId != EditorInfo.IME_ACTION_SEARCH &&
                        actionId != EditorInfo.IME_ACTION_DONE) {
                    return false; // pass on to other listeners.
                }
                onSearchAction(textView.getText().toString());
                return true; // consume.
            }
        });

        // Each registration is paired with an unregister in onDestroy, which would throw for a
        // receiver that was never registered.
        registerReceiver(receiver, new IntentFilter("USERUPDATED"));
        registerReceiver(receiverMessage, new IntentFilter("MENSAGEMRECEIVED"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("oldtag", oldtag);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        unregisterReceiver(receiverMessage);
        super.onDestroy();

    }

    private void onSearchAction(String query) {
        // The search always goes to the barbearias fragment, whichever section is showing. That
        // fragment is created or restored in onCreate, so it is never null here.
        this.buscarBarbearias.buscarBarbearias(query);
    }

    public void replaceFragment(Fragment fragment, String tag)
    {
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment already under this tag is not added again, so repeated switches reuse one
        // instance per section.
        if (fm.findFragmentByTag(tag) == null){
            ft.add(R.id.frame, fragment, tag);
        }
        // Every switch goes on the back stack, though onBackPressed closes the activity anyway.
        ft.addToBackStack(null);

        // When oldtag names no fragment, nothing is hidden; if tag equals oldtag, the same
        // fragment is hidden and shown in one transaction and stays visible.
        Fragment oldFragment = fm.findFragmentByTag(oldtag);
        if (oldFragment != null){
            ft.hide(oldFragment);
        }
        ft.show(fragment);
        ft.commit();

        // Running the transaction now means the next findFragmentByTag sees the added fragment, so
        // a quick second tap on the same section does not add it twice.
        fm.executePendingTransactions();
        oldtag = tag;

    }

    @Override
    public void onBackPressed() {
        // super pops the back stack when it has entries, but finish follows regardless, so back
        // always closes this screen.
        super.onBackPressed();
        finish();
    }

    @OnClick(R.id.barbearias)
    void onBarbearias(){
        this.logo.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle("");
        this.perfilHolder.setVisibility(View.GONE);
        this.searchHolder.setVisibility(View.VISIBLE);
        if (this.buscarBarbearias == null){
            this.buscarBarbearias = BuscarBarbearias.newInstance();
        }
        replaceFragment(this.buscarBarbearias, "barbearias");

        this.logo.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.meuperfil)
    void onMeuPerfil(){
        this.logo.setVisibility(View.GONE);
        getSupportActionBar().setTitle("Meu Perfil");
        // Only the profile section shows perfilHolder, and only the barbearias section shows the
        // search box.
        this.perfilHolder.setVisibility(View.VISIBLE);
        this.searchHolder.setVisibility(View.GONE);

        Usuario usuario = Usuario.getInstance();
        // Logged out, the header has no name and the section shows its login button.
        this.nome.setText(usuario != null ? usuario.getNome() : null);
        if (usuario != null && usuario.getImagem() != null){
            // The picture loads asynchronously with a placeholder until it arrives, scaled to fit
            // the ImageView and passed through CircleTransform.
            Picasso.with(this)
                    .load(usuario.getImagem())
                    .placeholder(R.drawable.perfil_placeholder)
                    .fit()
                    .transform(new CircleTransform())
                    .into(imageView);
        }

        if (this.meuPerfil == null){
            this.meuPerfil = MeuPerfil.newInstance();
        }
        replaceFragment(this.meuPerfil, "meuperfil");

    }

    @OnClick(R.id.meuscupons)
    void onMeusCupons(){
        this.logo.setVisibility(View.GONE);
        getSupportActionBar().setTitle("Fidelidade");
        this.perfilHolder.setVisibility(View.GONE);
        this.searchHolder.setVisibility(View.GONE);

        if (this.meusCuponsFrag == null){
            this.meusCuponsFrag = MeusCupons.newInstance();
        }
        replaceFragment(this.meusCuponsFrag, "meuscupons");
    }

    private BroadcastReceiver receiverMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog uses the activity as its context, so it appears over this screen; a
            // missing title or message extra leaves that part empty.
            AlertDialog.Builder builder = new AlertDialog.Builder(Inicio.this);

            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the profile header name and picture on each user update, even while
            // another section is showing.
            Usuario usuario = Usuario.getInstance();
            Inicio.this.nome.setText(usuario.getNome());
            if (usuario.getImagem() != null){
                Picasso.with(Inicio.this)
                        .load(usuario.getImagem())
                        .placeholder(R.drawable.perfil_placeholder)
                        .fit()
                        .transform(new CircleTransform())
                        .into(imageView);
            }
        }
    };
}
