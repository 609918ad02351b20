/*
 * Holds a push notification's alert, badge, sound, id, title and a JSON params object, filled from
 * JSON through Gson. toBean parses a whole message and returns null instead of throwing.
 * setParams(String) parses a nested object in the same lenient way.
 */
package com.selvetix.group.model.dto;

import android.text.TextUtils;

import com.selvetix.group.corpfoundation.logger.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class PushObject {

    private String alert;
    private int badge;
    private String sound;
    private int id;
    private JsonObject params;
    private String title;


    /**
     * A malformed string is caught and printed, and a null input also comes back as null, so
     * callers must null-check the result.
     */
    public static PushObject toBean(String json) {

        PushObject pushObject = null;
        try {
            pushObject = new Gson().fromJson(json, PushObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushObject;
    }

    /**
     * Null and empty both become "", and the field itself is overwritten, so later reads and
     * toString see "" too.
     */
    public String getAlert() {
        if (TextUtils.isEmpty(alert))
            alert = "";
        return alert;
    }


    public int getBadge() {
        return badge;
    }

    public int getId() {
        return id;
    }

    public JsonObject getParams() {
        return params;
    }

    public String getSound() {
        return sound;
    }

    public String getTitle() {
        return title;
    }


    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setId(int id) {
        this.id = id;
    }


    /**
     * A bare null literal passed to setParams matches both overloads and does not compile, so cast
     * it to choose one.
     */
    public void setParams(JsonObject params) {
        this.params = params;
    }

    /**
     * Text that is not a JSON object throws inside Gson, is logged, and leaves the previous params
     * in place.
     */
    public void setParams(String params) {
        try {
            this.params = new Gson().fromJson(params, JsonObject.class);
        } catch (Exception e) {
            LogUtils.logE(e);
        }
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public String toString() {
        return "PushObject{" +
                "alert='" + alert + '\'' +
                ", badge=" + badge +
                ", sound='" + sound + '\'' +
                ", id=" + id +
                ", params=" + params +
                ", title='" + title + '\'' +
                '}';
    }
}
