/*
 * Helpers for the Compose image code: build a Coil ImageRequest from any model, clamp sizes to
 * layout constraints, round sizes to whole pixels, and map Compose content scales to Coil scales.
 */
package app.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import coil.request.ImageRequest
import coil.size.Scale
import kotlin.math.roundToInt

internal val ZeroConstraints = Constraints.fixed(0, 0)


/**
 * An ImageRequest model is returned as is; any other model becomes the data of a new request built
 * with the current Context.
 */
@Composable
internal fun requestOf(model: Any?): ImageRequest =
    if (model is ImageRequest) model else ImageRequest.Builder(LocalContext.current).data(model).build()

/**
 * Clamps into the constraint range, e.g. min 0 and max 100 turn 150f into 100f.
 */
internal fun Constraints.constrainWidth(width: Float) =
    width.coerceIn(
        minWidth.toFloat(),
        maxWidth.toFloat()
    )

internal fun Constraints.constrainHeight(height: Float) =
    height.coerceIn(
        minHeight.toFloat(),
        maxHeight.toFloat()
    )

internal fun Size.toPixelSize() = IntSize(width.roundToInt(), height.roundToInt())

/**
 * Fit and Inside map to FIT; every other ContentScale maps to FILL.
 */
internal fun ContentScale.toContentScale() = if (this == ContentScale.Fit || this == ContentScale.Inside) Scale.FIT else Scale.FILL
