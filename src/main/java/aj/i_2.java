/*
 * Static entry points in which each method forwards its arguments unchanged to k_2 or j_2 and
 * returns that call's result, adding no logic of its own. Methods a, c and g go to k_2, while e
 * and its partner f go to j_2.
 */
package aj;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class i_2 {
    @NotNull
    public static final <T> b1_2<T> a(@NotNull t0_2 receiver, @NotNull CoroutineContext context, @NotNull v0_2 mode,
            @NotNull Function2<? super t0_2, ? super ki.c_2<? super T>, ? extends Object> block) {
        return k_2.a(receiver, context, mode, block);
    }

    /**
     * Same target class as a, but through k_2.b, with an int and an Object appended and passed
     * straight through; without generic bounds, the raw Function2 reaches k_2 as given.
     */
    public static b1_2 b(t0_2 receiver, CoroutineContext context, v0_2 mode, Function2 block, int i, Object o) {
        return k_2.b(receiver, context, mode, block, i, o);
    }

    @NotNull
    public static final i2_2 c(@NotNull t0_2 receiver, @NotNull CoroutineContext context, @NotNull v0_2 mode,
            @NotNull Function2<? super t0_2, ? super ki.c_2<? super Unit>, ? extends Object> block) {
        return k_2.c(receiver, context, mode, block);
    }

    public static i2_2 d(t0_2 receiver, CoroutineContext context, v0_2 mode, Function2 block, int i, Object o) {
        return k_2.d(receiver, context, mode, block, i, o);
    }

    /**
     * Declares InterruptedException because j_2.a may throw it; the exception reaches the caller
     * untouched.
     */
    public static final <T> T e(@NotNull CoroutineContext context,
            @NotNull Function2<? super t0_2, ? super ki.c_2<? super T>, ? extends Object> block)
            throws InterruptedException {
        return j_2.a(context, block);
    }

    public static Object f(CoroutineContext context, Function2 block, int i, Object o) throws InterruptedException {
        return j_2.b(context, block, i, o);
    }

    @Nullable
    public static final <T> Object g(@NotNull CoroutineContext context,
            @NotNull Function2<? super t0_2, ? super ki.c_2<? super T>, ? extends Object> block,
            @NotNull ki.c_2<? super T> completion) {
        return k_2.e(context, block, completion);
    }
}
