/*
 * Lists the current Usuario's MeuCupom entries and lets the user redeem a coupon code, or shows
 * only a login button when no user is signed in. handleCupons asks CupomDao for the list through a
 * DataHelper whose callbacks keep meusCupons and the RecyclerView adapter in step as items arrive,
 * are added, are removed or are changed. cupomDialog reads a code and sends it to CupomDao for
 * redemption, then reports the outcome in an alert. The fragment observes UsuarioObservable while
 * its view exists, so a user change reruns handleCupons.
 */
package victor.pettengill.a4menbarber.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.adapters.MeusCuponsAdapter;
import victor.pettengill.a4menbarber.beans.MeuCupom;
import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.dao.CupomDao;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;
import victor.pettengill.a4menbarber.utils.Utils;

public class MeusCupons extends Fragment implements Observer {


    /**
     * Backing list shared by reference with the MeusCuponsAdapter, so the data callbacks change it
     * in place and then notify the adapter. It is null until a callback sets it.
     */
    private List<MeuCupom> meusCupons;
    @BindView(R.id.adicionar_cupom)
    FloatingActionButton adicionarCupom;

    public MeusCupons() {
        // Required empty public constructor
    }

    public static MeusCupons newInstance() {
        return new MeusCupons();
    }

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.vazio)
    TextView vazio;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.root)
    RelativeLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meus_cupons, container, false);
        // Binding must come before setLayoutManager and handleCupons, because both use the bound
        // views.
        ButterKnife.bind(this, view);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        handleCupons();
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.callLogin(getActivity());
            }
        });
        UsuarioObservable.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView observes again, with the new views, when the view is made again.
        UsuarioObservable.getInstance().deleteObserver(this);
    }

    @OnClick(R.id.adicionar_cupom)
    void adicionarCupom(){
        cupomDialog();
    }

    /**
     * Besides dataReceived and dataError, the DataHelper handles dataAdded, dataRemoved and
     * dataChanged, and each of these updates one position of the list.
     */
    private void handleCupons(){
        if (Usuario.getInstance() != null){
            root.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
            CupomDao.getInstance().buscarMeusCupons(new DataHelper(){
                @Override
                public void dataReceived(Object object) {
                    super.dataReceived(object);
                    progressBar.setVisibility(View.GONE);
                    meusCupons = (List<MeuCupom>)object;
                    // A non-empty list gets a new adapter over it. A null or empty list leaves the
                    // recycler as it was and shows the vazio text.
                    if (meusCupons != null && meusCupons.size() > 0){
                        recycler.setAdapter(new MeusCuponsAdapter(getContext(), meusCupons));
                    }else{
                        vazio.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void dataError(String error) {
                    super.dataError(error);
                    progressBar.setVisibility(View.GONE);
                    vazio.setVisibility(View.VISIBLE);
                    // A user with no cards sees none, not the cards of the user before.
                    recycler.setAdapter(null);
                }

                @Override
                public void dataAdded(Object object) {
                    super.dataAdded(object);
                    // For an addition before any list or adapter exists (no cards, or views made
                    // again), the list and adapter are created first so notifyItemInserted has an
                    // adapter to reach.
                    if (meusCupons == null || recycler.getAdapter() == null){
                        meusCupons = new ArrayList<>();
                        recycler.setAdapter(new MeusCuponsAdapter(getContext(), meusCupons));
                    }
                    // indexOf uses MeuCupom.equals, so an item already in the list is not added
                    // twice. Both branches put the new item at position 0: for [A, B], adding C
                    // gives [C, A, B], notifyItemInserted(0) shows it at the top, and the empty
                    // text is hidden.
                    if (meusCupons.indexOf(object) == -1){
                        if (meusCupons.size() > 0) {
                            meusCupons.add(0, (MeuCupom) object);
                        }else{
                            meusCupons.add((MeuCupom) object);
                        }
                        recycler.getAdapter().notifyItemInserted(0);
                        vazio.setVisibility(View.GONE);
                    }
                }

                @Override
                public void dataRemoved(Object object) {
                    super.dataRemoved(object);
                    if (meusCupons != null) {
                        // The position is found by equals before the removal, so the same index
                        // can be passed to notifyItemRemoved.
                        int index = meusCupons.indexOf(object);
                        meusCupons.remove(index);
                        recycler.getAdapter().notifyItemRemoved(index);
                    }
                }

                @Override
                public void dataChanged(Object object) {
                    super.dataChanged(object);
                    MeuCupom cupom = (MeuCupom)object;
                    // The element equal to cupom is replaced by the new instance, so the row at
                    // that position rebinds with the updated fields. For example, a changed item
                    // at index 2 triggers only notifyItemChanged(2).
                    if (meusCupons.indexOf(cupom) != -1){
                        int index = meusCupons.indexOf(cupom);
                        meusCupons.set(index, cupom);
                        recycler.getAdapter().notifyItemChanged(index);
                    }
                }
            });
        }else{
            // Signed out: only the login button is shown and no request is made.
            btnLogin.setVisibility(View.VISIBLE);
            root.setVisibility(View.GONE);
        }
    }

    private void resgatarCupom(){

    }

    /**
     * Builds an AlertDialog around the dialog_inserir_cupom layout, whose codigo field holds the
     * code the user types.
     */
    private void cupomDialog() {
        View dialogView = View.inflate(getContext(), R.layout.dialog_inserir_cupom, null);
        final TextInputEditText editText = dialogView.findViewById(R.id.codigo);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Resgatar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // An empty code is skipped without a request. Otherwise a progress dialog is shown
                // and the code is sent upper-cased, so abc10 is sent as ABC10.
                if (!editText.getText().toString().equals("")){
                    final ProgressDialog p = new ProgressDialog(getContext());
                    p.setMessage("Aguarde...");
                    p.show();
                    CupomDao.getInstance().resgatarCupom(editText.getText().toString().toUpperCase(), new DataHelper() {
                        @Override
                        public void dataReceived(Object object) {
                            super.dataReceived(object);
                            // On success the confirmation alert is shown, and on error the error
                            // text is shown. In both cases the progress dialog is dismissed.
                            Utils.showAlert(getContext(), "Cupom resgatado com sucesso!");
                            p.dismiss();
                        }

                        @Override
                        public void dataError(String error) {
                            super.dataError(error);
                            p.dismiss();
                            Utils.showAlert(getContext(), error);
                        }
                    });
                }
            }
        });
        builder.show();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only notifications from UsuarioObservable, or from an observable whose class is a
        // superclass of it, reload the coupons for the new user.
        if (observable.getClass().isAssignableFrom(UsuarioObservable.class)){
            handleCupons();
        }
    }
}
