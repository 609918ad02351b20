/*
 * Map fragment that shows either a single target position or a driving route from the device's
 * location to that target. onCreate sets up two markers and reads the target, mode, language and
 * tile source from a "GPSInfo" JSON argument. It then either converts the target through an HTTP
 * call or goes straight to disPatchGenerateTask. Route mode starts high-accuracy location; each
 * fix either shows the target alone or requests driving routes, whose paths are drawn as
 * polylines. A loading view from the host LocationActivity is shown meanwhile, and its timeout,
 * like a failed fix, falls back to the plain target view.
 */
package com.selvetix.group.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapFragment;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.NaviPara;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.model.TileOverlay;
import com.amap.api.maps2d.model.TileOverlayOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.model.dto.GoogleTileProvider;
import com.selvetix.group.model.http.HttpApis;
import com.selvetix.group.model.protocol.OnLoadingViewListener;
import com.selvetix.group.model.protocol.onLocationOperationListener;
import com.selvetix.group.ui.activity.LocationActivity;
import com.selvetix.group.ui.widget.CTLoadingView;
import com.selvetix.group.util.AppUtils;
import com.selvetix.htkjtrip.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class MapComponent extends MapFragment implements AMapLocationListener,
        RouteSearch.OnRouteSearchListener, OnLoadingViewListener, onLocationOperationListener {

    /**
     * Values of the JSON "type" field that disPatchGenerateTask matches; any other value draws
     * nothing.
     */
    private static String MAP_TYPE_ROUTE = "route";
    private static String MAP_TYPE_POSITION = "viewMap";
    /**
     * Package name that mapNavi checks before opening external navigation.
     */
    private static String AMAP_PACKAGE = "com.autonavi.minimap";

    private String type;
    private LatLng currentPosition;
    private LatLng targetPosition;
    private Bundle mBundle;
    private int source;
    private AMapLocationClient mClient;
    private RouteSearch routeSearch;
    /**
     * Multi-strategy driving mode, so one route search can return several paths, each drawn by
     * onDriveRouteSearched.
     */
    private int drivingMode = RouteSearch.DrivingMultiStrategy;
    private AMap map;
    private Marker currentMarker;
    private Marker targMarker;
    /**
     * Default target used when GPSInfo carries no latitude or longitude; overwritten by GPSInfo
     * and again by a successful coordinate conversion.
     */
    private float targLat = 39.929985F;
    private float targLng = 116.395645F;
    private double currentLat;
    private double currentLng;
    private String description;
    private CTLoadingView loadingView;
    private JsonObject gpsInfo;
    private JsonParser parser;
    private UiSettings mUiSettings;
    private String barTitle;
    private Activity mActivity;
    private int language;
    private boolean useGoogle = false;
    /**
     * Polylines of the latest route result, rebuilt on every successful drive search; mapObjects
     * holds the same polylines so they can be removed in bulk.
     */
    private ArrayList<Polyline> drivePolylines = new ArrayList<Polyline>();
    private MapObject mapObjects;
    /**
     * Rectangle from 3.8°N 73.5°E to 53.5°N 135.0°E that onCreate fits the camera to, with zero
     * padding, before the target view is drawn.
     */
    private LatLngBounds CNBounds = new LatLngBounds(
            new LatLng(3.8, 73.5),
            new LatLng(53.5, 135.0));

    public MapComponent() throws AMapException {
    }

    private void changeCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    /**
     * Sends the current targLat and targLng to HttpApis.convertGoogleToAMap. Drawing is dispatched
     * from this callback rather than from onCreate.
     */
    private void convertGoogleToAMap() {
        HttpApis.convertGoogleToAMap(targLat, targLng, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // onError still dispatches drawing, so a failed conversion draws the unconverted
                // target.
                super.onError(response);
                disPatchGenerateTask();
                CorpLog.i("failed", "convertF");
            }

            @Override
            public void onSuccess(Response<String> response) {
                int code = response.code();
                String resoult = response.body();
                // A status other than 200 is handled as an error: the unconverted target is shown.
                switch (code) {
                    case 200:
                        // A null body, a missing "locations" key or too few parts each fall back
                        // to onError in the same way.
                        if (resoult == null) {
                            onError(response);
                            return;
                        }
                        JsonObject object = parser.parse(resoult).getAsJsonObject();
                        if (!object.has("locations")) {
                            onError(response);
                            return;
                        }
                        String locations = object.get("locations").getAsString();
                        // "locations" holds "lng,lat" pairs separated by ";". Only the first pair
                        // is used, with longitude first: "116.4,39.9;..." gives targLng 116.4 and
                        // targLat 39.9.
                        String[] locationStr = locations.split(";");
                        if (locationStr == null || locationStr.length == 0) {
                            onError(response);
                            return;
                        }
                        String[] latAndLng = locationStr[0].split(",");
                        if (latAndLng == null || latAndLng.length < 2) {
                            onError(response);
                            return;
                        }
                        targLat = Float.parseFloat(latAndLng[1]);
                        targLng = Float.parseFloat(latAndLng[0]);
                        // Rebuilt here because generateGPSInfo already built targetPosition from
                        // the pre-conversion values.
                        targetPosition = new LatLng(targLat, targLng);
                        disPatchGenerateTask();
                        break;
                    default:
                        onError(response);
                        break;
                }

            }
        });
    }

    /**
     * Shows the loading view with a 30000 ms timeout before drawing. A null, empty or unknown type
     * draws nothing and does not hide the loading view.
     */
    private void disPatchGenerateTask() {
        updateLoadingView(true, 30000);
        if (type != null && type.length() > 0) {
            if (type.equals(MAP_TYPE_ROUTE)) {
                generateRouteView();
            } else if (type.equals(MAP_TYPE_POSITION)) {
                generatePositionView();
            }
        }
    }

    /**
     * Runs only when arguments exist. Each "GPSInfo" key overrides its field only if present, so
     * missing keys keep the defaults (target above, source 0, language 0, useGoogle false).
     * targetPosition is built even without a GPSInfo string, from those defaults.
     */
    private void generateGPSInfo() {
        if (mBundle != null) {
            String info = mBundle.getString("GPSInfo");
            if (info != null && info.length() > 0) {
                gpsInfo = parser.parse(info).getAsJsonObject();
                if (gpsInfo.has("latitude")) {
                    targLat = gpsInfo.get("latitude").getAsFloat();
                }
                if (gpsInfo.has("longitude")) {
                    targLng = gpsInfo.get("longitude").getAsFloat();
                }
                if (gpsInfo.has("type")) {
                    type = gpsInfo.get("type").getAsString();
                }
                if (gpsInfo.has("locDescription")) {
                    description = gpsInfo.get("locDescription").getAsString();
                }
                if (gpsInfo.has("source")) {
                    source = gpsInfo.get("source").getAsInt();
                }
                if (gpsInfo.has("title")) {
                    barTitle = gpsInfo.get("title").getAsString();
                }
                if (gpsInfo.has("language")) {
                    language = gpsInfo.get("language").getAsInt();
                }
                if (gpsInfo.has("aboardLoc")) {
                    useGoogle = gpsInfo.get("aboardLoc").getAsBoolean();
                }
            }
            targetPosition = new LatLng(targLat, targLng);
            // "aboardLoc" overrides the JSON type and forces the single-position view.
            // useGoogleTile runs after language is parsed because the tile provider is built with
            // it.
            if (useGoogle) {
                type = MAP_TYPE_POSITION;
                useGoogleTile();
            }
            // 0 selects Chinese labels and 1 English; other values leave the map language
            // unchanged, so the default of 0 gives Chinese.
            switch (language) {
                case 0:
                    map.setMapLanguage("zh_cn");
                    break;
                case 1:
                    map.setMapLanguage("en");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posted through a Handler on the calling thread's looper, so the marker and camera changes
     * run after the current callback returns. Zoom 18, tilt 30 and bearing 0 centre closely on the
     * target, and the loading view is hidden afterwards.
     */
    private void generatePositionView() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                targMarker.setPosition(targetPosition);
                targMarker.setSnippet(description);
                targMarker.showInfoWindow();
                changeCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(targetPosition,
                                18, 30, 0)));
                updateLoadingView(false, 0);
            }
        });
    }

    /**
     * routeSearch must exist before startLocation, because the first good fix may call
     * searchRouteResult, which uses it; results come back to onDriveRouteSearched through this
     * listener.
     */
    private void generateRouteView() {
        routeSearch = new RouteSearch(mActivity);
        routeSearch.setRouteSearchListener(this);
        startLocation();
    }

    /**
     * Must run before generateGPSInfo and any drawing: it creates mapObjects, the map reference,
     * both markers and the JSON parser they rely on.
     */
    private void init() {
        mapObjects = new MapObject();
        mBundle = getArguments();
        map = getMap();
        mUiSettings = map.getUiSettings();
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        mUiSettings.setZoomControlsEnabled(false);
        // Target pin anchored at its bottom centre so its tip sits on the point; the
        // current-location icon below is anchored at its centre.
        targMarker = map.addMarker(new MarkerOptions().anchor(
                0.5f, 1.0f));
        targMarker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_position_2));
        targMarker.setDraggable(false);
        currentMarker = map.addMarker(new MarkerOptions().anchor(
                0.5f, 0.5f));
        currentMarker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_current_2));
        targMarker.setDraggable(false);
        mapObjects.addMarker(currentMarker);
        mapObjects.addMarker(targMarker);
        parser = new JsonParser();
    }

    private void initListener() {
        // Tapping the target marker toggles its info window. Returning false leaves the event
        // unconsumed, so the map's own marker handling still runs.
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getId().equals(targMarker.getId())){
                    if (targMarker.isInfoWindowShown()) {
                        targMarker.hideInfoWindow();
                    }else{
                        targMarker.showInfoWindow();
                    }
                }
                return false;
            }
        });
        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });
    }

    public static MapComponent newInstance() {
        return newInstance(new AMapOptions());
    }

    /**
     * Stores the options under "MapOptions" in a new arguments bundle. generateGPSInfo reads
     * "GPSInfo" from these same arguments, so without that entry the default target is used and
     * type stays null.
     */
    public static MapComponent newInstance(AMapOptions options) {
        MapComponent mapFragment = null;
        try {
            mapFragment = new MapComponent();
        } catch (AMapException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("MapOptions", options);
        mapFragment.setArguments(bundle);
        return mapFragment;
    }

    /**
     * Creates the client once and configures and starts it only when it is not already running:
     * high accuracy, a fix every 1000 ms and Wi-Fi scanning. Each fix goes to onLocationChanged
     * until stopLocation is called in onTimeOut or onDestroy.
     */
    private void startLocation() {
        if (mClient == null) {
            mClient = new AMapLocationClient(CorpContextHolder.getContext());
        }
        if (!mClient.isStarted()) {     // 判断定位未启动，则启动定位
            AMapLocationClientOption param = new AMapLocationClientOption();
            param.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            param.setInterval(1000L);
            param.setWifiScan(true);
            mClient.setLocationOption(param);
            mClient.setLocationListener(this); // 监听定位
            mClient.startLocation();
        }
    }

    /**
     * Fetches the loading view from the host LocationActivity if onAttach did not, and registers
     * this fragment as its listener only once. Callers pass true with 30000 while work runs and
     * false with 0 once drawing ends.
     */
    private void updateLoadingView(boolean forceToshow, int timeout) {
        if (loadingView == null) {
            loadingView = ((LocationActivity) mActivity).getLoadingview();
        }
        if (loadingView.getListener() == null) {
            loadingView.setListener(this);
        }
        loadingView.updateLoading(forceToshow, true, timeout);
    }

    /**
     * Tiles are cached on disk under files/CTCache/GoogleMapCache, which is created if missing,
     * with a 20971520-byte limit (20 × 1024 × 1024). The overlay is tracked in mapObjects so
     * clearTileOverlays can remove it.
     */
    private void useGoogleTile() {
        String path = mActivity.getFilesDir().getAbsolutePath();
        File googleCacheFolder = new File(path + "/CTCache/GoogleMapCache");
        if (!googleCacheFolder.exists()) {
            googleCacheFolder.mkdirs();
        }
        GoogleTileProvider tileProvider = new GoogleTileProvider(256, 256, language);
        TileOverlayOptions overlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheDir(googleCacheFolder.getAbsolutePath())
                .diskCacheEnabled(true).diskCacheSize(20971520);
        TileOverlay tileOverlay = map.addTileOverlay(overlayOptions);
        mapObjects.addTileOverlay(tileOverlay);
    }

    public PolylineOptions generateDrivePolyline(DrivePath drivePath, int index, LatLonPoint startPoint, LatLonPoint endPoint) {
        PolylineOptions polylineOptions = new PolylineOptions().width(15);
        polylineOptions.geodesic(true);
        List<DriveStep> driveSteps = drivePath.getSteps();
        for (int i = 0; i < driveSteps.size(); i++) {
            List<LatLonPoint> latLonPoints = driveSteps.get(i).getPolyline();
            for (int j = 0; j < latLonPoints.size(); j++) {
                LatLonPoint latLonPoint = latLonPoints.get(j);
                polylineOptions.add(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
            }
        }
        if (index == 0) {
            polylineOptions.color(getResources().getColor(R.color.gps_route_color));
            currentPosition = new LatLng(startPoint.getLatitude(), startPoint.getLongitude());
            targetPosition = new LatLng(endPoint.getLatitude(), endPoint.getLongitude());
            targMarker.setPosition(targetPosition);
            targMarker.setTitle(description);
            currentMarker.setPosition(currentPosition);
            changeCamera(CameraUpdateFactory.newLatLngBounds(generateLatLngBounds(currentPosition, targetPosition), 20));
            mapZoomIn();
        } else {
            polylineOptions.color(getResources().getColor(R.color.half_gps_route_color));
        }
        return polylineOptions;
    }

    /**
     * Builds bounds from the smaller and larger latitude and longitude of two points given in any
     * order. Example: (31, 121) and (30, 122) take the second branch, giving southwest (30, 121)
     * and northeast (31, 122). On AMapException the trace is printed and null is returned.
     */
    public LatLngBounds generateLatLngBounds(LatLng latLng1, LatLng latLng2) {
        LatLngBounds latLngBounds = null;
        LatLng southwest = null;
        LatLng northeast = null;
        if (latLng1.latitude > latLng2.latitude) {
            if (latLng1.longitude > latLng2.longitude) {
                southwest = latLng2.clone();
                northeast = latLng1.clone();
            } else {
                southwest = new LatLng(latLng2.latitude, latLng1.longitude);
                northeast = new LatLng(latLng1.latitude, latLng2.longitude);
            }
        } else {
            if (latLng1.longitude > latLng2.longitude) {
                southwest = new LatLng(latLng1.latitude, latLng2.longitude);
                northeast = new LatLng(latLng2.latitude, latLng1.longitude);
            } else {
                southwest = latLng1.clone();
                northeast = latLng2.clone();
            }
        }
        try {
            latLngBounds = new LatLngBounds(southwest, northeast);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return latLngBounds;
    }

    /**
     * Opens navigation to targetPosition in the external AMap app with the money-saving driving
     * style when its package is installed; otherwise it shows a short toast asking the user to
     * install that app.
     */
    @Override
    public void mapNavi() {
        if (AppUtils.isInstalled(AMAP_PACKAGE)) {
            NaviPara naviPara = new NaviPara();
            naviPara.setNaviStyle(NaviPara.DRIVING_SAVE_MONEY);
            naviPara.setTargetPoint(targetPosition);
            try {
                AMapUtils.openAMapNavi(naviPara, mActivity);
            } catch (AMapException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mActivity, "请先安装高德地图APP。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * zoomBy(-0.5) lowers the zoom level by half a step, showing a wider area.
     * generateDrivePolyline calls this after fitting the route bounds; mapZoomout raises the level
     * by the same amount.
     */
    @Override
    public void mapZoomIn() {
        map.moveCamera(CameraUpdateFactory.zoomBy(-0.5f));
    }

    @Override
    public void mapZoomout() {
        map.moveCamera(CameraUpdateFactory.zoomBy(0.5f));
    }

    /**
     * The host must be a LocationActivity or the cast throws. mActivity is set before
     * super.onAttach so that everything afterwards, including onCreate, can use it.
     */
    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        loadingView = ((LocationActivity) mActivity).getLoadingview();
        super.onAttach(activity);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    /**
     * Order matters: init creates what generateGPSInfo and drawing use, and generateGPSInfo sets
     * source, type and target before the branch below. With source 2, drawing waits for
     * convertGoogleToAMap's callback; any other value dispatches at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initListener();
        generateGPSInfo();
        changeCamera(CameraUpdateFactory.newLatLngBounds(CNBounds, 0));
        if (source == 2) {
            convertGoogleToAMap();
        } else {
            disPatchGenerateTask();
        }
    }

    /**
     * Stops the periodic fixes that startLocation began, if a client was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mClient != null) {
            mClient.stopLocation();
        }
    }

    /**
     * 1000 is the AMap search success code. Earlier route polylines are removed from the map and
     * from both lists before paths are added, so index 0 is the highlighted route. The loading
     * view is hidden in every case, including errors and empty results.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    List<DrivePath> drivePaths = result.getPaths();
                    mapObjects.clearPolylines();
                    drivePolylines.clear();
                    for (int i = 0; i < drivePaths.size(); i++) {
                        Polyline polyline = map.addPolyline(generateDrivePolyline(drivePaths.get(i), i, result.getStartPos(), result.getTargetPos()));
                        mapObjects.addPolyline(polyline);
                        drivePolylines.add(polyline);
                    }
                }
            }
        }
        updateLoadingView(false, 0);
    }

    /**
     * On a good fix, a straight-line distance to the target above 150.0, as computed by AppUtils,
     * shows only the target; otherwise a driving route is requested. The client keeps sending
     * fixes every 1000 ms until it is stopped, so this runs again for each one.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            currentLat = location.getLatitude();
            currentLng = location.getLongitude();
            currentPosition = new LatLng(currentLat, currentLng);
            double distance = AppUtils.straightLineDistanceBetweenTwoPosition(currentPosition, targetPosition);
            if (distance > 150.0) {
                generatePositionView();
            } else {
                searchRouteResult(new LatLonPoint(currentPosition.latitude, currentPosition.longitude),
                        new LatLonPoint(targetPosition.latitude, targetPosition.longitude));
            }
        } else {
            updateLoadingView(false, 0);
            mapObjects.clearMarkers(false);
            mapObjects.clearPolylines();
            generatePositionView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Ends the wait: hides the loading view, stops location, removes the markers and route lines,
     * and falls back to the target view.
     */
    @Override
    public void onTimeOut() {
        updateLoadingView(false, 0);
        if (mClient != null) {
            mClient.stopLocation();
        }
        mapObjects.clearMarkers(false);
        mapObjects.clearPolylines();
        generatePositionView();
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    /**
     * Needs the routeSearch created by generateRouteView. The query runs asynchronously, and its
     * result arrives in onDriveRouteSearched.
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                fromAndTo, drivingMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);
    }
}
