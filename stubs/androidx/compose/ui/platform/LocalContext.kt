// Stand-in for Jetpack Compose's LocalContext (an AAR-only library): the Context of the running
// composition, which whoever composes sets.
package androidx.compose.ui.platform

import android.content.Context

object LocalContext {
    lateinit var current: Context
}
