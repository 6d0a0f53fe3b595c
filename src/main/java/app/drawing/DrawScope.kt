package app.drawing

import app.graphics.BlendMode
import app.graphics.Brush
import app.graphics.ColorFilter
import app.graphics.FilterQuality
import app.graphics.ImageBitmap
import app.graphics.Path
import app.unit.Density
import app.unit.LayoutDirection

/**
 * Drawing surface that is also a Density, so unit conversions are available inside draw code.
 * Offsets, sizes, colors and corner radii are each passed as one Long, and blend mode and filter
 * quality as an Int, so callers must use the encoding the implementation expects; this interface
 * checks none of them. Every draw call except drawCircle takes all of its arguments explicitly, so
 * adding a parameter to one changes every caller and every implementer. drawCircle alone has
 * defaults: alpha 1.0f, Fill, no color filter and DefaultBlendMode. Overriding functions in Kotlin
 * cannot declare their own default values, so these defaults hold for every implementation. The
 * center parameter of drawCircle is separate from the center property, and style chooses fill or
 * stroke for every shape, images included.
 */
interface DrawScope : Density {
    /**
     * Every implementer must supply this together with center, size and layoutDirection, because
     * none of them has a default.
     */
    val drawContext: DrawContext

    /**
     * The center of the current drawing environment.
     */
    val center: Long

    /**
     * The current size of the drawing environment.
     */
    val size: Long

    /**
     * The current direction of the drawing environment
     */
    val layoutDirection: LayoutDirection

    /**
     * Draws a rounded rectangle with the given [color] in the bounds specified by [topLeft] and [size].
     * The edges of the rectangle are rounded according to [cornerRadius].
     * @param color color to be drawn
     * @param topLeft the offset from the top left of the drawing area
     * @param size size of the rectangle.
     * @param cornerRadius radii of the rounded corners drawn with the rectangle.
     * @param style whether the rectangle is filled or stroked.
     * @param alpha opacity to be applied to [color]
     * @param colorFilter ColorFilter to apply to [color] when drawn into the destination
     * @param blendMode the blending algorithm to apply to [color] when drawing into the destination.
     */
    fun drawRoundRect(
        color: Long,
        topLeft: Long,
        size: Long,
        cornerRadius: Long,
        style: DrawStyle,
        alpha: Float,
        colorFilter: ColorFilter?,
        blendMode: Int
    )

    /**
     * Draws a [path] using the given [color].
     * @param path path to be drawn
     * @param color color to be drawn
     * @param alpha opacity to be applied to [color]
     * @param style whether the path is filled or stroked
     * @param colorFilter ColorFilter to apply to [color] when drawn into the destination
     * @param blendMode the blending algorithm to apply to [color] when drawing into the destination.
     */
    fun drawPath(
        path: Path,
        color: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int
    )

    /**
     * Draws the part of [image] given by [srcOffset] and [srcSize] into the area given by
     * [dstOffset] and [dstSize].
     * @param image image to be drawn
     * @param srcOffset offset of the source area within the image
     * @param srcSize size of the source area within the image
     * @param dstOffset offset of the destination area
     * @param dstSize size of the destination area
     * @param alpha opacity to be applied to the image
     * @param style whether the image is filled or stroked
     * @param colorFilter ColorFilter to apply to the image when drawn into the destination
     * @param blendMode the blending algorithm to apply when drawing into the destination.
     * @param filterQuality the type of filtering to use
     */
    fun drawImageRect(
        image: ImageBitmap,
        srcOffset: Long,
        srcSize: Long,
        dstOffset: Long,
        dstSize: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int,
        filterQuality: Int
    )

    /**
     * Draws a rectangle with the given [color] in the bounds specified by [topLeft] and [size].
     * @param color color to be drawn
     * @param topLeft the offset from the top left of the drawing area
     * @param size size of the rectangle.
     * @param alpha opacity to be applied to [color]
     * @param style whether the rectangle is filled or stroked.
     * @param colorFilter ColorFilter to apply to [color] when drawn into the destination
     * @param blendMode the blending algorithm to apply to [color] when drawing into the destination.
     */
    fun drawRect(
        color: Long,
        topLeft: Long,
        size: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int
    )

