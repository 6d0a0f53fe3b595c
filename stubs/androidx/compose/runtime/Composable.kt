// Stand-in for Jetpack Compose's @Composable (an AAR-only library). No Compose compiler runs here:
// a composable is an ordinary function.
package androidx.compose.runtime

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.TYPE)
annotation class Composable
