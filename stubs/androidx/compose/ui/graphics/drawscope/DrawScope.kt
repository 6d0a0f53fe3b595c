// Stand-in for Jetpack Compose's DrawScope (an AAR-only library): its default filter quality.
package androidx.compose.ui.graphics.drawscope

import androidx.compose.ui.graphics.FilterQuality

interface DrawScope {
    companion object {
        val DefaultFilterQuality = FilterQuality(1)
    }
}