    /**
     * Draws a rectangle with the given [Brush].
     *
     * @param brush [Brush] to fill the rectangular area
     * @param topLeft Offset from the local origin of 0, 0 relative to the current translation.
     * @param size Dimensions of the rectangle to draw.
     * @param alpha Opacity to be applied to [Brush]
     * @param style Whether the rectangle is filled or stroked
     * @param colorFilter [ColorFilter] to apply to the [brush] when drawn into the destination
     * @param blendMode [BlendMode] to apply to the [brush] when drawn into the destination
     */
    fun drawRectBrush(
        brush: Brush,
        topLeft: Long,
        size: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int
    )

    /**
     * Draws a rounded rectangle with the given [Brush] in the bounds specified by [topLeft] and
     * [size]. The edges of the rectangle are rounded according to [cornerRadius].
     *
     * @param brush [Brush] to draw into this rounded rectangle
     * @param topLeft Offset from the local origin of 0, 0 relative to the current translation.
     * @param size Size of the rectangle to draw.
     * @param cornerRadius Radius to use to round the corners of the rectangle
     * @param alpha Opacity to be applied to [Brush]
     * @param style Whether the rectangle is filled or stroked
     * @param colorFilter [ColorFilter] to apply to the [brush] when drawn into the destination
     * @param blendMode [BlendMode] to apply to the [brush] when drawn into the destination
     */
    fun drawRoundRectBrush(
        brush: Brush,
        topLeft: Long,
        size: Long,
        cornerRadius: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int
    )

    /**
     * Draws a [Path] with the given [Brush] to the [DrawScope]
     *
     * @param path [Path] to draw
     * @param brush [Brush] to draw into this [Path]
     * @param alpha Opacity to be applied to [Brush]
     * @param style Whether the [Path] is filled or stroked
     * @param colorFilter [ColorFilter] to apply to the [brush] when drawn into the destination
     * @param blendMode [BlendMode] to apply to the [brush] when drawn into the destination
     */
    fun drawPathBrush(
        path: Path,
        brush: Brush,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int
    )

    /**
     * Draws an arc with the given [color] in the region specified by [topLeft] and [size].
     *
     * @param color color to be drawn
     * @param startAngle the starting arc position in degrees
     * @param sweepAngle the angle length of the arc
     * @param useCenter whether or not the arc is pulled back to center forming a wedge
     * @param topLeft the offset from the top left of the drawing area.
     * @param size size of the rectangle.
     * @param alpha opacity to be applied to [color]
     * @param style whether the arc is filled or stroked.
     * @param colorFilter ColorFilter to apply to [color] when drawn into the destination
     * @param blendMode the blending algorithm to apply to [color] when drawing into the destination.
     */
    fun drawArc(
        color: Long,
        startAngle: Float,
        sweepAngle: Float,
        useCenter: Boolean,
        topLeft: Long,
        size: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int
    )

    /**
     * Draws a circle with the given [color] at [center] with radius [radius].
     * @param color color to be drawn
     * @param radius radius of the circle
     * @param center center of the circle.
     * @param alpha opacity to be applied to [color]
     * @param style whether the circle is filled or stroked
     * @param colorFilter ColorFilter to apply to [color] when drawn into the destination
     * @param blendMode the blending algorithm to apply to [color] when drawing into the destination.
     */
    fun drawCircle(
        color: Long,
        radius: Float,
        center: Long,
        alpha: Float = 1.0f,
        style: DrawStyle = Fill,
        colorFilter: ColorFilter? = null,
        blendMode: Int = DrawScope.DefaultBlendMode
    )

    /**
     * Draws [image] with its top left corner at [topLeft].
     * @param image image to be drawn
     * @param topLeft the offset from the top left of the drawing area
     * @param alpha opacity to be applied to the image
     * @param style whether the image is filled or stroked
     * @param colorFilter ColorFilter to apply to the image when drawn into the destination
     * @param blendMode the blending algorithm to apply when drawing into the destination.
     */
    fun drawImage(
        image: ImageBitmap,
        topLeft: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int
    )

    /**
     * These are ordinary vals, not compile-time constants. They are computed once, when the
     * companion is first initialized, from BlendMode.defaultMode() and
     * FilterQuality.defaultQuality(). drawCircle reads DefaultBlendMode as its default, so
     * changing it affects every drawCircle call that omits blendMode. The other draw calls take
     * blendMode and filterQuality explicitly, so they never pick these values up on their own.
     */
    companion object {
        /**
         * Default blend mode of the draw calls
         */
        val DefaultBlendMode = BlendMode.defaultMode()

        /**
         * Default filter quality
         */
        val DefaultFilterQuality = FilterQuality.defaultQuality()
    }
}
