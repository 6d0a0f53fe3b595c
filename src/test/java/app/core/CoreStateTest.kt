/*
 * Exercises app-wide state holders under Robolectric: the network monitor's status, the lifecycle
 * hub, directory hashing and a key-value store. The network and lifecycle tests fire real
 * callbacks through Robolectric shadows and then read NetworkMonitor and LifecycleHub directly, so
 * the network test resets the monitor's status before it starts. The digest test builds small file
 * trees in a temporary folder to show that the hash follows file contents and not the order files
 * were written.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class CoreStateTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun networkMonitorFollowsTheSystemCallbacks() = runBlocking {
        // Reset to UNKNOWN so that the 50 ms wait is expected to time out and return false.
        NetworkMonitor.state.value = ConnectivityStatus(Availability.UNKNOWN, null)
        assertFalse(NetworkMonitor.awaitAvailabilityTimeout(50))
        // register hooks a callback into the ConnectivityManager, which the shadow below lists so
        // the test can invoke it.
        assertTrue(NetworkMonitor.register(app))
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = ShadowNetwork.newInstance(7)
        // Calling every registered callback directly simulates the system reporting network 7 as
        // available.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(net) }
        assertEquals(ConnectivityStatus(Availability.AVAILABLE, net), NetworkMonitor.state.value)
        // A zero timeout still succeeds because the status is already AVAILABLE.
        assertTrue(NetworkMonitor.awaitAvailabilityTimeout(0))
        shadowOf(cm).networkCallbacks.forEach { it.onLost(net) }
        assertEquals(Availability.UNAVAILABLE, NetworkMonitor.state.value.availability)
    }

    @Test
    fun lifecycleTrackerPostsEventsAndForeground() {
        app.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        // setup drives the activity through create, start and resume, so the last posted event is
        // ON_RESUMED and the app state is ON_FOREGROUND.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(LifecycleEvent.ON_RESUMED, LifecycleHub.events().value!!.event)
        assertEquals(LifecycleEvent.ON_FOREGROUND, LifecycleHub.appState().value)
    }

    /**
     * Writes three files, one in a subdirectory, in listed or reversed order; nested sets the
     * subdirectory file's text so two trees can differ in one file only.
     */
    private fun tree(root: File, reversed: Boolean, nested: String = "n"): File {
        val files = listOf("b10.txt" to "x", "b2.txt" to "y", "sub/c.txt" to nested)
        for ((name, text) in if (reversed) files.reversed() else files) {
            File(root, name).apply { parentFile!!.mkdirs() }.writeText(text)
        }
        return root
    }

    @Test
    fun directoryDigestsDependOnContentOnly() = runBlocking {
        val a = digestDirectory(this, tree(tmp.newFolder("a"), false))!!
        // The same contents written in reverse order must give the same digest.
        assertArrayEquals(a, digestDirectory(this, tree(tmp.newFolder("b"), true)))
        // Changing only the nested file's text from n to m changes the digest, so files in
        // subdirectories are hashed too.
        assertFalse(a.contentEquals(digestDirectory(this, tree(tmp.newFolder("c"), false, nested = "m"))!!))
        // A directory that does not exist yields null instead of a digest.
        assertNull(digestDirectory(this, File(tmp.root, "missing")))

        val one = MessageDigest.getInstance("SHA-256")
        multiDirectoryDigest(this, arrayOf(File(tmp.root, "a").path), one)
        val withMissing = MessageDigest.getInstance("SHA-256")
        // Adding a missing path next to a leaves the combined digest equal to hashing a alone, so
        // the missing directory contributes nothing.
        multiDirectoryDigest(this, arrayOf(File(tmp.root, "a").path, File(tmp.root, "missing").path), withMissing)
        assertArrayEquals(one.digest(), withMissing.digest())
    }

    @Test
    fun keyValueStoreKeepsTheLatestUserId() {
        val store = KeyValueStore(DatabaseHelper(app)).apply { databaseName = "kv" }
        store.setUserId("u1")
        assertEquals("u1", store.getUserId())
        // A second setUserId replaces the first value instead of keeping both.
        store.setUserId("u2")
        assertEquals("u2", store.getUserId())
    }
}
