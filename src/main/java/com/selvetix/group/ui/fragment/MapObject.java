/*
 * Tracks the markers, polylines and tile overlays that MapComponent adds to the map so they can be
 * taken off it in groups. Each clear method calls remove() on every tracked item and then empties
 * its list, so a second call finds nothing to remove. clearMarkers also destroys each marker when
 * passed true.
 */
package com.selvetix.group.ui.fragment;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.TileOverlay;

import java.util.ArrayList;

class MapObject {

    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private ArrayList<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    private ArrayList<Polyline> polylines = new ArrayList<>();

    public MapObject() {
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
    }

    public void addPolyline(Polyline polyline) {
        polylines.add(polyline);
    }

    public void addTileOverlay(TileOverlay tileOverlay) {
        tileOverlays.add(tileOverlay);
    }

    /**
     * Clears markers, tile overlays and then polylines; isDestory affects only the markers.
     */
    public void clearAll(boolean isDestory) {
        clearMarkers(isDestory);
        clearTileOverlays();
        clearPolylines();
    }

    public void clearMarkers(boolean isDestory) {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
                if (isDestory) {
                    marker.destroy();
                }
            }
            markers.clear();
        }
    }

    public void clearPolylines() {
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
            polylines.clear();
        }
    }

    public void clearTileOverlays() {
        if (tileOverlays != null) {
            for (TileOverlay tileOverlay : tileOverlays) {
                tileOverlay.remove();
            }
            tileOverlays.clear();
        }
    }
}
