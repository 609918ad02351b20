// Stand-in for the Alipay share SDK's IAPApi: not the vendor's code; only the members this app calls.
package com.alipay.share.sdk.openapi;

public interface IAPApi {
    boolean isZFBAppInstalled();
}
