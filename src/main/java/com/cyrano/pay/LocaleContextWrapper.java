/*
 * Exposes a shared English locale; the protected constructor wraps a null base context.
 */
package com.cyrano.pay;

import android.content.ContextWrapper;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public static Locale englishLocale = Locale.ENGLISH;
    protected LocaleContextWrapper() {
        super(null);
    }
}
