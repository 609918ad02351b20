/*
 * Sends page calls as JSON through the HostTest host and checks its text report for callbacks,
 * screens, markers, toasts and dialogs. Device fixes, GPS state and permission answers come from
 * host commands or ShadowAMapLocationClient, and the test server records coordinate-conversion
 * requests. The last three tests drive LocationManager or LocationActivity directly.
 */
package com.selvetix.group.maplocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.selvetix.group.maplocation.location.LocationInfo;
import com.selvetix.group.maplocation.location.LocationManager;
import com.selvetix.group.maplocation.map.NativeLocationListener;
import com.selvetix.group.start.HostTest;
import com.selvetix.group.ui.activity.LocationActivity;
import com.selvetix.group.ui.activity.WebViewActivity;
import com.selvetix.group.ui.fragment.MapComponent;
import com.selvetix.htkjtrip.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** NativeScene.map and DeviceApp.location_analysis through the start command's host. */
public class MapLocationTest extends HostTest {

    /**
     * Results of this call are expected back as CallBack("loc", …), with the status code and, on
     * success, the fix as a JSON string.
     */
    private static final String LOCATE = "{\"Handler\":\"DeviceApp.location_analysis\",\"Data\":true,\"InterAction\":2,\"CallBack\":\"loc\"}";

    /**
     * Wraps the given Data in a NativeScene.map call answered under the name "map" and returns the
     * host's report.
     */
    private String map(String data) throws Exception {
        return host.run("{\"Handler\":\"NativeScene.map\",\"Data\":" + data + ",\"InterAction\":2,\"CallBack\":\"map\"}");
    }

    /**
     * The whole report is the failure message, so a failed check shows everything the host said.
     */
    private static void assertHas(String report, String... parts) {
        for (String part : parts) {
            assertTrue(report, report.contains(part));
        }
    }

    /**
     * Takes the first "zoom N" figure from a report and fails when there is none.
     */
    private static double zoom(String report) {
        Matcher zoom = Pattern.compile("zoom ([0-9.]+)").matcher(report);
        assertTrue(report, zoom.find());
        return Double.parseDouble(zoom.group(1));
    }

    @Test
    public void mapOpensOnThePagesPointAndBackTakesTheNextCall() throws Exception {
        String report = map("{\"latitude\":31.2304,\"longitude\":121.4737,\"type\":\"viewMap\",\"locDescription\":\"Square\"}");
        // The centre and the marker differ in the sixth latitude decimal (31.230401 against
        // 31.230400), so both strings are pinned exactly.
        assertHas(report, "CallBack(\"map\",{\"status\":{\"code\":0}})", "screen: LocationActivity", "centre 31.230401,121.473701",
                "marker 31.230400,121.473701 \"Square\"");
        // lcation_zoomin lowers the zoom and lcation_zoomout raises it by 0.5. Starting at 16, the
        // first tap gives 15.5 and the second 16.0.
        assertEquals("the lower button zooms out, the upper one in", zoom(host.run("TAP lcation_zoomin")) + 0.5, zoom(host.run("TAP lcation_zoomout")), 0.01);
        // Navigation is expected to give only a toast asking for the map app to be installed.
        assertHas(host.run("TAP lcation_navi"), "toast: 请先安装高德地图APP。");
        assertTrue(host.run("BACK"), host.top() instanceof WebViewActivity);
        map("{\"latitude\":39.9042,\"longitude\":116.4074,\"type\":\"viewMap\"}");
        // A second map call after BACK must open the map screen again, so the first call no longer
        // blocks later ones.
        assertTrue("the guarded call was released", host.top() instanceof LocationActivity);
    }

    @Test
    public void locationAnalysisAnswersTheDevicesFix() throws Exception {
        host.run("LOCATION 31.2304 121.4737");
        host.run(LOCATE);
        // The fix is answered only once permission is granted. The callback's data is a JSON
        // string, which is why its quotes appear escaped.
        assertHas(host.run("PERMISSION grant"), "CallBack(\"loc\",{\"status\":{\"code\":0},\"data\":\"{\\\"latitude\\\":31.2304,\\\"longitude\\\":121.4737,");
    }

    @Test
    public void routeFarFromTheDeviceShowsThePointTheServerConverted() throws Exception {
        // The device sits far from the requested point, so the route case must show the converted
        // point rather than draw a route from the fix.
        host.run("LOCATION 39.9042 116.4074");
        // WGS-84 (31.1774276, 121.5272106) is GCJ-02 (31.175304, 121.531542)
        assertHas(map("{\"latitude\":31.1774276,\"longitude\":121.5272106,\"type\":\"route\",\"source\":2}"), "marker 31.1753", "121.5315");
        // The conversion request sends longitude before latitude.
        assertTrue(host.server.received.toString(), host.server.received.toString().contains("/coordinate/convert?locations=121.527"));
    }

    @Test
    public void refusedConversionShowsThePagesPointAsGiven() throws Exception {
        // A 403 answer makes the conversion fail, and the marker keeps the page's coordinates.
        host.server.endpoint("/coordinate/convert", (request, answer, headers) -> 403);
        assertHas(map("{\"latitude\":31.1774276,\"longitude\":121.5272106,\"type\":\"viewMap\",\"source\":2}"), "marker 31.1774", "121.5272");
    }

