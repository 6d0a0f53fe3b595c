/*
 * Builds dynamic proxies and forwards their calls to delegates that may live in a different class
 * loader. asHandler wraps a delegate so that each proxied call is looked up again by
 * declaring-class name, method name and parameter types in the delegate's own loader. createProxy
 * then joins such a handler to an interface. isFeatureEnabled checks flag names and also accepts a
 * ":dev" variant, but only on eng or userdebug builds.
 */
package reflect;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class ProxyUtils {
    @Nullable
    public static <T> T createProxy(@NonNull Class<T> proxyClass, @Nullable InvocationHandler proxyHandler) {
        if (proxyHandler == null) {
            return null;
        }
        // The proxy is defined in this class's loader, so proxyClass must be visible from it.
        ClassLoader classLoader = ProxyUtils.class.getClassLoader();
        Class<?>[] classes = {proxyClass};
        Object proxy = Proxy.newProxyInstance(classLoader, classes, proxyHandler);
        return proxyClass.cast(proxy);
    }

    public static boolean isFeatureEnabled(Collection<String> features, String name) {
        if (features.contains(name)) {
            return true;
        }

        // With features {"ads:dev"} and name "ads", the result is true on a userdebug build and
        // false on a user build.
        if (!isDebugBuild()) {
            return false;
        }

        return features.contains(name + ":dev");
    }

    @Nullable
    public static InvocationHandler asHandler(@Nullable Object delegate) {
        if (delegate == null) {
            return null;
        }

        return new DelegatingHandler(delegate);
    }

    /** Finds the equivalent Method in the supplied classloader */
    public static Method resolveMethod(Method proxyMethod, ClassLoader classLoader)
            throws ClassNotFoundException, NoSuchMethodException {
        Class<?> declaringClass = proxyMethod.getDeclaringClass();
        // The class is loaded and initialized in the target loader. getDeclaredMethod finds only
        // methods declared directly on that class, with parameter Class objects matching the proxy
        // method's.
        Class<?> clazz = Class.forName(declaringClass.getName(), /* init = */ true, classLoader);
        Class<?>[] parameterTypes = proxyMethod.getParameterTypes();
        return clazz.getDeclaredMethod(proxyMethod.getName(), parameterTypes);
    }

    private static boolean isDebugBuild() {
        String type = Build.TYPE;
        return "eng".equals(type) || "userdebug".equals(type);
    }

    private static class DelegatingHandler implements InvocationHandler {
        private final Object target;

        public DelegatingHandler(@NonNull Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The method is resolved again on every call, with no caching.
            ClassLoader classLoader = target.getClass().getClassLoader();
            try {
                Method r = resolveMethod(method, classLoader);
                return r.invoke(target, args);
            } catch (InvocationTargetException ite) {
                // The delegate's own exception is rethrown unwrapped, so callers see the same
                // exception a direct call would throw.
                throw ite.getTargetException();
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Reflection failed for method " + method, ex);
            }
        }
    }
}
