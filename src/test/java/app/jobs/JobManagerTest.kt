/*
 * Covers the job runner: building jobs from an executable, retry counts, dependency checks and
 * error reporting through JobManager. asyncJob and runAsync return a Kotlin Result, while launch
 * reports a value or a throwable through callbacks that the tests wait for with a latch.
 */
package app.jobs

import app.core.FtrLogger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class JobManagerTest {
    @Test
    fun runsAJobAndHandsItsResult() = runBlocking {
        assertEquals(Result.success(42), asyncJob(Job.Builder<Int>().withExecutable { 42 }.build()))
        val latch = CountDownLatch(1)
        var got = 0
        // The second argument is the error callback, unused here; the trailing lambda receives the
        // value.
        JobManager.instance.launch(Job.Builder<Int>().withExecutable { 42 }.build(), null) { got = it; latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertEquals(42, got)
    }

    @Test
    fun retriesUpToTheRetryCount() = runBlocking {
        var runs = 0
        // withRetryCount(2) allows three runs in all: runs 1 and 2 throw and run 3 returns ok.
        val flaky = Job.Builder<String>().withRetryCount(2)
            .withExecutable { if (++runs < 3) throw IllegalStateException("x") else "ok" }.build()
        assertEquals(Result.success("ok"), flaky.runAsync())
        assertEquals(3, runs)

        runs = 0
        // With zero retries the first failure is final, so the executable runs exactly once.
        val failing = Job.Builder<String>().withRetryCount(0).withExecutable { runs++; throw IllegalStateException("x") }.build()
        assertTrue(failing.runAsync().isFailure)
        assertEquals(1, runs)
    }

    @Test
    fun dependenciesAreCheckedWhileActive() = runBlocking {
        // The active flag is switched on for the dependency checks and restored in finally, since
        // JobManager.instance outlives this test.
        JobManager.instance.active = true
        try {
            val unknown = Job.Builder<Int>().withExecutable { 1 }
            unknown.addDependency(Job.DependencyRequirement("nobody"))
            // An identifier with no registered dependency fails already at build time with
            // UndefinedDependency.
            assertEquals(JobError.UndefinedDependency("nobody"), runCatching { unknown.build() }.exceptionOrNull())

            JobManager.instance.register(object : Dependency() {
                override val identifier = "closed"
                override suspend fun satisfy(options: Map<String, Any>) = false
            })
            val blocked = Job.Builder<Int>().withExecutable { 1 }
            blocked.addDependency(Job.DependencyRequirement("closed"))
            // A registered dependency whose satisfy returns false lets build succeed but makes the
            // run fail with UnsatisfiedDependency.
            assertEquals(JobError.UnsatisfiedDependency("closed"), blocked.build().runAsync().exceptionOrNull())

            // A builder without an executable throws the ExecutableMissingError object itself,
            // compared by identity.
            assertSame(JobError.ExecutableMissingError, runCatching { Job.Builder<Int>().build() }.exceptionOrNull())
        } finally {
            JobManager.instance.active = false
        }
    }

    @Test
    fun aFailingLaunchReachesOnErrorAndTheErrorHandler() {
        val boom = IllegalStateException("boom")
        val reported = mutableListOf<Throwable>()
        // Reported errors go into a list; the handler is reset to null in finally so it does not
        // outlive the test.
        FtrLogger.setErrorHandler { reported += it }
        val latch = CountDownLatch(1)
        var got: Throwable? = null
        try {
            JobManager.instance.launch(Job.Builder<Int>().withExecutable { throw boom }.build(), { got = it; latch.countDown() })
            assertTrue(latch.await(5, TimeUnit.SECONDS))
        } finally {
            FtrLogger.setErrorHandler(null)
        }
        assertSame(boom, got)
        // The thrown exception reaches both the error callback and the logger's handler, and the
        // handler sees it only once.
        assertEquals(listOf<Throwable>(boom), reported)
    }
}
