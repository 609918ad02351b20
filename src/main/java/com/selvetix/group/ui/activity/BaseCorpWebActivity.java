/*
 * Base for screens that host web components. Subclasses supply a lookup of a component by URL and
 * the component that is currently loading. File-chooser results are forwarded to the event bus as
 * an OnFileSelected event, after the base class has handled the result.
 */
package com.selvetix.group.ui.activity;

import android.content.Intent;
import android.net.Uri;

import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.model.event.OnFileSelected;
import com.selvetix.group.ui.fragment.WebViewComponent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCorpWebActivity extends BaseCorpActivity {

    public static final int FILE_CHOOSER_RESULT_CODE = 1024;

    public abstract WebViewComponent getFragmentByUrl(String url);

    public abstract WebViewComponent getLoadingWebView();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super runs first, so the result is also copied with setResult. Code 1024 matches neither
        // the contact request nor the GPS request.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            Uri selectData = null;
            // A cancel, or a null data intent, leaves selectData null, and the event is still
            // posted, so subscribers learn that nothing was chosen.
            if (data != null && resultCode == RESULT_OK) {
                selectData = data.getData();
            }
            CorpLog.e("BaseCorpWebActivity", "onActivityResult: " + selectData);
            EventBus.getDefault().post(new OnFileSelected(selectData));
        }
    }
}
