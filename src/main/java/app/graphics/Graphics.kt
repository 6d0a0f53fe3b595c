package app.graphics

/** Blend modes as the draw calls pass them: an Int, source-over by default. */
object BlendMode {
    const val SRC_OVER = 3

    fun defaultMode(): Int = SRC_OVER
}

/** Filter qualities as the draw calls pass them: an Int, low by default. */
object FilterQuality {
    const val LOW = 1

    fun defaultQuality(): Int = LOW
}

/** What fills a shape drawn with a brush. */
interface Brush

/** A colour transform applied while drawing. */
interface ColorFilter

/** A bitmap the draw calls can draw. */
interface ImageBitmap

/** A shape outline the draw calls can draw. */
interface Path
