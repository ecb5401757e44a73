/*
 * Returns the device's default locale as a BCP 47 language tag.
 */
package com.dalvatia.common;

import java.util.Locale;

public class Localization {
    public static String getLanguageTag(){
        return Locale.getDefault().toLanguageTag();
    }
}
