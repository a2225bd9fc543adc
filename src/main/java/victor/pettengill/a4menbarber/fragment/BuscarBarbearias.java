/*
 * A search term comes in through buscarBarbearias, and BarbeariaDao answers off the UI thread.
 * mostrarBarbearias then swaps the contents of the shared list on the UI thread and refreshes the
 * adapter and the empty-state text. Taps come back from the adapter as positions that index into
 * that same list. The host activity is kept from onAttach because the adapter, the layout manager
 * and navigation all need a Context.
 */
package victor.pettengill.a4menbarber.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.VerBarbearia;
import victor.pettengill.a4menbarber.adapters.BarbeariaAdapter;
import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.dao.BarbeariaDao;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.utils.UtilView;

/**
 * Inicio's barbearias section: lists the shops that a text search finds, and opens the tapped one
 * in VerBarbearia.
 */
public class BuscarBarbearias extends Fragment implements BarbeariaAdapter.OnBarbeariaClicked {

    private Activity mActivity;
    private RecyclerView recycler;
    private TextView vazio;
    private BarbeariaAdapter adapter;
    /**
     * The adapter keeps this same list, so results replace its contents in place.
     */
    private List<Barbearia> barbearias = new ArrayList<>();

    public BuscarBarbearias() {
    }

    public static BuscarBarbearias newInstance() {
        return new BuscarBarbearias();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buscar_barbearias, container, false);
        recycler = view.findViewById(R.id.recycler);
        vazio = view.findViewById(R.id.vazio);

        // A search answered before the view exists still fills barbearias, so the view created
        // later shows those results. vazio keeps its layout visibility until the next answer
        // arrives.
        adapter = new BarbeariaAdapter(mActivity, barbearias, this);
        recycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);
        return view;
    }

    /**
     * The DAO answers on OkHttp's thread, so the list and views change on the UI thread. An
     * "empty" or failed search clears the list and shows vazio.
     */
    public void buscarBarbearias(String termo) {
        BarbeariaDao.getInstance().buscarBarbearias(termo, null, new DataHelper() {
            @Override
            public void dataReceived(final Object object) {
                super.dataReceived(object);
                mostrarBarbearias((List<Barbearia>) object);
            }

            @Override
            public void dataError(String error) {
                super.dataError(error);
                // A failed search is treated as an empty result, so the old list disappears and
                // vazio shows.
                mostrarBarbearias(new ArrayList<Barbearia>());
            }
        });
    }

    private void mostrarBarbearias(final List<Barbearia> resultado) {
        // Once the fragment is detached, getActivity is null, so a late answer is dropped rather
        // than posted.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // clear and addAll keep the very list object the adapter was given. Assigning a
                // new list to the field would leave the adapter showing the old one.
                barbearias.clear();
                barbearias.addAll(resultado);
                // adapter is null only before onCreateView. In that case the list is filled but
                // there are no views to refresh yet.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    vazio.setVisibility(barbearias.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onClicked(int position) {
        // The shop travels as JSON under "barbearia", as MainActivity sends it.
        Bundle bundle = new Bundle();
        // The position indexes barbearias. It stays in step with the rows because every change to
        // the list is followed by notifyDataSetChanged on the UI thread.
        bundle.putString("barbearia", new Gson().toJson(barbearias.get(position)));
        UtilView.getInstance().goToActivity(mActivity, VerBarbearia.class, bundle, false, Animation.SLIDE_RIGHT_LEFT);
    }
}
