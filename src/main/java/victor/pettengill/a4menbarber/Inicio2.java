/*
 * Shows barbearias in two tabs whose pages come from BarbeariasPagerAdapter, with list and map
 * fragments calling back here when one is chosen. The tabs are added by hand and kept in step with
 * the pager both ways: tab taps move the pager and swipes update the selected tab. A selection
 * from either fragment is serialized to JSON and passed in a bundle to VerBarbearia with a slide
 * animation.
 */
package victor.pettengill.a4menbarber;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import victor.pettengill.a4menbarber.adapters.BarbeariasPagerAdapter;
import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.fragment.BarbeariasListFragment;
import victor.pettengill.a4menbarber.fragment.BarbeariasMapFragment;
import victor.pettengill.a4menbarber.utils.UtilView;

public class Inicio2 extends AppCompatActivity implements BarbeariasListFragment.BarbeariaListInteraction, BarbeariasMapFragment.BarbeariaMapInteraction {

    private BarbeariasPagerAdapter mAdapter;

    private ViewPager mVwpPager;
    private TabLayout mTblTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio2);
        ButterKnife.bind(this);

        mTblTabs = findViewById(R.id.search_tabs);
        mVwpPager = findViewById(R.id.search_pager);
        // Keeps up to 4 pages on each side of the current one alive, so swiping does not recreate
        // them.
        mVwpPager.setOffscreenPageLimit(4);
        mTblTabs.addTab(mTblTabs.newTab().setText(getString(R.string.inicio_tab_lista)));
        mTblTabs.addTab(mTblTabs.newTab().setText(getString(R.string.inicio_tab_mapa)));

        initTabs();
    }

    private void initTabs() {
        mAdapter = new BarbeariasPagerAdapter(getSupportFragmentManager());
        mVwpPager.setAdapter(mAdapter);

        mVwpPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTblTabs));
        mTblTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mVwpPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onSelectBarbearia(Barbearia barbearia) {
        final Bundle bundle = new Bundle();
        // The Barbearia travels as JSON under the key barbearia, so the detail screen has to read
        // it back under that key.
        bundle.putString("barbearia", new Gson().toJson(barbearia));
        UtilView.getInstance().goToActivity(this, VerBarbearia.class, bundle, false, Animation.SLIDE_RIGHT_LEFT);
    }

    @Override
    public void onSelectBarbeariaFromMap(Barbearia barbearia) {
        // Map selections take the same path as list selections.
        onSelectBarbearia(barbearia);
    }

    @Override
    public void onBackPressed() {
        // finish after super closes the screen even when super only popped a back stack entry.
        super.onBackPressed();
        finish();
    }
}
