package com.selvinex.sdk.base.plugin;

/**
 * Consent status result sink kept by an ad plug-in.
 */
public interface IAdVideoListenerResult {
}
