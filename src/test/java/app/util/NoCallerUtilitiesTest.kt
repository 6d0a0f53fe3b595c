/*
 * Groups small checks of standalone helpers: the LzStringCodec round trip, a debug logger switched
 * by a system property, reflection proxies and a build-type feature check, corruption handlers,
 * and thin wrappers that forward to a target. Each test calls the helper directly and asserts on
 * its return value or its side effect.
 */
package app.util

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.core.LzStringCodec
import app.corruption.FunctionCorruptionHandler
import app.corruption.ThrowingCorruptionHandler
import app.logging.DebugLog
import base.CorruptionException
import coroutines2.CancellableHandle
import coroutines2.ContinuationsKt
import coroutines2.ResumableHandle
import com.maticoo.sdk.video.exo.metadata.b_2
import mitario.ExoMetadataUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import reflect.ProxyUtils
import sqlite.helper.SqliteHelperWrapper

@RunWith(RobolectricTestRunner::class)
class NoCallerUtilitiesTest {
    @Test
    fun lzStringRoundTrips() {
        // Inputs cover empty text, ASCII, multibyte CJK text and a 25,000-character repetitive
        // string (5 characters times 5000), each expected back unchanged.
        for (s in listOf("", "hello, world", "你好，世界。数据压缩", "word ".repeat(5000))) {
            assertEquals(s, LzStringCodec.decompress(LzStringCodec.compress(s)))
        }
    }

    @Test
    fun debugLogWritesWhenTheDebugPropertyIsSet() {
        // The property is set only around the call and cleared in finally so it does not stay set
        // for other tests.
        System.setProperty("magnes.debug.mode", "true")
        try {
            DebugLog.log(NoCallerUtilitiesTest::class.java, 2, "seen")
        } finally {
            System.clearProperty("magnes.debug.mode")
        }
        // The log entry is expected to use the class's simple name as tag and to end with the
        // message after a colon.
        assertTrue(ShadowLog.getLogs().any { it.tag == "NoCallerUtilitiesTest" && it.msg.endsWith(": seen") })
    }

    @Test
    fun proxiesDelegateAndDevFeaturesNeedADebugBuild() {
        var ran = false
        // asHandler wraps the Runnable so that calling run on the proxy reaches it.
        ProxyUtils.createProxy(Runnable::class.java, ProxyUtils.asHandler(Runnable { ran = true }))!!.run()
        assertTrue(ran)
        ShadowBuild.setType("user")
        // On a user build a feature listed as x:dev is off while plain x is on; switching to
        // userdebug turns x:dev on.
        assertFalse(ProxyUtils.isFeatureEnabled(listOf("x:dev"), "x"))
        assertTrue(ProxyUtils.isFeatureEnabled(listOf("x"), "x"))
        ShadowBuild.setType("userdebug")
        assertTrue(ProxyUtils.isFeatureEnabled(listOf("x:dev"), "x"))
    }

    @Test
    fun corruptionHandlersReplaceOrRethrow() = runBlocking {
        val ex = CorruptionException("c")
        // FunctionCorruptionHandler returns its function's replacement value, while
        // ThrowingCorruptionHandler throws the same exception instance it was given.
        assertEquals("x", FunctionCorruptionHandler { _: CorruptionException -> "x" }.handleCorruption(ex))
        assertSame(ex, runCatching { ThrowingCorruptionHandler<String>().handleCorruption(ex) }.exceptionOrNull())
    }

    @Test
    fun passThroughsReachTheirTargets() {
        val helper = object : SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "w.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        assertTrue(SqliteHelperWrapper(helper).writableDatabase.isOpen)

        val seen = mutableListOf<Any?>()
        val cause = IllegalStateException("stop")
        // cancelWith hands the cause to the handle, and resumeValue hands over v and returns the
        // handle's own result; seen records both in call order.
        ContinuationsKt.cancelWith(CancellableHandle<Unit> { seen += it; true }, cause)
        assertEquals("r", ContinuationsKt.resumeValue(ResumableHandle<String> { seen += it; "r" }, "v"))
        assertEquals(listOf<Any?>(cause, "v"), seen)

        // Both metadata helpers are expected to return null for a freshly built b_2.
        assertEquals(null, ExoMetadataUtil.getMetadataBytes(b_2()))
        assertEquals(null, ExoMetadataUtil.readMetadataEntry(b_2()))
    }
}
