/*
 * Shows a vertical list of promotions that is filled from PromocaoDao when the view is created and
 * again on each swipe-to-refresh, and opens a tapped promotion's action URL in WebviewActivity.
 * onAttach stores the activity that the adapter, the layout manager and the UI-thread hops use, so
 * it has to run before onCreateView. Each load result replaces the contents of the shared
 * promocoes list and notifies the adapter. A promotion id passed to openDetailWhenDone is kept in
 * loadWhenDone until a delayed pass over the loaded list finds it, opens it and clears the field.
 */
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

import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.WebviewActivity;
import victor.pettengill.a4menbarber.adapters.PromocoesAdapter;
import victor.pettengill.a4menbarber.beans.Promocao;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.dao.PromocaoDao;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.utils.UtilView;

public class Promocoes extends Fragment implements PromocoesAdapter.OnClick {

    private static final String TAG = "Promocoes";

    private RecyclerView recyclerview;
    private ProgressBar loader;
    /**
     * Created in onCreateView and afterwards only refilled in place. It is null before the first
     * onCreateView, which is what openDetailWhenDone checks.
     */
    private List<Promocao> promocoes;
    private PromocoesAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private Activity mActivity;
    /**
     * Id of a promotion waiting to be opened, or null when nothing is pending. openDetailWhenDone
     * sets it, and whichever delayed pass opens the match first clears it.
     */
    private Integer loadWhenDone;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public Promocoes(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promocoes, container, false);

        promocoes = new ArrayList<>();
        adapter = new PromocoesAdapter(mActivity, promocoes);
        // The fragment is the adapter's click listener, so item taps arrive in onSelectPromocao.
        adapter.setClickListener(this);
        recyclerview = view.findViewById(R.id.recyclerview);
        loader = view.findViewById(R.id.loader);
        refreshLayout = view.findViewById(R.id.refresh_layout);

        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);
        recyclerview.setNestedScrollingEnabled(false);

        // The first load starts before the refresh listener is set. The loader is hidden only when
        // a result or an error arrives.
        loadPromocoes();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPromocoes();
            }
        });

        return view;
    }

    /**
     * Stores the id first, so a later load can still open it. Until onCreateView has run,
     * promocoes is null and only the id is stored. The delayed pass opens the match through
     * onSelectPromocao. Otherwise the id stays pending for the next load result.
     */
    public void openDetailWhenDone(int promocaoId) {
        Log.e(TAG, "openDetailWhenDone: OPENING WHEN DONE " + promocaoId);
        loadWhenDone = promocaoId;
        if (promocoes != null) {
            recyclerview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // loadWhenDone is an Integer, so this comparison unboxes it and compares
                    // values; once the other pass has opened the match it is null, and this one
                    // does nothing.
                    for (int i = 0; loadWhenDone != null && i < promocoes.size(); i++) {
                        if (promocoes.get(i).getId() == loadWhenDone) {
                            Log.e(TAG, "openDetailWhenDone: ACHOU ");
                            onSelectPromocao(promocoes.get(i));
                            loadWhenDone = null;
                            break;
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onCreateView, the DAO callbacks and onSelectPromocao all use this activity, and onAttach
        // runs before onCreateView, so it is set by then. The cast throws ClassCastException if
        // the host context is not an Activity.
        mActivity = (Activity) context;
    }

    /**
     * Requests the whole list from the DAO. Both callbacks switch to the UI thread with
     * runOnUiThread before touching views, because the code does not assume they arrive on it.
     */
    private void loadPromocoes() {
        PromocaoDao.getInstance().loadPromocoes(new DataHelper() {
            @Override
            public void dataReceived(final Object object) {
                super.dataReceived(object);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The contents are replaced rather than the field reassigned, so the list
                        // object handed to the adapter in onCreateView is still the one that gets
                        // filled.
                        promocoes.clear();
                        promocoes.addAll((List) object);
                        adapter.notifyDataSetChanged();
                        loader.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // The pending id can only be matched once the list is filled. The match
                        // runs 100 ms later on the RecyclerView's queue. If no item has the id,
                        // loadWhenDone stays set for the next load.
                        if (loadWhenDone != null) {
                            Log.e(TAG, "openDetailWhenDone: TEM ID PRA CARREGAR " + String.valueOf(loadWhenDone));

                            recyclerview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; loadWhenDone != null && i < promocoes.size(); i++) {
                                        if (promocoes.get(i).getId() == loadWhenDone) {
                                            onSelectPromocao(promocoes.get(i));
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
                        // On error only the progress indicators stop. The current list and any
                        // pending id are kept.
                        loader.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });

    }

    @Override
    public void onSelectPromocao(Promocao promocao) {
        Bundle params = new Bundle();
        params.putString(WebviewActivity.URL_INTENT, promocao.getAction());
        UtilView.getInstance().goToActivityFromFragment(
                mActivity, this, WebviewActivity.class, params, false, Animation.SLIDE_RIGHT_LEFT
        );
    }
}
