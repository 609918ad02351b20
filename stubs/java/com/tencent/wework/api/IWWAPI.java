// Stand-in for WeWork's SDK IWWAPI: not the vendor's code; only the members this app calls.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {
    boolean isWWAppInstalled();

    boolean isWWAppSupportAPI();

    boolean registerApp(String schema);

    boolean openWWApp();

    boolean sendMessage(WWBaseMessage message);
}
