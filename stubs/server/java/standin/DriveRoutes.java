// Stand-in for the map service's driving route search: not the vendor's code; only what this app calls.
package standin;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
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

    public static DriveRouteResult answer(RouteSearch.DriveRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        ArrayList<LatLonPoint> line = new ArrayList<>();
        line.add(from);
        line.add(to);
        float distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude()));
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
}
