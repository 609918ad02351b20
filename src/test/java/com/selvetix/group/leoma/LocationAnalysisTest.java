package com.selvetix.group.leoma;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetix.group.leoma.model.LeomaInteractionBean;
import com.selvetix.group.maplocation.ShadowAMapLocationClient;
import com.selvetix.group.model.event.debug.ReLocateEvent;
import com.selvetix.group.model.handler.AMapLocationHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DeviceApp.location_analysis: the handler DeviceApp returns, called as a page's async call (InterAction 2). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMapLocationClient.class, instrumentedPackages = "com.amap.api.location.AMapLocationClient")
public class LocationAnalysisTest {

    private final List<String> callbacks = new ArrayList<>();
    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        gps(true);
    }

    @Test
    public void answersTheDevicesFix() {
        grantLocation();
        AMapLocation fix = ShadowAMapLocationClient.fix(31.2304, 121.4737);
        fix.setAccuracy(12f);
        fix.setCity("上海市");
        fix.setAddress("人民大道200号");
        ShadowAMapLocationClient.setDeviceFix(fix);

        JsonObject answer = locationAnalysis(true);
        assertEquals(ResponseStatusCode.Success.value(), code(answer));
        JsonObject place = new JsonParser().parse(answer.get("data").getAsString()).getAsJsonObject();
        assertEquals(31.2304, place.get("latitude").getAsDouble(), 1e-9);
        assertEquals(121.4737, place.get("longitude").getAsDouble(), 1e-9);
        assertEquals("上海市", place.get("city").getAsString());
        assertEquals("人民大道200号", place.get("address").getAsString());

        AMapLocation failed = new AMapLocation("gps");
        failed.setErrorCode(12);
        ShadowAMapLocationClient.setDeviceFix(failed);
        assertEquals(ResponseStatusCode.Fail.value(), code(locationAnalysis(true)));
    }

    @Test
    public void refusedPermissionAnswersDeny() {
        ShadowAMapLocationClient.setDeviceFix(ShadowAMapLocationClient.fix(31.2304, 121.4737));
        assertNull(locationAnalysis(true));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResponseStatusCode.Deny.value(), code(lastAnswer()));
    }

    @Test
    public void gpsOffShowsTheSettingsDialogThenLocatesOnReturn() {
        grantLocation();
        gps(false);
        assertEquals(ResponseStatusCode.Deny.value(), code(locationAnalysis(true)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        gps(true);
        ShadowAMapLocationClient.setDeviceFix(ShadowAMapLocationClient.fix(31.2304, 121.4737));
        EventBus.getDefault().post(new ReLocateEvent(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResponseStatusCode.Success.value(), code(lastAnswer()));
    }

    private JsonObject locationAnalysis(Object data) {
        LeomaInteractionBean bean = new LeomaInteractionBean();
        bean.setHandler("DeviceApp.location_analysis");
        bean.setInterAction(LeomaInteractionBean.AsyncJSCore);
        bean.setCallBack("cb");
        bean.setData(data);
        MessageHandler handler = new AMapLocationHandler();
        handler.initMessageHandler((WebViewOperationDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebViewOperationDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("executeJS")) {
                        callbacks.add((String) args[0]);
                    }
                    return null;
                }), bean);
        handler.execute();
        shadowOf(Looper.getMainLooper()).idle();
        return callbacks.isEmpty() ? null : lastAnswer();
    }

    /** The answer in the last {@code window.Leoma.CallBack("cb", answer)}. */
    private JsonObject lastAnswer() {
        String js = callbacks.get(callbacks.size() - 1);
        String prefix = "window.Leoma.CallBack(\"cb\",";
        assertTrue(js, js.startsWith(prefix));
        return new JsonParser().parse(js.substring(prefix.length(), js.length() - 1)).getAsJsonObject();
    }

    private static int code(JsonObject answer) {
        return answer.getAsJsonObject("status").get("code").getAsInt();
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }
}
