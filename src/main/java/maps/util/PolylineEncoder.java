package maps.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Encodes a path in the encoded polyline format: each coordinate rounded to 1e-5 degrees, stored
 * as the difference to the previous point in 5-bit chunks of printable characters.
 */
public class PolylineEncoder {

    public static String encode(List<LatLng> path) {
        StringBuilder result = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        if (path != null) {
            for (LatLng point : path) {
                long lat = Math.round(point.latitude * 1e5);
                long lng = Math.round(point.longitude * 1e5);
                encodeValue(lat - lastLat, result);
                encodeValue(lng - lastLng, result);
                lastLat = lat;
                lastLng = lng;
            }
        }
        return result.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long shifted = value < 0 ? ~(value << 1) : value << 1;
        while (shifted >= 0x20) {
            out.append((char) ((0x20 | (shifted & 0x1f)) + 63));
            shifted >>= 5;
        }
        out.append((char) (shifted + 63));
    }
}
