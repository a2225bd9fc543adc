package victor.pettengill.a4menbarber.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.ConteudoDetailActivity;
import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.adapters.ConteudoAdapter;
import victor.pettengill.a4menbarber.beans.Conteudo;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.dao.ConteudoDao;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.utils.UtilView;

/**
 * Shows the Conteudo list and opens the detail screen for a tapped item. It can also be told to
 * open one id once that content is loaded.
 */
public class Home extends Fragment implements ConteudoAdapter.OnClick {

    private static final String TAG = "Home";
    private Activity mActivity;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loader;
    private RecyclerView recyclerview;
    private ConteudoAdapter adapter;
    private List<Conteudo> conteudos;
    /**
     * Id waiting to be opened, or null when none is pending. It is cleared once its content has
     * been opened.
     */
    private Integer loadWhenDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The adapter keeps this same list object, so reloads change it in place with clear/addAll
        // and never reassign it.
        conteudos = new ArrayList<>();
        adapter = new ConteudoAdapter(mActivity, conteudos);
        adapter.setClickListener(this);
        recyclerview = view.findViewById(R.id.recyclerview);
        loader = view.findViewById(R.id.loader);
        refreshLayout = view.findViewById(R.id.refresh_layout);

        // mActivity is already set here because onAttach runs before onCreateView.
        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);
        recyclerview.setNestedScrollingEnabled(false);

        // Every view creation starts a load. The loader stays visible until dataReceived or
        // dataError hides it.
        loadConteudos();
        
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadConteudos();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    /**
     * The id is stored first, so a load that finishes later can still open it. After 100 ms the
     * match is opened through onSelectConteudo, laid out or not. If no content has the id yet, the
     * id stays pending for the next load.
     */
    public void openDetailWhenDone(int idConteudo){
        loadWhenDone = idConteudo;
        if (conteudos != null){
            recyclerview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once the other pass has opened the match, loadWhenDone is null and this one
                    // does nothing.
                    for (int i = 0; loadWhenDone != null && i < conteudos.size(); i++){
                        if (conteudos.get(i).getId() == loadWhenDone){
                            onSelectConteudo(conteudos.get(i));
                            loadWhenDone = null;
                            break;
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * The callbacks may arrive off the main thread, so every list and view change is posted with
     * runOnUiThread.
     */
    private void loadConteudos() {
        ConteudoDao.getInstance().loadConteudos(new DataHelper(){
            @Override
            public void dataReceived(final Object object) {
                super.dataReceived(object);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        conteudos.clear();
                        // The received object must be a List<Conteudo>. The cast is unchecked.
                        conteudos.addAll((List<Conteudo>)object);
                        adapter.notifyDataSetChanged();
                        loader.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // This is the same deferred open as openDetailWhenDone, for an id
                        // requested before the data arrived.
                        if (loadWhenDone != null){
                            recyclerview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; loadWhenDone != null && i < conteudos.size(); i++){
                                        if (conteudos.get(i).getId() == loadWhenDone){
                                            onSelectConteudo(conteudos.get(i));
                                            loadWhenDone = null;
                                            break;
                                        }
                                    }
                                }
                            }, 100);
                        }
                    }
                });
            }

            @Override
            public void dataError(String error) {
                super.dataError(error);
                Log.e(TAG, "dataError: " + error);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * The Conteudo is sent as a Gson JSON string under CONTEUDO_INTENT. The detail screen must
     * parse that same shape.
     */
    @Override
    public void onSelectConteudo(Conteudo conteudo) {
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString(ConteudoDetailActivity.CONTEUDO_INTENT, gson.toJson(conteudo));
        UtilView.getInstance().goToActivityFromFragment(mActivity, this,
                ConteudoDetailActivity.class,
                bundle,
                false,
                Animation.SLIDE_RIGHT_LEFT);
    }
}
