// Stand-in for coil-compose's AsyncImage with the app-wide image loader and its LocalImageLoader
// (an AAR-only image library), in package app.image because AsyncImageKt.kt calls them unqualified.
// It draws and loads nothing: each call is kept in `shown` with what it was asked to show.
package app.image

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import coil.ImageLoader
import coil.compose.AsyncImagePainter

object LocalImageLoader {
    var current: ImageLoader = ImageLoader()
}

class AsyncImageCall(
    val imageLoader: ImageLoader,
    val model: Any?,
    val contentDescription: String?,
    val contentScale: ContentScale,
    val alpha: Float,
)

val shown = mutableListOf<AsyncImageCall>()

@Suppress("UNUSED_PARAMETER")
fun SingletonAsyncImage(
    modifier: Modifier,
    imageLoader: ImageLoader,
    model: Any?,
    contentDescription: String?,
    transform: (AsyncImagePainter.State) -> AsyncImagePainter.State,
    onState: ((AsyncImagePainter.State) -> Unit)?,
    alignment: Alignment,
    contentScale: ContentScale,
    alpha: Float,
    colorFilter: ColorFilter?,
    filterQuality: FilterQuality,
) {
    shown += AsyncImageCall(imageLoader, model, contentDescription, contentScale, alpha)
}
