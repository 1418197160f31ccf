package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meawallet.mpp.MeaPushProvisioning;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MppPackageTest {
    @Test
    public void givesTheFiveModulesAndNoViewManagers() {
        try (ReactHost host = new ReactHost()) {
            assertEquals(Set.of("Mpp", "GooglePay", "SamsungPay", "IssuerPay", "Configuration"), host.modules.keySet());
            assertTrue(new MppPackage().createViewManagers(host.context).isEmpty());
            Map<String, Object> constants = ((MppModule) host.modules.get("Mpp")).getConstants();
            assertEquals(MeaPushProvisioning.Configuration.versionName(), constants.get("VERSION"));
            assertEquals(MeaPushProvisioning.Configuration.versionCode(), constants.get("VERSION_CODE"));
        }
    }
}
