/*
 * These tests require that a block's value comes back unchanged, that a job cancelled through
 * l2_2.c makes l2_2.i throw CancellationException, and that asyncImage records its defaults.
 */
package aj

import androidx.compose.ui.layout.ContentScale
import app.image.LocalImageLoader
import app.image.asyncImage
import app.image.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class CoroutineFacadesTest {
    @Test
    fun runBlockingReturnsTheBlocksValue() {
        assertEquals("v", i_2.e<String>(EmptyCoroutineContext) { _, _ -> "v" })
    }

    @Test
    fun aCancelledJobFailsEnsureActive() {
        val job = l2_2.a(null)
        l2_2.c(job, "stop", null)
        // runCatching captures the throw, so a missing or wrongly typed exception fails the
        // assertion instead of erroring.
        assertTrue(runCatching { l2_2.i(job) }.exceptionOrNull() is CancellationException)
    }

    @Test
    fun asyncImageHandsItsDefaultsToTheImageLoader() {
        asyncImage("u", null)
        // Reads the newest entry of shown, so this holds only if the asyncImage call above adds
        // one record.
        val call = shown.last()
        assertEquals("u", call.model)
        assertSame(ContentScale.Fit, call.contentScale)
        assertSame(LocalImageLoader.current, call.imageLoader)
    }
}
