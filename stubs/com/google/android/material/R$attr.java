// Stand-in for the Material Components library's attribute ids (an AAR-only library): the two
// attributes ThemeOverlays reads, declared in the app's res/values/attrs.xml.
package com.google.android.material;

public final class R$attr {
    public static final int theme = co.fenrevel.mtp.bubble.officialweb.R.attr.theme;
    public static final int materialThemeOverlay = co.fenrevel.mtp.bubble.officialweb.R.attr.materialThemeOverlay;

    private R$attr() {}
}
