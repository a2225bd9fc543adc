package victor.pettengill.a4menbarber.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.fragment.Barbearias;
import victor.pettengill.a4menbarber.fragment.Home;
import victor.pettengill.a4menbarber.fragment.MeuPerfil;
import victor.pettengill.a4menbarber.fragment.MeusCupons;
import victor.pettengill.a4menbarber.fragment.Promocoes;

/**
 * Holds the five tab fragments for the adapter's whole life. getItem returns these same instances,
 * not new ones, until instantiateItem hands back the pages that the fragment manager restored.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments.add(new Barbearias());
        this.fragments.add(new Promocoes());
        this.fragments.add(new Home());
        this.fragments.add(new MeusCupons());
        this.fragments.add(new MeuPerfil());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * After a recreation the pages shown are the fragment manager's, not the ones made above, so
     * openHomeDetail and openPromocaoDetail are pointed at them.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    /**
     * The casts depend on insertion order in the constructor: index 2 must stay Home and index 1
     * must stay Promocoes.
     */
    public void openHomeDetail(int position) {
        ((Home)this.fragments.get(2)).openDetailWhenDone(position);
    }

    public void openPromocaoDetail(int position) {
        ((Promocoes)this.fragments.get(1)).openDetailWhenDone(position);
    }
}
