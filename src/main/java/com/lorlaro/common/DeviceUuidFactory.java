package com.lorlaro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import java.util.UUID;

/**
 * 设备唯一标识. Built from ANDROID_ID (or random when that is missing or the known broken value)
 * and kept in the "device_id" preferences, so it stays the same across runs.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        // A stored id wins, so the value never changes once written, even if ANDROID_ID later
        // differs.
        if (id != null) {
            // Malformed stored text makes fromString throw IllegalArgumentException.
            uuid = UUID.fromString(id);
            return;
        }
        String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        if (androidId != null && !BAD_ANDROID_ID.equals(androidId)) {
            // A name-based (MD5) UUID, so the same ANDROID_ID always gives the same UUID.
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
        } else {
            uuid = UUID.randomUUID();
        }
        // commit() writes synchronously, so the id is stored before the constructor returns.
        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
