// Stand-in for the IronSource Ad Quality SDK's ISAdQualityDeviceIdType (which device id the SDK
// reports).
package com.ironsource.adqualitysdk.sdk;

/**
 * The kind of device id in use.
 */
public enum ISAdQualityDeviceIdType {
    NONE,
    GAID
}
