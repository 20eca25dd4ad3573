package com.zenberex.free.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenberex.free.R;
import com.zenberex.free.fragment.callrecord.AllFragment;
import com.zenberex.free.fragment.callrecord.FavoriteFragment;
import com.zenberex.free.fragment.callrecord.IncomingFragment;
import com.zenberex.free.fragment.callrecord.OutgoingFragment;

/**
 * Holds the four recording tabs as child fragments. Their positions, 0 All, 1 Incoming,
 * 2 Outgoing and 3 Favorite, are the numbers the tabs pass to update.
 */
public class HomeFragment extends Fragment {
    private static final String[] TITLES = {"All", "Incoming", "Outgoing", "Favorite"};

    private final Fragment[] fragments = {new AllFragment(), new IncomingFragment(),
            new OutgoingFragment(), new FavoriteFragment()};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frm_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.vp_home);
        // Every tab keeps its view, so update can reload the ones that are not shown.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A restored tab is found again by the adapter, so keep the one it really shows.
                fragments[position] = (Fragment) super.instantiateItem(container, position);
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }

    /**
     * Rebuilds every tab except the one at position, which has already changed its own rows.
     */
    public void update(int position) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != position) {
                transaction.detach(fragments[i]).attach(fragments[i]);
            }
        }
        transaction.commitNow();
    }
}
