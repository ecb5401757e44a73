package com.torvanix.api;

/** Per-network settings the app may give an adapter. */
public interface TorvaNixMediationSetting {
}
