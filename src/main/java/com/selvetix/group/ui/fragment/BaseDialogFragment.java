/*
 * Base dialog fragment: on attach it keeps a context wrapped with Config.CURRENT_LANGUAGE in
 * mContext. show(FragmentManager, String) adds the dialog through its own transaction committed
 * with commitAllowingStateLoss, so showing it after the host has saved its state does not throw.
 */
package com.selvetix.group.ui.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.MyContextWrapper;

public class BaseDialogFragment extends DialogFragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = MyContextWrapper.wrap(context, Config.CURRENT_LANGUAGE);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();//开启一个事务
        ft.add(this, tag);//第一个表示要显示的Fragment，第二个表示tag，类似与id
        ft.commitAllowingStateLoss();//使用事务的提交方式
    }
}
