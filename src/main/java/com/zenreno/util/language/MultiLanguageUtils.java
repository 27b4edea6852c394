package com.zenreno.util.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenreno.util.Helper;

import java.util.Locale;

/**
 * Applies the language saved by LanguageSp to the resources of each activity as it is created or
 * shown again, and of the application; with nothing saved the system language stays.
 */
public class MultiLanguageUtils {

    /**
     * Register on the Application. Each activity's resources then take the saved language in
     * creation, before a subclass inflates its views.
     */
    public static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            applyLanguage(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Applying again on start means a screen that comes back to the front picks up a
            // language saved while it was hidden.
            applyLanguage(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Sets the saved locale on the context's resources and on the application's.
     */
    public static void applyLanguage(Context context) {
        String language = LanguageSp.getLanguage(context);
        // A null or empty language means the system language is followed; nothing is changed, not
        // even the default locale.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = new Locale(language, Helper.getSafeStringOrEmpty(LanguageSp.getCountry(context)));
        // setDefault also changes any formatting done with the default locale anywhere in the
        // process.
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        // The application's resources are updated too, so strings loaded through the application
        // context match the screen.
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // This changes these Resources in place, which is why every new activity needs it applied
        // again.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
