/*
 * Plain holder of release and debug host strings for the base, payment and data endpoints, filled
 * in directly through its public fields.
 */
package com.qualazo.android.sdk;

public class HostUrl {

    public String baseHost;
    public String payHost;

    public String baseHostDebug;
    public String payHostDebug;
    public String dataHost;
    public String dataHostDebug;

    @Override
    public String toString() {
        // dataHost and dataHostDebug are left out of this string.
        return "HostUrl{" +
                "baseHost='" + baseHost + '\'' +
                ", payHost='" + payHost + '\'' +
                ", baseHostDebug='" + baseHostDebug + '\'' +
                ", payHostDebug='" + payHostDebug + '\'' +
                '}';
    }
}
