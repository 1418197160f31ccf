/*
 * Checks that MppPackage gives exactly the five named modules and no view managers, and that the
 * Mpp module's constants expose the SDK version name and code as VERSION and VERSION_CODE.
 */
package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meawallet.mpp.MeaPushProvisioning;

import org.junit.Test;

import java.util.Map;
import java.util.Set;

public class MppPackageTest extends JobTest {
    @Test
    public void givesTheFiveModulesAndNoViewManagers() {
        assertEquals(Set.of("Mpp", "GooglePay", "SamsungPay", "IssuerPay", "Configuration"), host.modules.keySet());
        assertTrue(new MppPackage().createViewManagers(host.context).isEmpty());
        Map<String, Object> constants = ((MppModule) host.modules.get("Mpp")).getConstants();
        assertEquals(MeaPushProvisioning.Configuration.versionName(), constants.get("VERSION"));
        assertEquals(MeaPushProvisioning.Configuration.versionCode(), constants.get("VERSION_CODE"));
    }
}
