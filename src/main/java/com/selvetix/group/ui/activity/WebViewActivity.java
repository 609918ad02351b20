/*
 * Hosts a stack of WebViewComponent fragments in one container and moves through it as InitFrame
 * requests arrive in onCreate and onNewIntent. openFrame picks the kind of request; pushes, tabs
 * and backward build a FragmentNaviModel, and only navigation applies it, keeping fragmentStack
 * and the fragment transaction in step. The top of the stack receives BACK and activity results.
 * EventBus events reload pages: a failed page found by its URL, the first page after login, or
 * every page on a language switch.
 */
package com.selvetix.group.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.FragmentStack;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.NavigatorInterface;
import com.selvetix.group.leoma.model.FragmentNaviModel;
import com.selvetix.group.leoma.model.InitFrame;
import com.selvetix.group.model.event.LoginEvent;
import com.selvetix.group.model.event.NotifyLoadResultEvent;
import com.selvetix.group.model.event.SwitchLanguageEvent;
import com.selvetix.group.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The main screen: a stack of web pages, driven by the InitFrame that AppNavigator.init_frame hands
 * over in "pageData" (push, modal, tab, backward to an index, or a native scene).
 */
@Route(path = "/Business/WebViewActivity")
public class WebViewActivity extends BaseCorpWebActivity implements NavigatorInterface {

    /**
     * Mirrors the fragments added to the container, in push order; navigation is the only method
     * here that pushes onto it or removes from it.
     */
    private final FragmentStack fragmentStack = new FragmentStack();

