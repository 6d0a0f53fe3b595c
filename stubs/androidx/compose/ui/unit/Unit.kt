// Stand-in for Jetpack Compose's layout units (an AAR-only library): Constraints and IntSize.
package androidx.compose.ui.unit

class Constraints(val minWidth: Int, val maxWidth: Int, val minHeight: Int, val maxHeight: Int) {
    companion object {
        fun fixed(width: Int, height: Int) = Constraints(width, width, height, height)
    }
}

data class IntSize(val width: Int, val height: Int)
