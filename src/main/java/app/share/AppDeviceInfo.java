package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device and build facts sent with every request.
 */
public class AppDeviceInfo {

    private static final String SDK_VERSION = "1.0.0";

    private static AppDeviceInfo instance;

    private final Context context;
    private String deviceId;

    private AppDeviceInfo(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static synchronized AppDeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppDeviceInfo(context);
        }
        return instance;
    }

    /**
     * The host app's versionName, or "" when it cannot be read.
     */
    public String getGameVersion() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * ANDROID_ID, or else a random id kept in preferences, so the value is stable per install.
     */
    @SuppressLint("HardwareIds")
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
                id = prefs.getString("device_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("device_id", id).apply();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    /**
     * Android 6 and later answer "02:00:00:00:00:00" to apps; "" when it cannot be read.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The cached advertising id; see IdentifierUtils.getGaid.
     */
    public String getGaid() {
        return IdentifierUtils.getGaid(context);
    }
}
