/*
 * Static facade in which each method hands its arguments, unchanged and in the same order, to the
 * like-named method of m2_2 and returns its result, if any. Methods b, e, f and m mirror a, c, d
 * and l but append an int and an Object that pass through as they are, so any checks on those
 * values belong to m2_2.
 */
package aj;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class l2_2 {
    @NotNull
    public static final b0_2 a(@Nullable i2_2 target) {
        return m2_2.a(target);
    }

    public static b0_2 b(i2_2 target, int i, Object o) {
        return m2_2.b(target, i, o);
    }

    public static final void c(@NotNull i2_2 target, @NotNull String s, @Nullable Throwable e) {
        m2_2.c(target, s, e);
    }

    public static final void d(@NotNull CoroutineContext context, @Nullable CancellationException e) {
        m2_2.d(context, e);
    }

    public static void e(i2_2 target, String s, Throwable e, int i, Object o) {
        m2_2.e(target, s, e, i, o);
    }

    public static void f(CoroutineContext context, CancellationException e, int i, Object o) {
        m2_2.f(context, e, i, o);
    }

    @Nullable
    public static final Object g(@NotNull i2_2 target, @NotNull ki.c_2<? super Unit> completion) {
        return m2_2.g(target, completion);
    }

    @NotNull
    public static final n1_2 h(@NotNull i2_2 target, @NotNull n1_2 handle) {
        return m2_2.h(target, handle);
    }

    public static final void i(@NotNull i2_2 target) {
        m2_2.i(target);
    }

    public static final void j(@NotNull CoroutineContext context) {
        m2_2.j(context);
    }

    @NotNull
    public static final i2_2 k(@NotNull CoroutineContext context) {
        return m2_2.k(context);
    }

    @NotNull
    public static final n1_2 l(@NotNull i2_2 target, boolean z, @NotNull n2_2 node) {
        return m2_2.l(target, z, node);
    }

    public static n1_2 m(i2_2 target, boolean z, n2_2 node, int i, Object o) {
        return m2_2.m(target, z, node, i, o);
    }

    /**
     * The boolean comes straight from m2_2 for the given context; nothing is cached here.
     */
    public static final boolean n(@NotNull CoroutineContext context) {
        return m2_2.n(context);
    }
}
