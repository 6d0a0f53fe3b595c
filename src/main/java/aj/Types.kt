package aj

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job

/** A coroutine job, as the aj facades hand it around. */
open class i2_2(val job: Job)

/** A job completed by its owner. */
class b0_2(job: CompletableJob) : i2_2(job)

/** A job with a result. */
class b1_2<T>(deferred: Deferred<T>) : i2_2(deferred)

/** A coroutine scope. */
class t0_2(val scope: CoroutineScope)

/** How a coroutine starts. */
enum class v0_2(val start: CoroutineStart) {
    DEFAULT(CoroutineStart.DEFAULT), LAZY(CoroutineStart.LAZY), ATOMIC(CoroutineStart.ATOMIC), UNDISPATCHED(CoroutineStart.UNDISPATCHED)
}

/** A registration that can be undone. */
class n1_2(val handle: DisposableHandle)

/** A handler told when a job completes, with the cause when it failed or was cancelled. */
abstract class n2_2 {
    abstract fun invoke(cause: Throwable?)
}
