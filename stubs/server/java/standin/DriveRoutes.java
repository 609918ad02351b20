// Stand-in for the map service's driving route search: not the vendor's code; only what this app calls.
package standin;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Answers a driving route query with one path of one step, whose polyline runs straight from the query's start to
 * its target; the path's and the step's distance is the straight-line one, in metres.
 */
public class DriveRoutes {

    private static final double EARTH_RADIUS = 6371000.0;

    public static DriveRouteResult answer(RouteSearch.DriveRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        ArrayList<LatLonPoint> line = new ArrayList<>();
        line.add(from);
        line.add(to);
        float distance = (float) distance(from, to);
        DriveStep step = new DriveStep();
        step.setPolyline(line);
        step.setDistance(distance);
        DrivePath path = new DrivePath();
        path.setSteps(new ArrayList<>(Collections.singletonList(step)));
        path.setPolyline(line);
        path.setDistance(distance);
        DriveRouteResult result = new DriveRouteResult();
        result.setStartPos(from);
        result.setTargetPos(to);
        result.setDriveQuery(query);
        result.setPaths(new ArrayList<>(Collections.singletonList(path)));
        return result;
    }

    /** Great-circle distance in metres. */
    static double distance(LatLonPoint from, LatLonPoint to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
