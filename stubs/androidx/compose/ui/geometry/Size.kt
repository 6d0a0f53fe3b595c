// Stand-in for Jetpack Compose's geometry Size (an AAR-only library).
package androidx.compose.ui.geometry

data class Size(val width: Float, val height: Float)
