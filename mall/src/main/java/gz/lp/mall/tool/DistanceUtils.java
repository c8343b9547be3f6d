package gz.lp.mall.tool;

/**
 * Great-circle distance between two points on the earth (haversine formula).
 */
public class DistanceUtils {

    /** 地球平均半径，单位：千米 */
    private static final double EARTH_RADIUS_KM = 6371.0;

    private DistanceUtils() {
    }

    /**
     * Distance in kilometres between (lat1, lon1) and (lat2, lon2), all in degrees.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_KM * c;
    }
}
