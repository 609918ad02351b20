/*
 * Answers an H5 request for the device location through the AMap SDK and returns a JSON object of
 * coordinates and address fields through finishHandler. execute first checks GPS and can show a
 * tips dialog. It then checks the fine and coarse location permissions, requests any not yet asked
 * for, and re-dispatches the same interaction once they are granted. When both permissions are
 * held, it prepares an asynchronous reply and starts a single high-accuracy fix that
 * onLocationChanged answers. While the tips dialog is up, the handler is registered on EventBus; a
 * ReLocateEvent unregisters it and can rerun execute.
 */
package com.selvetix.group.model.handler;

import android.Manifest;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.group.corpfoundation.permission.PermissionUtil;
import com.selvetix.group.corpfoundation.permission.RationaleType;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.MessageHandler;
import com.selvetix.group.leoma.ResponseStatusCode;
import com.selvetix.group.leoma.model.Status;
import com.selvetix.group.model.event.debug.ReLocateEvent;
import com.selvetix.group.util.AppUtils;
import com.selvetix.group.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * @description H5 获取地理位置信息事件
 */
public class AMapLocationHandler extends MessageHandler implements AMapLocationListener {

    /**
     * Created on the first location request and reused by later requests on this handler instance.
     */
    private AMapLocationClient mClient;

    /**
     * Registers this handler on EventBus so reLocate receives the dialog's ReLocateEvent; the
     * check avoids EventBus's error on a second registration.
     */
    private void showLocationTipsDialog() {
        DialogUtils.showLocationTipsDialog();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    private void startLocation() {
        if (mClient == null) {
            mClient = new AMapLocationClient(CorpContextHolder.getContext());
        }

        // Options are rebuilt on every call, so each start is a one-shot, high-accuracy fix with
        // Wi-Fi scanning.
        AMapLocationClientOption mapOption = new AMapLocationClientOption();
        //使用高精度策略
        mapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定位一次
        mapOption.setOnceLocation(true);
        mapOption.setOnceLocationLatest(true);
        //对所有wifi模块都进行扫描，提高地理位置信息准确度
        mapOption.setWifiScan(true);

        mClient.setLocationOption(mapOption);
        // The single result arrives through this handler's onLocationChanged.
        mClient.setLocationListener(this);
        mClient.startLocation();
    }

    @Override
    public Object execute() {
        super.execute();

        boolean needTips;
        // Only a Boolean payload can turn on the tips dialog; any other data, including null,
        // means no dialog.
        if (interactionData.getData() instanceof Boolean) {
            //需要弹出提示框框
            needTips = (boolean) interactionData.getData();
        } else {
            //不需要弹出提示框
            needTips = false;
        }

        //判断 GPS 是否开启
        if (!DeviceUtils.isGPSEnabled(CorpContextHolder.getContext()) && needTips) {
            // Reached only when GPS is off and tips were asked for; with GPS off and no tips, the
            // flow goes on to the permission checks and the SDK attempt.
            showLocationTipsDialog();
            return finishHandler(ResponseStatusCode.Deny, null);
        }


        //判断权限是否同意 这两个权限缺一不可
        ArrayList<String> needPermissionList = new ArrayList<>();
        // A permission that was already asked for and is still missing ends with Deny at once; one
        // never asked for is queued for a request.
        boolean hasLocationPermission = AppUtils.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!hasLocationPermission) {
            boolean isLocationChecked = Leoma.getInstance().isPermissionChecked(Manifest.permission.ACCESS_FINE_LOCATION);
            if (isLocationChecked) {
                finishHandler(ResponseStatusCode.Deny, null);
                return null;
            } else {
                needPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        // Same rule for coarse location; if fine location was already refused, execute has
        // returned before this check.
        boolean hasCoarsePermission = AppUtils.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasCoarsePermission) {
            boolean isCoarseChecked = Leoma.getInstance().isPermissionChecked(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (isCoarseChecked) {
                finishHandler(ResponseStatusCode.Deny, null);
                return null;
            } else {
                needPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        // E.g. fine location held but coarse never asked for: needs is [ACCESS_COARSE_LOCATION],
        // and execute returns null while the request runs.
        if (needPermissionList.size() > 0) {
            String[] needs = needPermissionList.toArray(new String[needPermissionList.size()]);
            PermissionUtil.requestPermissions(CorpEngine.currentActivity(), new IPermissionCallBack() {
                        @Override
                        public void onPermissionsGranted(boolean granted, List<String> needCallPermissions) {
                            // On grant, the whole interaction is dispatched again through Leoma so
                            // the checks run afresh with the permissions now held.
                            if (granted) {
                                //权限请求成功 需要手动再次执行方法
                                Leoma.getInstance().LeomaInterActionDispatcher(interactionData, webView);
                            } else {
                                //如果没同意权限
                                finishHandler(ResponseStatusCode.Deny, null);
                            }
                        }
                    },
                    new RationaleType[]{RationaleType.LOCATION},
                    needs);
            // No reply yet; the permission callback sends it later.
            return null;
        } else {
            // If prepareAsyncExecute fails, the request ends with Error and no location is
            // started.
            boolean prepareSuccess = prepareAsyncExecute();
            if (!prepareSuccess) {
                return finishHandler(ResponseStatusCode.Error, null);
            } else {
                responseData.setStatus(new Status());
            }
            //开始异步请求
            startLocation();
            // No reply yet; onLocationChanged calls finishHandler once the fix arrives.
            return null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location produces no reply at all.
        if (aMapLocation != null) {
            // Error code 0 is AMap's success code; any other code is logged with its info and ends
            // with Fail.
            if (aMapLocation.getErrorCode() == 0) {
                //解析定位结果
                try {
                    // Keys sent to H5 are latitude, longitude, accuracy, country, province, city,
                    // district, street, number (the street number) and address.
                    JSONObject locationJson = new JSONObject();
                    locationJson.put("latitude", aMapLocation.getLatitude());
                    locationJson.put("longitude", aMapLocation.getLongitude());
                    locationJson.put("accuracy", aMapLocation.getAccuracy());
                    locationJson.put("country", aMapLocation.getCountry());
                    locationJson.put("province", aMapLocation.getProvince());
                    locationJson.put("city", aMapLocation.getCity());
                    locationJson.put("district", aMapLocation.getDistrict());
                    locationJson.put("street", aMapLocation.getStreet());
                    locationJson.put("number", aMapLocation.getStreetNum());
                    locationJson.put("address", aMapLocation.getAddress());

                    finishHandler(ResponseStatusCode.Success, locationJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    finishHandler(ResponseStatusCode.Error, null);
                }
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());

                finishHandler(ResponseStatusCode.Fail, null);
            }
        }
    }


    /**
     * Runs on the posting thread, EventBus's default. It unregisters first so the dialog's event
     * is handled once. When needReLocate is true, execute runs again with the same interactionData
     * and shows the dialog again if GPS is still off.
     */
    @Subscribe
    public void reLocate(ReLocateEvent event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (event.needReLocate) {
            execute();
        }
    }
}
