// Stand-in for Jetpack Compose UI's Alignment and Modifier (an AAR-only library): the defaults
// app.image.asyncImage names.
package androidx.compose.ui

interface Alignment {
    companion object {
        val Center: Alignment = object : Alignment {}
    }
}

interface Modifier {
    companion object : Modifier
}
