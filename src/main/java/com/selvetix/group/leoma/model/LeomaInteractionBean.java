/*
 * Carries one interaction message: a handler name, a data payload, a callback name, a UUID, a
 * rawData string, and a mode chosen from SyncJSCore, AsyncJSCore or AsyncAjax. The view it
 * concerns is kept outside serialization.
 */
package com.selvetix.group.leoma.model;

import android.view.View;

import java.io.Serializable;

public class LeomaInteractionBean implements Serializable {

    public final static int AsyncAjax = 3;
    public final static int AsyncJSCore = 2;
    public final static int SyncJSCore = 1;
    private String CallBack;
    private Object Data;
    private String Handler;
    /**
     * Defaults to 0, which matches none of the three mode constants.
     */
    private int InterAction;
    private String UUID;

    private String rawData;
    /**
     * Transient because a View is not Serializable. The field is dropped on serialization and is
     * null after deserialization.
     */
    private transient View webView;

    public String getCallBack() {
        return CallBack;
    }

    public Object getData() {
        return Data;
    }

    public String getHandler() {
        return Handler;
    }

    public int getInterAction() {
        return InterAction;
    }

    public String getRawData() {
        return rawData;
    }

    public String getUUID() {
        return UUID;
    }

    public View getWebView() {
        return webView;
    }

    public void setCallBack(String callBack) {
        CallBack = callBack;
    }

    public void setData(Object data) {
        Data = data;
    }

    public void setHandler(String handler) {
        Handler = handler;
    }

    public void setInterAction(int interAction) {
        InterAction = interAction;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setWebView(View webView) {
        this.webView = webView;
    }

    /**
     * Leaves out rawData. webView prints through the View's own toString.
     */
    @Override
    public String toString() {
        return "LeomaInteractionBean{" +
                "InterAction=" + InterAction +
                ", UUID=" + UUID +
                ", webView=" + webView +
                ", Data='" + Data + '\'' +
                ", Handler='" + Handler + '\'' +
                ", CallBack='" + CallBack + '\'' +
                '}';
    }
}
