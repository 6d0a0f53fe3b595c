// Stand-in for coil's AsyncImagePainter (an AAR-only image library): its load state type and the
// default state transform, which changes nothing.
package coil.compose

class AsyncImagePainter {
    open class State

    companion object {
        val DefaultTransform: (State) -> State = { it }
    }
}
