/*
 * Saves the chosen language and country codes in a private preferences file so the choice survives
 * restarts.
 */
package com.zenreno.util.language;

import android.content.Context;
import android.content.SharedPreferences;

public class LanguageSp {
    private static final String SP_NAME = "Language";
    private static final String KEY_LOCAL_LANGUAGE = "local_language";
    private static final String KEY_LOCAL_COUNTRY = "local_country";

    private static SharedPreferences getSpData(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }


    /**
     * @return 语言
     */
    public static String getLanguage(Context context) {
        // Returns null until setLanguageCountry has stored a value, and again after clear.
        return getSpData(context).getString(KEY_LOCAL_LANGUAGE, null);
    }

    /**
     * @return 国家
     */
    public static String getCountry(Context context) {
        return getSpData(context).getString(KEY_LOCAL_COUNTRY, null);
    }

    /**
     * @param language 语言
     * @param country  国家
     */
    public static void setLanguageCountry(Context context, String language, String country) {
        // Both values go into one edit, so they are saved together; apply writes them to disk
        // asynchronously.
        getSpData(context).edit()
                .putString(KEY_LOCAL_LANGUAGE, language)
                .putString(KEY_LOCAL_COUNTRY, country)
                .apply();
    }

    public static void clear(Context context) {
        // Drops both stored values, since the file holds nothing else, so both getters then return
        // null.
        getSpData(context).edit().clear().apply();
    }
}
