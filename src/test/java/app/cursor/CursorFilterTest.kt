/*
 * Checks that CursorFilter gets its rows from the host's runQuery and, when publishing, hands that
 * same cursor to changeCursor. The anonymous subclass adds filterNow, which calls performFiltering
 * and then publishResults directly on the test thread and returns the filtered count.
 */
package app.cursor

import android.database.Cursor
import android.database.MatrixCursor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CursorFilterTest {
    @Test
    fun filteringRunsTheQueryAndPublishingSwapsTheCursor() {
        val rows = MatrixCursor(arrayOf("_id", "name")).apply { for (i in 1..3) addRow(arrayOf(i, "a$i")) }
        var current: Cursor? = null
        val filter = object : CursorFilter(object : CursorFilter.CursorFilterHost {
            override fun convertToString(cursor: Cursor) = cursor.getString(1)
            override fun runQuery(charSequence: CharSequence?) = rows
            override fun getCursor() = current
            override fun changeCursor(cursor: Cursor) { current = cursor }
        }) {
            fun filterNow(s: String): Int = performFiltering(s).let { publishResults(s, it); it.count }
        }
        // The query ignores the text, so all three rows count and the host's cursor becomes the
        // very cursor the query returned.
        assertEquals(3, filter.filterNow("a"))
        assertSame(rows, current)
    }
}
