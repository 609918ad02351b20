/*
 * Lets the user choose, add, delete or copy server base URLs from a list stored in
 * SharedPreferences. A choice is applied to Config.PROD_HOST and to the HTTP client's base URL.
 * onCreate loads the stored URL set, or a built-in default set, plus the lock flag. onCreateView
 * builds the list adapter over urlList, so onCreate must run first. The listeners write every
 * change back to mSharePref. Choosing or entering a URL then finishes the host activity.
 */
package com.selvetix.group.corpdebug.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.ct.corpdebug.R;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.http.CtripHTTPClient;
import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public class SwitchURLFragment extends Fragment {
    private EditText mEditText;
    private Button goBt;
    private ListView mListview;
    private ArrayAdapter adapter;
    private SharedPreferences mSharePref;
    /**
     * Holds the persisted URLs. Each edit replaces it with a new copy instead of changing the set
     * that was read.
     */
    private Set<String> urlSet;
    /**
     * Backs the list adapter, so adapter.remove also changes this list. It is built from a
     * HashSet, so its order is not fixed.
     */
    List<String> urlList;

    private TextView tvCurURL;
    private Switch lockSwitch;
    private TextView lock_tv;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharePref = SharedPreferenceUtils.getSharedPreferences("switch_urls_share_pref_name");
        // A null result means nothing has been stored yet. Only in that case is the default list
        // below used.
        urlSet = SharedPreferenceUtils.getStringSet(mSharePref, "switch_urls_share_pre_key", null);
        if (urlSet == null) {
            String[] arr = new String[]{Config.PROD_HOST,
                    "https://prod.corp-app.example/",
                    "https://testnew.corp-app.example:8443/",
                    "https://test.corp-app.example:8443/",
                    "http://mdoc.uat.corp-app.example:8080/"
            };
            // The set drops duplicates, for example when PROD_HOST equals one of the literal
            // hosts.
            urlSet = new HashSet<>(Arrays.asList(arr));
        }
        urlList = new ArrayList<String>(urlSet);

        // Loads the lock flag into the static Config.LockURL before the view reads it to set the
        // switch.
        Config.LockURL = SharedPreferenceUtils.getBoolean(mSharePref, "isLock", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch_url_debug, container, false);
        mEditText = (EditText) view.findViewById(R.id.edit_tx);
        goBt = (Button) view.findViewById(R.id.go_bt);
        goBt.setOnClickListener(new BtClickListener());
        mListview = (ListView) view.findViewById(R.id.listview);
        adapter = new ArrayAdapter<String>(getContext(), R.layout.switch_url_item, urlList);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new ItemClickListener());
        mListview.setOnItemLongClickListener(new ItemLongClickListener());
        tvCurURL = view.findViewById(R.id.current_url_tv2);
        // Shows the last chosen URL, or Config.PRODUCTION_URL when none has been saved.
        String urlCached = SharedPreferenceUtils.getString(mSharePref, "current_url_key", Config.PRODUCTION_URL);
        tvCurURL.setText(urlCached);
        lockSwitch = view.findViewById(R.id.lock_switch);
        lock_tv = view.findViewById(R.id.lock_tv);
        // The switch is set before its listener is attached, so this initial state does not
        // trigger a save.
        if (Config.LockURL) {
            lockSwitch.setChecked(true);
            lock_tv.setText(getResources().getString(R.string.lock_url));
        } else {
            lockSwitch.setChecked(false);
            lock_tv.setText(getResources().getString(R.string.unlock_url));
        }
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Config.LockURL = true;
                    lock_tv.setText(getResources().getString(R.string.lock_url));
                } else {
                    Config.LockURL = false;
                    lock_tv.setText(getResources().getString(R.string.unlock_url));
                }
                // Saves the new flag under "isLock", the same key onCreate reads.
                SharedPreferenceUtils.putBoolean(mSharePref, "isLock", Config.LockURL);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class BtClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Empty input does nothing. Input that fails checkURL only shows a toast.
            String url = mEditText.getText().toString();
            if (!TextUtils.isEmpty(url)) {
                if (checkURL(url)) {
                    // The trailing slash matters because "corpApi/basic/" is appended to the host.
                    // Without it, a host ending in ":8443" would become ":8443corpApi/basic/".
                    String newURL = extendURL(url);
                    // The new URL goes into the set and is saved, but it is not added to the
                    // adapter, because the activity finishes right afterwards.
                    urlSet = new HashSet<>(urlSet);
                    urlSet.add(newURL);
                    SharedPreferenceUtils.putStringSet(mSharePref, "switch_urls_share_pre_key", urlSet);
                    // Storing the URL as the current one makes it the value shown in tvCurURL the
                    // next time the screen opens.
                    SharedPreferenceUtils.putString(mSharePref, "current_url_key", newURL);
                    Config.PROD_HOST = newURL;
                    //update retrofit baseUrl
                    CtripHTTPClient.getInstance().updateRetrofitBaseUrl(Config.PROD_HOST + "corpApi/basic/");
                    startBusinessActivity();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.url_invalid), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Each row is the TextView from switch_url_item, so its text is the URL itself.
            String url = ((TextView) view).getText().toString();
            if (url.contains("nativetest")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
            } else {
                // save url and return to the business activity.
                SharedPreferenceUtils.putString(mSharePref, "current_url_key", url);
                Config.PROD_HOST = url;
                //update retrofit baseUrl
                CtripHTTPClient.getInstance().updateRetrofitBaseUrl(Config.PROD_HOST + "corpApi/basic/");
                startBusinessActivity();
            }
        }
    }

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener, CopyDeletePopupWindow.CopyDeleteListener {
        /**
         * Replaced on every long click. onDelete and onCopy act on the most recent popup.
         */
        private CopyDeletePopupWindow mPopupWindow;
        /**
         * Remembered here because the popup's delete and copy callbacks receive no row.
         */
        private String urlSelected = "";

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            mPopupWindow = new CopyDeletePopupWindow(getActivity());
            mPopupWindow.setListener(this);
            // The popup is placed at fixed pixel offsets from the pressed row.
            mPopupWindow.showAsDropDown(view, 550, -200);
            urlSelected = ((TextView) view).getText().toString();
            // Returning true consumes the long press, so the short-click handler does not also
            // select the row.
            return true;
        }

        @Override
        public void onDelete() {
            // Removes the URL from the list on screen and from urlList, then saves a set without
            // it. Deleting the current URL leaves current_url_key unchanged.
            adapter.remove(urlSelected);
            urlSet = new HashSet<>(urlSet);
            urlSet.remove(urlSelected);
            SharedPreferenceUtils.putStringSet(mSharePref, "switch_urls_share_pre_key", urlSet);
            mPopupWindow.dismissPopupWindow();
        }

        @Override
        public void onCopy() {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip carries no label, only the URL text.
            cm.setPrimaryClip(ClipData.newPlainText(null, urlSelected));
            mPopupWindow.dismissPopupWindow();
        }
    }

    private boolean checkURL(String url) {
        String regex = "^http(s?)://.+";
        Pattern pt = Pattern.compile(regex);
        return pt.matcher(url).matches();
    }

    private String extendURL(String s) {
        // "…:8443" becomes "…:8443/". A URL that already ends in "/" is returned unchanged.
        if (!s.endsWith("/")) {
            return s + "/";
        }
        return s;
    }

    private void showSoftInputFromWindow() {
        // Waits 300 ms before focusing the field and asking the input method to show the keyboard.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 300);
    }

    private void startBusinessActivity() {
        // Finishing the host activity returns the user to the previous screen. requireNonNull
        // throws if the fragment is no longer attached.
        Objects.requireNonNull(getActivity()).finish();

    }

}
