/*
 * Adds or replaces a fragment in a container and commits at once with commitNow, so the fragment
 * is attached when the call returns; like any commit, it throws once the activity's state has been
 * saved.
 */
package com.gj.basemodule.utils;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtils {

    public static void addFragment(FragmentManager manager, Fragment fragment, @IdRes int containerId) {
        manager.beginTransaction().add(containerId, fragment).commitNow();
    }

    public static void replaceFragment(FragmentManager manager, Fragment fragment, @IdRes int containerId) {
        manager.beginTransaction().replace(containerId, fragment).commitNow();
    }
}
