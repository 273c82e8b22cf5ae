package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Phone and advertising identifiers. Each answers "" when the device does not give it.
 */
public class IdentifierUtils {

    private static volatile String gaid;
    private static boolean gaidRequested;

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The lookup blocks, so on the main thread this only starts it on a worker and answers "" until
     * the value is cached. The first answer, "" on failure, is kept for the process.
     */
    public static String getGaid(Context context) {
        if (gaid != null) {
            return gaid;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            synchronized (IdentifierUtils.class) {
                if (!gaidRequested) {
                    gaidRequested = true;
                    final Context app = context.getApplicationContext();
                    new Thread(() -> fetchGaid(app), "gaid").start();
                }
            }
            return "";
        }
        return fetchGaid(context);
    }

    private static synchronized String fetchGaid(Context context) {
        if (gaid == null) {
            String id;
            try {
                id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                id = null;
            }
            gaid = id == null ? "" : id;
        }
        return gaid;
    }
}
