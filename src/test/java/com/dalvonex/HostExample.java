package com.dalvonex;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * The example host: runs the calls of the file named by -Dcalls, one JSON array a line
 * ([module, method, arguments...]), in order through ReactHost, and prints each call with how its
 * promise settled, then the events emitted to JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void runCalls() throws Exception {
        try (ReactHost host = new ReactHost()) {
            // Path from -Dcalls, else the calls file in the test resources.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/resources/calls.jsonl")))) {
                // Blank lines are skipped, so they may separate calls in the file.
                if (line.isBlank()) continue;
                JSONArray call = new JSONArray(line);
                // Items 0 and 1 are module and method; only the rest are arguments, converted as
                // the bridge would.
                Object[] args = new Object[call.length() - 2];
                for (int i = 0; i < args.length; i++) {
                    args[i] = fromJson(call.get(i + 2));
                }
                ReactHost.Settled promise = host.call(call.getString(0), call.getString(1), args);
                // A null Settled means the method takes no promise.
                System.out.println(line + "\n  -> " + (promise != null ? promise : "called, with no promise"));
            }
            System.out.println("events: " + host.events);
        }
    }

    /** JavaScript's values as the bridge hands them on: maps, arrays, strings, doubles, booleans. */
    private static Object fromJson(Object value) throws Exception {
        // JSON null becomes Java null, not the JSONObject.NULL marker.
        if (value == JSONObject.NULL) return null;
        // JavaScript has one number type, so every number is a double; ReactHost.call rounds it
        // back for int parameters.
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Object[] items = new Object[array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = fromJson(array.get(i));
            }
            return JavaOnlyArray.of(items);
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // JavaOnlyMap.of takes keys and values alternately: {"a":1} becomes ["a", 1.0].
            Object[] keysAndValues = new Object[object.length() * 2];
            int i = 0;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); i += 2) {
                keysAndValues[i] = keys.next();
                keysAndValues[i + 1] = fromJson(object.get((String) keysAndValues[i]));
            }
            return JavaOnlyMap.of(keysAndValues);
        }
        return value;
    }
}
