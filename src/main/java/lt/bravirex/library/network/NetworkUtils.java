/*
 * Builds the Authorization header value for download requests from the device's subscriber id,
 * device id and Wi-Fi MAC address, signed by a native encode routine. The native library is loaded
 * when the class is first used, so every call here depends on it being present.
 */
package lt.bravirex.library.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public abstract class NetworkUtils {

    static {
        System.loadLibrary("ndk1");
    }

    public static String AUTHORIZATION_HEADER = "Authorization";

    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    /**
     * Joins the three identifiers with underscores, as in "A_B_C", and a null identifier becomes
     * the text "null". The result is passed to the native encode with getAppId as the key.
     */
    public static String buildAuthToken(Context context) {
        TelephonyManager manager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        WifiManager wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);

        String subscriberId = manager.getSubscriberId();
        String imeiNumber = manager.getDeviceId();
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();

        String query = subscriberId + "_" + imeiNumber + "_" + macAddress;

        return NetworkUtils.sign(query, getAppId());
    }

    private static native String encode(String data, String key);

    private static String sign(String query, String code) {
        return NetworkUtils.encode(query, code);
    }

    public static Map<String, String> getAuthHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put(AUTHORIZATION_HEADER, NetworkUtils.buildAuthToken(context));

        return headers;
    }

}
