package ki

import kotlin.coroutines.Continuation

/** A continuation as the coroutine facades of package aj hand it around. */
class c_2<in T>(private val delegate: Continuation<T>) : Continuation<T> by delegate
