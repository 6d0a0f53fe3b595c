/*
 * Holds a log tag and two private extension properties that complete a ListenableWorker result
 * future, one with failure and one with retry, each returning whether that set call took effect.
 */
package app.constraints

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

private val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Completes this future with [ListenableWorker.Result.failure].
 */
private val SettableFuture<ListenableWorker.Result>.isConnected: Boolean
    get() = set(ListenableWorker.Result.failure())

/**
 * Completes this future with [ListenableWorker.Result.retry].
 */
private val SettableFuture<ListenableWorker.Result>.isNotConnected: Boolean
    get() = set(ListenableWorker.Result.retry())
