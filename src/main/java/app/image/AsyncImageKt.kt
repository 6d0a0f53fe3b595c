/*
 * Composable entry point that draws an image from any model through Coil's AsyncImagePainter
 * states, with the image loader taken from LocalImageLoader.current instead of a parameter.
 */
package app.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImagePainter

/**
 * Every argument is passed unchanged to SingletonAsyncImage; imageLoader is the only added
 * argument, read when this function is composed. By default the image is centered, scaled with
 * Fit, fully opaque and unfiltered.
 */
@Composable
fun asyncImage(
    /**
     * 图片地址
     */
    model: Any?,
    /**
     * 图片描述
     */
    contentDescription: String?,
    /**
     * 修饰符
     */
    modifier: Modifier = Modifier,
    /**
     * 状态转换
     */
    transform: (AsyncImagePainter.State) -> AsyncImagePainter.State = AsyncImagePainter.DefaultTransform,
    /**
     * 状态变化回调
     */
    onState: ((AsyncImagePainter.State) -> Unit)? = null,
    /**
     * 对齐方式
     */
    alignment: Alignment = Alignment.Center,
    /**
     * 缩放模式
     */
    contentScale: ContentScale = ContentScale.Fit,
    /**
     * 透明度
     */
    alpha: Float = DefaultAlpha,
    /**
     * 颜色过滤器
     */
    colorFilter: ColorFilter? = null,
    /**
     * 滤镜质量
     */
    filterQuality: FilterQuality = DrawScope.DefaultFilterQuality,
) = SingletonAsyncImage(
    modifier = modifier,
    imageLoader = LocalImageLoader.current,
    model = model,
    contentDescription = contentDescription,
    transform = transform,
    onState = onState,
    alignment = alignment,
    contentScale = contentScale,
    alpha = alpha,
    colorFilter = colorFilter,
    filterQuality = filterQuality,
)
