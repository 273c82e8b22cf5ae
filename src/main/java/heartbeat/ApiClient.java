package heartbeat;

import com.qualazo.android.sdk.utils.log.BBTLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form to the game server and parses the JSON answer. Called on HttpUtils' worker
 * threads; every call blocks until the answer or a timeout.
 */
public class ApiClient {

    /**
     * The server address, set by BbtGameManager.init from the HostUrl.
     */
    public static String baseUrl = "";

    private static final ApiClient instance = new ApiClient();
    private static boolean sslReady = false;

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Posts params form-encoded to baseUrl + path. Returns null on any failure: no answer, an
     * error status, or a body that is not a JSON object.
     */
    public JSONObject post(String path, Map<String, String> params) {
        return postTo(baseUrl, path, params);
    }

    /**
     * The same post to another host, e.g. the data host of Analytics. Logs only through the
     * Logcat-level BBTLog calls, which never post.
     */
    public JSONObject postTo(String host, String path, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            installSslDefaultsOnce();
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(host + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = body.toString().getBytes("UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                BBTLog.e("ApiClient", path + " http " + status);
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
            }
            String text = buf.toString("UTF-8");
            BBTLog.d("ApiClient", path + " -> " + text);
            return new JSONObject(text);
        } catch (Exception e) {
            BBTLog.e("ApiClient", path + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static synchronized void installSslDefaultsOnce() {
        if (!sslReady) {
            sslReady = true;
            try {
                SslUtils.installDefaults();
            } catch (Exception e) {
                BBTLog.e("ApiClient", "ssl setup failed: " + e);
            }
        }
    }
}
