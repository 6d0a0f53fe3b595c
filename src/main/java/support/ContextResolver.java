package support;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/** The SDK's UI language, and contexts whose resources use it. */
public final class ContextResolver {

    private static volatile String language;

    private ContextResolver() {
    }

    public static void setLanguage(String value) {
        language = TextUtils.isEmpty(value) ? null : value.trim();
    }

    /** The language set for the SDK, or the device's while none is set. */
    public static String getLanguage() {
        String lang = language;
        return lang != null ? lang : Locale.getDefault().toLanguageTag();
    }

    /** The base context itself while no language is set. */
    public static Context wrap(Context base) {
        String lang = language;
        if (base == null || lang == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(lang.replace('_', '-')));
        return base.createConfigurationContext(config);
    }
}
