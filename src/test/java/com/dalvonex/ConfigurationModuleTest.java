/*
 * Checks the Configuration module through the shared host: its version and build answers must
 * equal the SDK's own, and each config load must resolve null and change the hash it reports.
 */
package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.meawallet.mpp.MeaPushProvisioning;

import org.junit.Test;

public class ConfigurationModuleTest extends JobTest {
    @Test
    public void answersTheSdkValuesAndHashesTheLoadedConfig() throws Exception {
        assertEquals(MeaPushProvisioning.Configuration.versionCode(), call("Configuration", "versionCode").value);
        assertEquals(MeaPushProvisioning.Configuration.versionName(), call("Configuration", "versionName").value);
        assertEquals(MeaPushProvisioning.Configuration.buildType(), call("Configuration", "buildType").value);
        assertResolvesNull(call("Configuration", "loadConfig", "{\"environment\":\"test\"}"));
        // The hash is read after each load, so the inequality below shows it follows the loaded
        // environment rather than staying fixed.
        Object hash = call("Configuration", "hash").value;
        assertNotNull(hash);
        assertResolvesNull(call("Configuration", "loadConfig", "{\"environment\":\"production\"}"));
        assertNotEquals(hash, call("Configuration", "hash").value);
        // An empty config string rejects as INVALID_INPUT instead of resolving.
        assertRejects("INVALID_INPUT", call("Configuration", "loadConfig", ""));
    }
}
