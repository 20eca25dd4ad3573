/*
 * Puts HomeFragment into the activity's content area on a fresh start.
 */
package com.zenberex.free;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenberex.free.fragment.HomeFragment;

/**
 * The launcher: shows HomeFragment and its four recording tabs.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores HomeFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }
}
