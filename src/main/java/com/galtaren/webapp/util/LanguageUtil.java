package com.galtaren.webapp.util;

import android.content.Context;

import java.util.Locale;

public class LanguageUtil {
    /**
     * Returns the two-letter language code ("es", "en" etc) of the default locale.
     */
    public static String getDeviceLanguageCode(Context context){
        Locale current = Locale.getDefault();
        String languageCode = current.toString();
        languageCode = languageCode.replace("_", "-");
        // For example "en_US" becomes "en". This needs a locale string of at least two characters.
        languageCode = languageCode.substring(0,2);
        return languageCode;
    }
}
