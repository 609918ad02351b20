/*
 * Carries one fragment transaction: the fragment to add, show and hide, a list of fragments to
 * remove, and the animation values. None of these change after construction.
 */
package com.selvetix.group.leoma.model;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class FragmentNaviModel {

    private int[] animates;
    private Fragment fragmentToAdd;
    private Fragment fragmentToHide;
    private ArrayList<Fragment> fragmentToRemove;
    private Fragment fragmentToShow;

    /**
     * Any argument may be null. The list and the array are stored by reference, so later changes
     * made by the caller show through the getters.
     */
    public FragmentNaviModel(Fragment fragmentToAdd, Fragment fragmentToShow, Fragment fragmentToHide, ArrayList<Fragment> fragmentToRemove, int[] animates) {
        this.fragmentToAdd = fragmentToAdd;
        this.fragmentToShow = fragmentToShow;
        this.fragmentToHide = fragmentToHide;
        this.fragmentToRemove = fragmentToRemove;
        this.animates = animates;
    }

    public int[] getAnimates() {
        return animates;
    }

    public Fragment getFragmentToAdd() {
        return fragmentToAdd;
    }

    public Fragment getFragmentToHide() {
        return fragmentToHide;
    }

    public ArrayList<Fragment> getFragmentToRemove() {
        return fragmentToRemove;
    }

    public Fragment getFragmentToShow() {
        return fragmentToShow;
    }
}
