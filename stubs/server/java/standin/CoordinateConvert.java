// Stand-in for the map service's coordinate conversion endpoint: not the vendor's code; only what this app calls.
package standin;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * Converts GPS (WGS-84) points to the map's GCJ-02 coordinates. The query holds
 * {@code locations=<lng>,<lat>} (several points joined by "|"); the answer lists the converted points as
 * "lng,lat" joined by ";", or status "0" when a point cannot be read.
 */
public class CoordinateConvert {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static String answer(String query) {
        String locations = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("locations=")) {
                try {
                    locations = URLDecoder.decode(pair.substring("locations=".length()), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (locations == null || locations.isEmpty()) {
            return invalid();
        }
        StringBuilder converted = new StringBuilder();
        for (String point : locations.split("\\|")) {
            String[] lngLat = point.split(",");
            double lng, lat;
            try {
                lng = Double.parseDouble(lngLat[0].trim());
                lat = Double.parseDouble(lngLat[1].trim());
            } catch (RuntimeException e) {
                return invalid();
            }
            double[] gcj = wgs84ToGcj02(lng, lat);
            if (converted.length() > 0) {
                converted.append(';');
            }
            converted.append(String.format(Locale.US, "%.6f,%.6f", gcj[0], gcj[1]));
        }
        return "{\"status\":\"1\",\"info\":\"ok\",\"locations\":\"" + converted + "\"}";
    }

    private static String invalid() {
        return "{\"status\":\"0\",\"info\":\"INVALID_PARAMS\"}";
    }

    /** Returns {lng, lat}; points outside China are left as they are. */
    static double[] wgs84ToGcj02(double lng, double lat) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lng, lat};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lng + dLng, lat + dLat};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
