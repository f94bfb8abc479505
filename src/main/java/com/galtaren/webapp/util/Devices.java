package com.galtaren.webapp.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * Names the device for support mails and diagnostics.
 */
public class Devices {

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F". Models that already start with the
     * manufacturer's name, e.g. "Nexus" phones named "LGE Nexus 5", are not prefixed twice.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (TextUtils.isEmpty(model)) {
            return capitalize(manufacturer);
        }
        if (!TextUtils.isEmpty(manufacturer) && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
