// Stand-in for Google Play services Ads Identifier's AdvertisingIdClient (the GAID). API:
// AdvertisingIdClient.getAdvertisingIdInfo(Context).getId() (declares IOException, as the real
// one does among others). The id is a random UUID made once per process; tests read the static
// `advertisingId` (null until first asked) and may set it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Looks up the device's advertising id.
 */
public class AdvertisingIdClient {

    /** This process's advertising id; null until first asked. */
    public static String advertisingId;

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        synchronized (AdvertisingIdClient.class) {
            if (advertisingId == null) {
                advertisingId = UUID.randomUUID().toString();
            }
            return new Info(advertisingId);
        }
    }

    /**
     * The advertising id.
     */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