    @Test
    public void nearRouteIsDrawnFromTheDevicesFixToThePoint() throws Exception {
        // A device fix close to the point makes the route case draw a two-point polyline from the
        // fix to the point.
        host.run("LOCATION 31.2 121.45");
        assertHas(map("{\"latitude\":31.2304,\"longitude\":121.4737,\"type\":\"route\"}"),
                "polyline 2 points 31.200000,121.450000 to 31.230400,121.473701");
    }

    @Test
    public void mapCallWithoutDataOpensTheMap() throws Exception {
        // A call with no Data still opens the map, centred somewhere.
        assertHas(host.run("{\"Handler\":\"NativeScene.map\",\"InterAction\":2,\"CallBack\":\"map\"}"), "screen: LocationActivity", "map: centre");
        // After 31000 ms the map screen is still showing.
        assertHas(host.run("WAIT 31000"), "screen: LocationActivity");
    }

    @Test
    public void refusedPermissionAnswersDenyAndAFailedFixFail() throws Exception {
        host.run(LOCATE);
        // Refusing the permission answers code 102.
        assertHas(host.run("PERMISSION deny"), "CallBack(\"loc\",{\"status\":{\"code\":102}})");
        AMapLocation failed = new AMapLocation("gps");
        // A fix carrying a nonzero error code answers code 101 once permission is granted.
        failed.setErrorCode(12);
        ShadowAMapLocationClient.setDeviceFix(failed);
        host.run(LOCATE);
        assertHas(host.run("PERMISSION grant"), "CallBack(\"loc\",{\"status\":{\"code\":101}})");
    }

    @Test
    public void gpsOffAnswersDenyWithTheDialogAndTheReturnFromSettingsLocates() throws Exception {
        host.run("LOCATION 31.2304 121.4737");
        host.run(LOCATE);
        host.run("PERMISSION grant");
        host.run("GPS off");
        // With GPS off, the call answers 102 at once and shows the GPS dialog.
        assertHas(host.run(LOCATE), "CallBack(\"loc\",{\"status\":{\"code\":102}})", "dialog: [定位服务(GPS)未开启");
        assertHas(host.run("TAP confirm_btn"), "intent to another app: android.settings.LOCATION_SOURCE_SETTINGS");
        // Turning GPS back on after the settings screen answers the earlier call with code 0 and
        // the fix.
        assertHas(host.run("GPS on"), "CallBack(\"loc\",{\"status\":{\"code\":0},\"data\":\"{\\\"latitude\\\":31.2304,");
    }

    /** A LocationManager listener that notes what it hears, under its name. */
    private static NativeLocationListener heard(final String name, final List<String> heard) {
        return new NativeLocationListener() {
            @Override
            public void onLocateSuccess(LocationInfo info) {
                // The latitude alone is enough to tell which fix a listener heard.
                heard.add(name + " " + info.getLatitude());
            }

            @Override
            public void onLocateFailed(String message) {
                heard.add(name + " failed");
            }
        };
    }

    @Test
    public void nullAMapLocationIsReportedAsAFailure() {
        List<String> heard = new ArrayList<>();
        // Destroying and resetting first keeps listeners and fixes from earlier tests out of this
        // one.
        LocationManager.getInstance().destroy();
        ShadowAMapLocationClient.reset(); // no fix yet
        LocationManager.getInstance().addListener(heard("amap", heard));
        LocationManager.getInstance().startLocationForOnce(LocationManager.LOCATION_NAVI);
        // A null fix must reach onLocateFailed, not onLocateSuccess.
        ShadowAMapLocationClient.setDeviceFix(null);
        // Idling the main looper runs the posted callbacks before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("[amap failed]", heard.toString());
    }

    @Test
    public void listenerAddedAfterDestroyGetsThePlatformFix() {
        List<String> heard = new ArrayList<>();
        LocationManager manager = LocationManager.getInstance();
        manager.addListener(heard("first", heard));
        manager.startLocation(LocationManager.LOCATION_GOOGLE);
        // The destroy must drop "first", so only the listener added after it may hear the platform
        // fix.
        manager.destroy();
        manager.addListener(heard("second", heard));
        manager.startLocation(LocationManager.LOCATION_GOOGLE);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        shadowOf((android.location.LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // Destroying again leaves the singleton empty for later tests.
        manager.destroy();
        assertEquals("[second 31.2]", heard.toString());
    }

    @Test
    public void recreatedMapScreenHasOneMapThatItsButtonsZoom() {
        // The GPSInfo extra carries the same JSON as a page call's Data.
        Intent intent = new Intent().putExtra("GPSInfo", "{\"latitude\":31.2304,\"longitude\":121.4737,\"type\":\"viewMap\"}");
        // recreate() rebuilds the screen, and exactly one MapComponent must remain afterwards.
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, intent).setup().recreate().get();
        List<MapComponent> maps = new ArrayList<>();
        for (Fragment fragment : screen.getFragmentManager().getFragments()) {
            if (fragment instanceof MapComponent) {
                maps.add((MapComponent) fragment);
            }
        }
        assertEquals(1, maps.size());
        float zoom = maps.get(0).getMap().getCameraPosition().zoom;
        screen.findViewById(R.id.lcation_zoomin).performClick();
        // On that single map, one tap of lcation_zoomin lowers the zoom by 0.5.
        assertEquals(zoom - 0.5, maps.get(0).getMap().getCameraPosition().zoom, 0.01);
    }
}
