// Stand-in for Jetpack Compose UI graphics types (an AAR-only library) named by app.image.
package androidx.compose.ui.graphics

class ColorFilter

class FilterQuality(val value: Int)

const val DefaultAlpha: Float = 1.0f
