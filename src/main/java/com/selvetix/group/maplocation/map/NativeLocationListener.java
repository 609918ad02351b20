/*
 * Receives a location result on success or a message on failure.
 */
package com.selvetix.group.maplocation.map;

import com.selvetix.group.maplocation.location.LocationInfo;

public interface NativeLocationListener {
    void onLocateSuccess(LocationInfo locationInfo);

    void onLocateFailed(String message);
}
