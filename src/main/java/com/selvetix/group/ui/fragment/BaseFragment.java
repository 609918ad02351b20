/*
 * Support-library fragment base that records its context and host activity and builds a
 * LoadingGifView in onCreate. It logs onResume, onStop and onDestroy through LeomaLogInfo, tagged
 * with getFragmentName(). The context comes from onAttach, can be replaced through setContext, and
 * is read back through context().
 */
package com.selvetix.group.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.selvetix.group.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.group.corpfoundation.ui.LoadingGifView;

@TargetApi(11)
public class BaseFragment extends Fragment {

    protected Context mContext;
    protected LoadingGifView loadingView;
    protected Activity mActivity;


    public Context context() {
        return mContext;
    }

    /**
     * Always returns the base class name, so every log line reads "BaseFragment" unless a subclass
     * overrides this.
     */
    public String getFragmentName() {
        return BaseFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }

    /**
     * Returns false by default; subclasses override it to report a different answer.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach normally sets mContext already; fall back to the host activity if it is still
        // null (e.g. after setContext(null)), since LoadingGifView below needs a context.
        if (mContext == null) {
            mContext = getActivity();
        }
        mActivity = getActivity();

        loadingView = new LoadingGifView(mContext);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONDESTORY,
                null, getFragmentName() + " " + LeomaLogInfo.Status.ONDESTORY.name());
    }

    @Override
    public void onResume() {
        super.onResume();
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONRESUME,
                null, getFragmentName() + " " + LeomaLogInfo.Status.ONRESUME.name());
    }

    @Override
    public void onStop() {
        super.onStop();
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONSTOP,
                null, getFragmentName() + " " + LeomaLogInfo.Status.ONSTOP.name());
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
