/*
 * Contract for a host that carries out a fragment navigation request and creates the web-view
 * fragment.
 */
package com.selvetix.group.leoma;

import android.support.v4.app.Fragment;

import com.selvetix.group.leoma.model.FragmentNaviModel;

public interface NavigatorInterface {
    void navigation(FragmentNaviModel model);
    Fragment generateWebView();
}
