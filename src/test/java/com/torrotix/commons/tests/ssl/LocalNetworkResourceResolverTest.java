/*
 * Checks the cached list of local IPv4 addresses and the test for whether an address belongs to
 * this host.
 */
package com.torrotix.commons.tests.ssl;

import com.torrotix.commons.util.LocalNetworkResourceResolver;

import java.net.InetAddress;
import java.util.Arrays;

import org.testng.Assert;
import org.testng.annotations.Test;

public class LocalNetworkResourceResolverTest {

    @Test
    public void localIpsAreIpv4WithoutLoopbackPlusWildcard() throws Exception {
        String[] ips = LocalNetworkResourceResolver.getLocalIpArray();
        Assert.assertEquals(ips[ips.length - 1], "0.0.0.0", Arrays.toString(ips));
        Assert.assertSame(LocalNetworkResourceResolver.getLocalIpArray(), ips);
        for (String ip : ips) {
            // Entries are IPv4 only and exclude loopback, yet each one counts as local.
            Assert.assertFalse(ip.contains(":") || ip.equals("127.0.0.1"), ip);
            Assert.assertTrue(LocalNetworkResourceResolver.isAddressLocal(InetAddress.getByName(ip)), ip);
        }
    }

    @Test
    public void isAddressLocal() throws Exception {
        Assert.assertTrue(LocalNetworkResourceResolver.isAddressLocal(InetAddress.getByName("127.0.0.1")));
        Assert.assertFalse(LocalNetworkResourceResolver.isAddressLocal(null));
        Assert.assertFalse(LocalNetworkResourceResolver.isAddressLocal(
                InetAddress.getByAddress(new byte[] { (byte) 192, 0, 2, 1 })));
    }
}
