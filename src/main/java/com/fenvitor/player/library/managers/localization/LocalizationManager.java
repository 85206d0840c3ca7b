package com.fenvitor.player.library.managers.localization;

import java.util.Locale;

/**
 * The app's current localization: the language of the default locale.
 */
public class LocalizationManager {

    private static final LocalizationManager instance = new LocalizationManager();

    public static LocalizationManager getInstance() {
        return instance;
    }

    public Localization getLocalization() {
        return new Localization(Locale.getDefault());
    }

    /** A language, named in English (for example "English", "French"). */
    public static class Localization {
        private final Locale locale;

        Localization(Locale locale) {
            this.locale = locale;
        }

        public String getName() {
            return locale.getDisplayLanguage(Locale.ENGLISH);
        }
    }
}
