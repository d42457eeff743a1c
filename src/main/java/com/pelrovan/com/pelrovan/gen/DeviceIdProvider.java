/*
 * Reads the device's ANDROID_ID from the secure settings through the context's content resolver,
 * afresh on each call.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {
    Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    /** The device's ANDROID_ID. */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
