package com.selvetix.group.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.maplocation.ShadowAMapLocationClient;
import com.selvetix.group.ui.fragment.MapComponent;
import com.selvetix.htkjtrip.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.CoordinateConvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NativeScene.map's screen: LocationActivity with MapComponent on the page's GPSInfo. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowAMapLocationClient.class, instrumentedPackages = "com.amap.api.location.AMapLocationClient")
public class LocationActivityTest {

    @Test
    public void opensOnThePlaceAndBackReleasesTheMapCall() throws Exception {
        Map<String, String> guard = guard();
        guard.put("NativeScene.map", "NativeScene.map");
        ActivityController<LocationActivity> controller =
                open("{\"latitude\":31.2304,\"longitude\":121.4737,\"type\":\"viewMap\",\"locDescription\":\"人民广场\"}");

        Marker target = targetMarker(controller.get());
        assertEquals(31.2304, target.getPosition().latitude, 1e-4);
        assertEquals(121.4737, target.getPosition().longitude, 1e-4);
        assertEquals("人民广场", target.getSnippet());
        CameraPosition camera = map(controller.get()).getMap().getCameraPosition();
        assertEquals(18f, camera.zoom, 0.01f);

        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(guard.containsKey("NativeScene.map"));
    }

    @Test
    public void routeToAFarPlaceShowsThePlaceOnly() throws Exception {
        ShadowAMapLocationClient.setDeviceFix(ShadowAMapLocationClient.fix(39.9042, 116.4074));
        ActivityController<LocationActivity> controller =
                open("{\"latitude\":31.2304,\"longitude\":121.4737,\"type\":\"route\"}");
        assertEquals(31.2304, targetMarker(controller.get()).getPosition().latitude, 1e-4);
        assertEquals(18f, map(controller.get()).getMap().getCameraPosition().zoom, 0.01f);
    }

    @Test
    public void source2ShowsThePointConvertedByTheServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/convert", exchange -> {
            byte[] body = CoordinateConvert.answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String setting = Config.googleConvertURL;
        Config.googleConvertURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/convert?locations=%f,%f&coordsys=gps";
        try {
            ActivityController<LocationActivity> controller =
                    open("{\"latitude\":31.1774276,\"longitude\":121.5272106,\"source\":2,\"type\":\"viewMap\"}");
            Marker target = targetMarker(controller.get());
            for (int i = 0; i < 100 && target.getPosition() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // WGS-84 (31.1774276, 121.5272106) is GCJ-02 (31.1753040, 121.5315419)
            assertEquals(31.175304, target.getPosition().latitude, 1e-4);
            assertEquals(121.531542, target.getPosition().longitude, 1e-4);
        } finally {
            Config.googleConvertURL = setting;
            server.stop(0);
        }
    }

    private static ActivityController<LocationActivity> open(String gpsInfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("GPSInfo", gpsInfo);
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static MapComponent map(LocationActivity activity) {
        return (MapComponent) activity.getFragmentManager().findFragmentById(R.id.map_layout);
    }

    private static Marker targetMarker(LocationActivity activity) throws Exception {
        Field field = MapComponent.class.getDeclaredField("targMarker");
        field.setAccessible(true);
        return (Marker) field.get(map(activity));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> guard() throws Exception {
        Field field = Leoma.class.getDeclaredField("nativeMap");
        field.setAccessible(true);
        return (Map<String, String>) field.get(Leoma.getInstance());
    }
}
