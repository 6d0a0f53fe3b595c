// Stand-in for Jetpack Compose's ContentScale (an AAR-only library): the scales app.image compares.
package androidx.compose.ui.layout

interface ContentScale {
    companion object {
        val Fit: ContentScale = object : ContentScale {}
        val Inside: ContentScale = object : ContentScale {}
    }
}
