package com.galtaren.webapp.util;

import android.content.Context;

import java.util.Locale;

public class LanguageUtil {
    /**
     * Returns the language code ("es", "en" etc) of the default locale.
     */
    public static String getDeviceLanguageCode(Context context){
        Locale current = Locale.getDefault();
        // For example "en_US" gives "en". Three-letter codes such as "fil" are kept whole.
        return current.getLanguage();
    }
}
