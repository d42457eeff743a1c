/*
 * Returns a random UUID for this install. It is made on the first call, stored under "alt_id" in
 * the default shared preferences, and read back on every later call, so the value stays the same.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * An id made once and kept in the default shared preferences.
 */
public class AltIdProvider {
    Context context;

    public AltIdProvider(Context context) {
        this.context = context;
    }

    public String getAltId() {
        // Locking on the class stops two threads in the process from both finding no id and
        // storing different UUIDs.
        synchronized (AltIdProvider.class) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String id = prefs.getString("alt_id", "");
            if (id.equals("")) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("alt_id", id).commit();
            }
            return id;
        }
    }
}
