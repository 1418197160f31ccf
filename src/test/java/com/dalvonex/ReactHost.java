package com.dalvonex;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part, as a React Native app plays it: a React context on Robolectric's application
 * with a resumed activity as the current one, the modules of {@code new MppPackage()} by name, and
 * calls of their React methods with JavaScript's values. The native maps and arrays can't load on
 * the JVM, so Arguments gives React's Java-only ones until {@link #close()}.
 */
public class ReactHost implements AutoCloseable {
    /** The events emitted to JavaScript, each its name and then its params when there are any. */
    final List<String> events = new ArrayList<>();
    /**
     * Modules by getName(), which call() looks them up by.
     */
    final Map<String, NativeModule> modules = new HashMap<>();
    final HostActivity activity;
    final ReactApplicationContext context;
    /**
     * Opened with the host and closed in close(); only one static mock of Arguments may be open
     * per thread.
     */
    private final MockedStatic<Arguments> arguments = Mockito.mockStatic(Arguments.class);

    ReactHost() {
        // Each call answers a fresh Java-only map or array, so nothing one module builds is shared
        // with another.
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        arguments.when(Arguments::createArray).thenAnswer(invocation -> new JavaOnlyArray());
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                // Every JS module is a proxy that records emits: args[0] is the event name,
                // args[1] its params, so a null params records the name alone.
                return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                        (proxy, method, args) -> events.add(args[1] == null ? (String) args[0] : args[0] + " " + args[1])));
            }
        };
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Results coming back to the activity reach this host's context through this field.
        activity.host = this;
        // Makes the activity the context's current one, which the modules start activities from.
        context.onHostResume(activity);
        // Modules are created only once the context has its current activity.
        for (NativeModule module : new MppPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    /**
     * Calls a React method as the bridge does, converting JavaScript's numbers to the parameter's
     * type and appending a promise where the method takes one; answers that promise, or null for a
     * method that takes none.
     */
    Settled call(String moduleName, String methodName, Object... jsArgs) throws Exception {
        NativeModule module = modules.get(moduleName);
        // The first public @ReactMethod of that name is used; overloads by parameter type are not
        // told apart.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                // A trailing Promise parameter is supplied here, never by the caller.
                boolean takesPromise = types.length > 0 && types[types.length - 1] == Promise.class;
                // The caller passes every argument but the promise; the message's count includes
                // the promise.
                if (jsArgs.length != types.length - (takesPromise ? 1 : 0)) {
                    throw new IllegalArgumentException(methodName + " takes " + types.length + " arguments");
                }
                Object[] args = new Object[types.length];
                for (int i = 0; i < jsArgs.length; i++) {
                    // Numbers are converted to the parameter's type; anything else passes as is.
                    args[i] = toJava(jsArgs[i], types[i]);
                }
                Settled promise = new Settled();
                if (takesPromise) args[types.length - 1] = promise;
                try {
                    method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    // Rethrows what the method threw, so a test fails on it rather than on the
                    // reflection wrapper.
                    throw (Exception) e.getCause();
                }
                // A promise the method never settled comes back pending.
                return takesPromise ? promise : null;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private static Object toJava(Object jsValue, Class<?> type) {
        // Numbers arrive as doubles; int parameters get the rounded value, e.g. 2.6 becomes 3, and
        // all others a double.
        if (!(jsValue instanceof Number)) return jsValue;
        Number number = (Number) jsValue;
        return type == int.class || type == Integer.class ? (Object) (int) Math.round(number.doubleValue()) : number.doubleValue();
    }

    @Override
    public void close() {
        // Must run before another host is built on this thread.
        arguments.close();
    }

    /** The app's activity, which hands its results to React as React Native's activity does. */
    public static class HostActivity extends Activity {
        ReactHost host;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwards results to the React context, which hands them to the modules' activity
            // event listeners.
            host.context.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** A promise that keeps how it settled first, as React's own settles once. */
    static final class Settled implements Promise {
        boolean settled;
        Object value;
        String code;
        String message;
        WritableMap userInfo;

        @Override
        public void resolve(Object value) {
            // Only the first settlement counts; later resolve or reject calls are ignored.
            if (settled) return;
            settled = true;
            this.value = value;
        }

        private void fail(String code, String message, Throwable throwable, WritableMap userInfo) {
            if (settled) return;
            settled = true;
            // Defaults fill a missing code and message, so code is never null after a rejection,
            // which rejected() relies on.
            this.code = code != null ? code : "EUNSPECIFIED";
            this.message = message != null ? message : throwable != null ? throwable.getMessage() : "Error not specified.";
            this.userInfo = userInfo;
        }

        /**
         * A resolve leaves code null, so only a rejection answers true.
         */
        boolean rejected() {
            return settled && code != null;
        }

        @Override
        public String toString() {
            // Pending, resolved with its value, or rejected with code, message and userInfo.
            return !settled ? "pending" : code == null ? "resolved " + value : "rejected " + code + ": " + message + " " + userInfo;
        }

        // React's overloads, each through fail().
        @Override public void reject(String code, String message) { fail(code, message, null, null); }
        @Override public void reject(String code, Throwable throwable) { fail(code, null, throwable, null); }
        @Override public void reject(String code, String message, Throwable throwable) { fail(code, message, throwable, null); }
        @Override public void reject(Throwable throwable) { fail(null, null, throwable, null); }
        @Override public void reject(Throwable throwable, WritableMap userInfo) { fail(null, null, throwable, userInfo); }
        @Override public void reject(String code, WritableMap userInfo) { fail(code, null, null, userInfo); }
        @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { fail(code, null, throwable, userInfo); }
        @Override public void reject(String code, String message, WritableMap userInfo) { fail(code, message, null, userInfo); }
        @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { fail(code, message, throwable, userInfo); }
        @Override public void reject(String message) { fail(null, message, null, null); }
    }
}
