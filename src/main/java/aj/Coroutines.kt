/*
 * Exposes kotlinx.coroutines job, cancellation and builder functions as static methods that take
 * and return the aj wrapper types. Each builder runs its block through run, which hands the block
 * the current scope as a t0_2 and its continuation wrapped in c_2, so the block either returns its
 * result or returns the suspension marker to suspend. Each method that ends in mask and marker is
 * a defaulting form: a set mask bit replaces the matching argument with its default before it
 * calls the full form, and the marker itself is ignored.
 */
package aj

import ki.c_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The block gets the scope wrapper and a c_2 and returns either its value or the suspension
 * marker.
 */
private typealias Block<T> = Function2<t0_2, c_2<T>, Any?>

/** Runs a block written against the aj types in this scope. */
private suspend fun <T> CoroutineScope.run(block: Block<T>): T =
    suspendCoroutineUninterceptedOrReturn { cont -> block.invoke(t0_2(this), c_2(cont)) }

/** kotlinx.coroutines' Job functions; the `int, Object` forms take a default-argument mask. */
object m2_2 {
    /**
     * The new completable job is a child of the parent's job, or a root job when parent is null.
     */
    @JvmStatic fun a(parent: i2_2?): b0_2 = b0_2(Job(parent?.job))

    /**
     * Bit 1 drops the parent, so mask 1 gives a root job whatever parent was passed.
     */
    @JvmStatic fun b(parent: i2_2?, mask: Int, marker: Any?): b0_2 = a(if (mask and 1 != 0) null else parent)

    /**
     * The job is cancelled with a CancellationException built from message and cause.
     */
    @JvmStatic fun c(target: i2_2, message: String, cause: Throwable?) = target.job.cancel(message, cause)

    /**
     * This does nothing when the context holds no job.
     */
    @JvmStatic fun d(context: CoroutineContext, cause: CancellationException?) = context.cancel(cause)

    /**
     * Bit 2 drops the cause; the message is always passed on.
     */
    @JvmStatic fun e(target: i2_2, message: String, cause: Throwable?, mask: Int, marker: Any?) =
        c(target, message, if (mask and 2 != 0) null else cause)

    @JvmStatic fun f(context: CoroutineContext, cause: CancellationException?, mask: Int, marker: Any?) =
        d(context, if (mask and 1 != 0) null else cause)

    /**
     * Cancels the job and waits for it to finish; the result is COROUTINE_SUSPENDED while waiting,
     * or Unit at once when the join needs no suspension.
     */
    @JvmStatic fun g(target: i2_2, completion: c_2<Unit>): Any? {
        val join: suspend () -> Unit = { target.job.cancelAndJoin() }
        return join.startCoroutineUninterceptedOrReturn(completion)
    }

    /**
     * Once the job finishes for any reason, the given registration is disposed; the value returned
     * is the new registration.
     */
    @JvmStatic fun h(target: i2_2, handle: n1_2): n1_2 = n1_2(target.job.invokeOnCompletion { handle.handle.dispose() })

    /**
     * Throws the job's CancellationException once it is no longer active.
     */
    @JvmStatic fun i(target: i2_2) = target.job.ensureActive()

    @JvmStatic fun j(context: CoroutineContext) = context.ensureActive()

    /**
     * context.job throws IllegalStateException when the context holds no job.
     */
    @JvmStatic fun k(context: CoroutineContext): i2_2 = i2_2(context.job)

    /**
     * With onCancelling false the node runs only when the job has fully completed, not when
     * cancelling starts; invokeImmediately says whether it runs at once if the job is already
     * done.
     */
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic fun l(target: i2_2, invokeImmediately: Boolean, node: n2_2): n1_2 =
        n1_2(target.job.invokeOnCompletion(false, invokeImmediately) { node.invoke(it) })

    /**
     * Bit 1 forces invokeImmediately to true.
     */
    @JvmStatic fun m(target: i2_2, invokeImmediately: Boolean, node: n2_2, mask: Int, marker: Any?): n1_2 =
        l(target, if (mask and 1 != 0) true else invokeImmediately, node)

    /**
     * This is true when the context holds no job.
     */
    @JvmStatic fun n(context: CoroutineContext): Boolean = context.isActive
}

/** kotlinx.coroutines' builders async, launch and withContext. */
object k_2 {
    @JvmStatic fun <T> a(receiver: t0_2, context: CoroutineContext, mode: v0_2, block: Block<T>): b1_2<T> =
        b1_2(receiver.scope.async(context, mode.start) { run(block) })

    /**
     * Bit 1 resets the context to empty and bit 2 resets the start mode to DEFAULT; mask 3 runs
     * the block in the scope's own context with default start.
     */
    @JvmStatic fun b(receiver: t0_2, context: CoroutineContext, mode: v0_2, block: Block<Any?>, mask: Int, marker: Any?): b1_2<Any?> =
        a(receiver, if (mask and 1 != 0) EmptyCoroutineContext else context, if (mask and 2 != 0) v0_2.DEFAULT else mode, block)

    @JvmStatic fun c(receiver: t0_2, context: CoroutineContext, mode: v0_2, block: Block<Unit>): i2_2 =
        i2_2(receiver.scope.launch(context, mode.start) { run(block) })

    @JvmStatic fun d(receiver: t0_2, context: CoroutineContext, mode: v0_2, block: Block<Unit>, mask: Int, marker: Any?): i2_2 =
        c(receiver, if (mask and 1 != 0) EmptyCoroutineContext else context, if (mask and 2 != 0) v0_2.DEFAULT else mode, block)

    /**
     * Runs the block with context merged into the caller's; the return value is the result or
     * COROUTINE_SUSPENDED, as in g.
     */
    @JvmStatic fun <T> e(context: CoroutineContext, block: Block<T>, completion: c_2<T>): Any? {
        val body: suspend () -> T = { withContext(context) { run(block) } }
        return body.startCoroutineUninterceptedOrReturn(completion)
    }
}

/** kotlinx.coroutines' runBlocking. */
object j_2 {
    /**
     * The calling thread blocks until the block's result is ready.
     */
    @JvmStatic fun <T> a(context: CoroutineContext, block: Block<T>): T = runBlocking(context) { run(block) }

    @JvmStatic fun b(context: CoroutineContext, block: Block<Any?>, mask: Int, marker: Any?): Any? =
        a(if (mask and 1 != 0) EmptyCoroutineContext else context, block)
}
