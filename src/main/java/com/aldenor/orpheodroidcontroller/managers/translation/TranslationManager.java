package com.aldenor.orpheodroidcontroller.managers.translation;

import android.content.Context;

/**
 * Gives the app's string resource of a given name, in the device's locale.
 */
public class TranslationManager {

    private static TranslationManager instance;

    public static synchronized TranslationManager getInstance() {
        if (instance == null) {
            instance = new TranslationManager();
        }
        return instance;
    }

    /**
     * @return the string resource named key, or the key itself when there is none.
     */
    public String getTranslationForDefaultLocale(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
