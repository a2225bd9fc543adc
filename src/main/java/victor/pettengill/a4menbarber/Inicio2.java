package victor.pettengill.a4menbarber;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import victor.pettengill.a4menbarber.adapters.InicioPagerAdapter;

/**
 * Two-tab screen, list and map, with the tabs and the pager kept in sync in both directions.
 */
public class Inicio2 extends AppCompatActivity {

    private InicioPagerAdapter mAdapter;

    private ViewPager mVwpPager;
    private TabLayout mTblTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio2);
        ButterKnife.bind(this);

        mTblTabs = (TabLayout) findViewById(R.id.search_tabs);
        mVwpPager = (ViewPager) findViewById(R.id.search_pager);
        // A limit of 4 exceeds the two pages, so both pages stay alive and are not recreated when
        // switching.
        mVwpPager.setOffscreenPageLimit(4);
        mTblTabs.addTab(mTblTabs.newTab().setText(getString(R.string.inicio_tab_lista)));
        mTblTabs.addTab(mTblTabs.newTab().setText(getString(R.string.inicio_tab_mapa)));

        initTabs();
    }

    private void initTabs() {
        mAdapter = new InicioPagerAdapter(getSupportFragmentManager());
        mVwpPager.setAdapter(mAdapter);

        // Swiping the pager selects the matching tab. The tab listener below moves the pager when
        // a tab is tapped.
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
    public void onBackPressed() {
        // super handles back first. finish then makes sure the activity closes.
        super.onBackPressed();
        finish();
    }
}
