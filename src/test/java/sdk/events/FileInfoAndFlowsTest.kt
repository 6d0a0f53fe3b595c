/*
 * Tests FileInfoEvent's probe of configured path groups and four flow adapters fed the same three
 * lifecycle events.
 */
package sdk.events

import app.core.LifecycleEvent.ON_BACKGROUND
import app.core.LifecycleEvent.ON_CREATED
import app.core.LifecycleEvent.ON_FOREGROUND
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileInfoAndFlowsTest {
    @Test
    fun fileProbeRecordsWhichPathsExist() {
        // A real temporary file, so one listed path exists.
        val present = File.createTempFile("probe", ".bin")
        val event = FileInfoEvent()
        assertFalse(event.hasFileInfo())
        assertFalse(event.isAvailable())

        // A group listing one missing and one present path records true, an empty list records
        // false, and a group whose paths are not valid JSON is left out of data altogether.
        event.lazyConfig = lazyOf(arrayOf(
            FileCheck("su", "[\"/no/such/file\", \"${present.absolutePath}\"]"),
            FileCheck("x", "[]"),
            FileCheck("bad", "not json"),
        ))
        runBlocking { event.collectFileStates(RuntimeEnvironment.getApplication()) }
        // Exact string comparison, so key order must also match.
        assertEquals("{\"su\":true,\"x\":false}", event.data.toString())
        assertTrue(event.hasFileInfo())
        assertTrue(event.isAvailable())
        assertTrue(event.isCacheValid())
    }

    @Test
    fun flowAdaptersMapFilterTransformAndCount() {
        val upstream = flowOf(ON_FOREGROUND, ON_BACKGROUND, ON_CREATED)
        // Unchecked cast helper that collects any adapter's flow into a list.
        @Suppress("UNCHECKED_CAST")
        fun <T> Flow<*>.values() = runBlocking { (this@values as Flow<T>).toList() }

        // Mapping traced: ON_FOREGROUND gives 1, ON_BACKGROUND 2 and ON_CREATED 0.
        assertEquals(listOf(1, 2, 0), MappedFlow(upstream).values<Int>())
        // The transform drops ON_CREATED and passes the other two through unchanged.
        assertEquals(listOf(ON_FOREGROUND, ON_BACKGROUND), TransformedFlow(upstream).values<Any>())
        assertEquals(listOf(Unit, Unit, Unit), UnitFlow(upstream).values<Any>())
        assertEquals(listOf(ON_FOREGROUND), FilteredFlow(upstream) { it == ON_FOREGROUND }.values<Any>())
    }
}
