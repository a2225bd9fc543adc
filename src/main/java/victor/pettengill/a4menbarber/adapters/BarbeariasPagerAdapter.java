package victor.pettengill.a4menbarber.adapters;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.fragment.BarbeariasListFragment;
import victor.pettengill.a4menbarber.fragment.BarbeariasMapFragment;

/**
 * Holds exactly two pages: the list at index 0 and the map at index 1. The casts in the helpers
 * below depend on that order.
 */
public class BarbeariasPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private BarbeariasMapFragment.BarbeariaSearchAreaListener searchAreaListener;

    /**
     * Both fragments are created once here, and getItem always returns these same instances until
     * instantiateItem hands back the pages that the fragment manager restored.
     */
    public BarbeariasPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new BarbeariasListFragment());
        fragments.add(new BarbeariasMapFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * After a rotation or a restore the pages shown are the fragment manager's, not the ones made
     * above, so the helpers below are pointed at them, and the map gets the search-area listener.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        if (fragment instanceof BarbeariasMapFragment) {
            ((BarbeariasMapFragment) fragment).setSearchAreaListener(searchAreaListener);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Location updates go only to the map page.
     */
    public void locationChanged(Location location) {
        ((BarbeariasMapFragment)fragments.get(1)).onLocationChanged(location);
    }

    /**
     * Only the list page reacts to location being disabled.
     */
    public void locationDisabled() {
        ((BarbeariasListFragment)fragments.get(0)).locationDisabled();
    }

    /**
     * Both pages receive the same list, but only the map takes the animate flag.
     */
    public void updateBarbearias(List<Barbearia> barbearias, boolean isAnimateMap) {
        ((BarbeariasListFragment)fragments.get(0)).updateBarbearias(barbearias);
        ((BarbeariasMapFragment)fragments.get(1)).updateBarbearias(barbearias, isAnimateMap);
    }

    /**
     * The list page shows its own message for a nearby search and for a text search. The map uses
     * noBarberFound for both.
     */
    public void noBarberFoundNearby() {
        ((BarbeariasListFragment)fragments.get(0)).noBarberFoundNearby();
        ((BarbeariasMapFragment)fragments.get(1)).noBarberFound();
    }

    public void noBarberFoundSearch() {
        ((BarbeariasListFragment)fragments.get(0)).noBarberFoundSearch();
        ((BarbeariasMapFragment)fragments.get(1)).noBarberFound();
    }

    public void setMapMoveListener(BarbeariasMapFragment.BarbeariaSearchAreaListener searchAreaListener) {
        this.searchAreaListener = searchAreaListener;
        ((BarbeariasMapFragment)fragments.get(1)).setSearchAreaListener(searchAreaListener);
    }
}
