// Stand-in for the location helper library's Utils (apis.amap.com.usingcar.lib, not served):
// distance between two positions.
package apis.amap.com.usingcar.lib;

public class Utils {
    private static final double EARTH_RADIUS = 6371000; // metres

    /**
     * Great-circle distance in metres between (lon1, lat1) and (lon2, lat2), in degrees, by the
     * haversine formula.
     */
    public static double GetDistance(double lon1, double lat1, double lon2, double lat2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = phi2 - phi1;
        double dLambda = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
