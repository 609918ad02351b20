package com.selvetix.group.maplocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.DriveRoutes;

/**
 * AMap's route search, whose server can't be reached here: each driving query goes to the stand-in route service
 * ({@link DriveRoutes}) and its result reaches the program's listener on the main looper with code 1000, as the SDK
 * answers. Registered for all tests in robolectric.properties, with {@code com.amap.api.services.route.RouteSearch}
 * among the instrumented packages.
 */
@Implements(RouteSearch.class)
public class ShadowRouteSearch {

    private RouteSearch.OnRouteSearchListener listener;

    /**
     * Left empty so the SDK's own construction never runs.
     */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setRouteSearchListener(RouteSearch.OnRouteSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery query) {
        // The result is computed at call time but delivered later on the main looper, so callers
        // must not expect it synchronously.
        final DriveRouteResult result = DriveRoutes.answer(query);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs. If none is set, the result is dropped.
                if (listener != null) {
                    listener.onDriveRouteSearched(result, 1000);
                }
            }
        });
    }
}
