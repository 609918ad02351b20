/*
 * Routed screen that shows a single web page. onCreate sets the layout, then injects the url and
 * the navigation bar from the intent. With an empty url the activity finishes at once. Otherwise
 * it builds one WebViewComponent, starts loading the url and adds the component to the container.
 * Both lookup overrides return null.
 */
package com.selvetix.group.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.group.leoma.model.NavigationBarModel;
import com.selvetix.group.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.R;

@Route(path = "/Business/CorpWebViewActivity")
public class CorpWebViewActivity extends BaseCorpWebActivity {
    private FrameLayout container;

    @Autowired(name = "url")
    String url;
    @Autowired(name = "navigateBar")
    NavigationBarModel navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_web);

        // Must run before url is read; without it url stays null and the activity finishes
        // straight away.
        ARouter.getInstance().inject(this);

        container = (FrameLayout) findViewById(R.id.webView_container);
        // A null or empty url closes the screen right after the layout is set.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            initFragment();
        }
    }

    private void initFragment() {
        WebViewComponent mWebViewComponent = new WebViewComponent();
        Bundle bundle = new Bundle();

        // Arguments are attached only when a navigation bar was passed; otherwise the component
        // has no arguments bundle at all.
        if (navigationBar != null) {
            bundle.putSerializable("KEY_BAR_DTO", navigationBar);
            mWebViewComponent.setArguments(bundle);
        }

        // Context, site URL, web view setup and the load call all happen before the fragment is
        // added to the manager.
        mWebViewComponent.setContext(this);
        mWebViewComponent.setSiteUrl(url);
        mWebViewComponent.initWebView();
        mWebViewComponent.loadUrl(url);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Tagged with the component's getUrl() value, which findFragmentByTag can later match.
        ft.add(container.getId(), mWebViewComponent, mWebViewComponent.getUrl());
        // Commits even if the activity state has already been saved; the add can then be lost on a
        // state restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public WebViewComponent getFragmentByUrl(String url) {
        // Returns null for every URL, so callers get no component from this screen.
        return null;
    }

    @Override
    public WebViewComponent getLoadingWebView() {
        return null;
    }
}