    /**
     * The frame that generateWebView builds the next page from; openFrame sets it just before
     * building the navigation model.
     */
    private InitFrame pendingFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_web);
        // Registered for the whole lifetime; onDestroy unregisters so the bus does not keep a
        // finished screen.
        EventBus.getDefault().register(this);
        openFrame((InitFrame) getIntent().getSerializableExtra("pageData"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this request instead of the first one.
        setIntent(intent);
        openFrame((InitFrame) intent.getSerializableExtra("pageData"));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void openFrame(InitFrame initFrame) {
        if (initFrame == null) {
            return;
        }
        if (initFrame.isNavigateNativeScene()) {
            WebViewComponent page = getLoadingWebView();
            // Native scenes leave the stack unchanged; they go to Leoma with the top page's
            // WebView, or with null when no page exists yet.
            Leoma.getInstance().LeomaInterActionDispatcher(initFrame.generateNativeHandler(),
                    page == null ? null : page.webView());
        } else if (initFrame.isBackward()) {
            backward(initFrame.getIndex());
        } else if (initFrame.getFrame() != null && !TextUtils.isEmpty(initFrame.getFrame().getSite())) {
            pendingFrame = initFrame;
            // generateWebView runs before the stack changes, so getLoadingWebView here still
            // returns the old top page. For a tab, a copy of the whole stack becomes the removal
            // list, so the new page replaces every page. A modal fades in and out; other pushes
            // slide.
            navigation(new FragmentNaviModel(generateWebView(), null, getLoadingWebView(),
                    initFrame.isTab() ? new ArrayList<>(fragmentStack.all()) : null,
                    initFrame.isModal() ? new int[]{android.R.anim.fade_in, android.R.anim.fade_out}
                            : new int[]{android.R.anim.slide_in_left, android.R.anim.slide_out_right}));
        }
    }

    @Override
    public Fragment generateWebView() {
        // Reads pendingFrame, so this works only after openFrame has set it.
        String site = pendingFrame.getFrame().getSite();
        WebViewComponent page = new WebViewComponent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(WebViewComponent.KEY_BAR_DTO, pendingFrame.getBar());
        page.setArguments(bundle);
        page.setContext(this);
        page.setSiteUrl(site);
        page.initWebView();
        page.initWebView(site, pendingFrame.getFrame().getData());
        page.setReferer(pendingFrame.getFrame().getReferer());
        return page;
    }

    /** Pops the top page, or every page above the given index; the last page closes the screen. */
    private void backward(int index) {
        ArrayList<Fragment> toRemove = new ArrayList<>();
        // Integer.MAX_VALUE pops only the top page; any other index keeps pages 0 through index.
        // With 4 pages, index 1 gives keep 2 and removes pages 2 and 3; MAX_VALUE gives keep 3 and
        // removes page 3 only.
        int keep = index == Integer.MAX_VALUE ? fragmentStack.size() - 1 : index + 1;
        for (int i = Math.max(keep, 0); i < fragmentStack.size(); i++) {
            toRemove.add(fragmentStack.get(i));
        }
        // When every page would go, for example with index -1 or an empty stack, the activity
        // closes instead of leaving an empty container.
        if (toRemove.size() >= fragmentStack.size()) {
            finish();
            return;
        }
        navigation(new FragmentNaviModel(null, fragmentStack.get(keep - 1), null, toRemove,
                new int[]{android.R.anim.slide_in_left, android.R.anim.slide_out_right}));
    }

    @Override
    public void navigation(FragmentNaviModel model) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (Config.Animated) {
            // Index 0 of the animations is the enter animation and index 1 the exit animation.
            ft.setCustomAnimations(model.getAnimates()[0], model.getAnimates()[1]);
        }
        // Removals happen before the push, so in a tab switch the new page ends up as the only
        // entry.
        if (model.getFragmentToRemove() != null) {
            for (Fragment fragment : model.getFragmentToRemove()) {
                fragmentStack.remove(fragment);
                ft.remove(fragment);
            }
        }
        if (model.getFragmentToHide() != null) {
            ft.hide(model.getFragmentToHide());
        }
        if (model.getFragmentToAdd() != null) {
            fragmentStack.push(model.getFragmentToAdd());
            ft.add(R.id.webView_container, model.getFragmentToAdd());
        }
        if (model.getFragmentToShow() != null) {
            ft.show(model.getFragmentToShow());
        }
        // commitAllowingStateLoss lets a navigation triggered after the state is saved, for
        // example by an event, go through instead of throwing.
        ft.commitAllowingStateLoss();
    }

    @Override
    public WebViewComponent getFragmentByUrl(String url) {
        for (Fragment fragment : fragmentStack.all()) {
            WebViewComponent page = (WebViewComponent) fragment;
            // A page matches by the site it was created with or by the URL it now shows; the first
            // match in stack order wins, and every fragment is assumed to be a WebViewComponent.
            if (url.equals(page.getSiteUrl()) || url.equals(page.getUrl())) {
                return page;
            }
        }
        return null;
    }

    @Override
    public WebViewComponent getLoadingWebView() {
        return (WebViewComponent) fragmentStack.curr();
    }

    /** BACK goes to the page: its registered back method, else its own back handling. */
    @Override
    public void onBackPressed() {
        WebViewComponent page = getLoadingWebView();
        if (page == null) {
            super.onBackPressed();
        } else if (!TextUtils.isEmpty(page.getJsBackMethod())) {
            // The registered name is called with no arguments: a back method named goBack runs as
            // goBack().
            page.executeJS(page.getJsBackMethod() + "()", null);
        } else {
            page.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WebViewComponent page = getLoadingWebView();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A page that reports a failed load is loaded again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadResult(NotifyLoadResultEvent event) {
        WebViewComponent page = getFragmentByUrl(event.url);
        if (!event.isSuccess && page != null) {
            page.reloadWebView();
        }
    }

    /** After a login the pages above the first are closed and the first page is loaded again; the next login is taken. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        Leoma.getInstance().removeHandlerFromMap(Leoma.LOGIN);
        if (fragmentStack.size() > 1) {
            // backward(0) keeps only the first page, so the reload below applies to that page.
            backward(0);
        }
        if (getLoadingWebView() != null) {
            getLoadingWebView().reloadWebView();
        }
    }

    /** The pages are loaded again in the new language. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchLanguage(SwitchLanguageEvent event) {
        for (Fragment fragment : fragmentStack.all()) {
            ((WebViewComponent) fragment).reloadWebView();
        }
    }
}
