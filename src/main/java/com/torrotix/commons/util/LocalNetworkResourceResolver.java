package com.torrotix.commons.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class LocalNetworkResourceResolver {
    
    /**
     * Zero means no scan has run yet, so the first call always scans.
     */
    private static long lastLocalIpQuery = 0;
    private static String[] latestLocalIpArray = new String[0];
    
    /**
     * @return the IP addresses of the local machine. The machine IP is retrieved once every 15 minutes.
     */
    public static synchronized String[] getLocalIpArray() throws SocketException {
        String[] result = null;
        
        // the logic below avoids quite expensive system actions
        if ((System.currentTimeMillis() - lastLocalIpQuery) > 15 * Duration.MINUTE) {
            List<String> resultList = new ArrayList<String>();
            
            NetworkInterface iface = null;
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                iface = ifaces.nextElement();
                
                InetAddress iaddress = null;
                Enumeration<InetAddress> ips = iface.getInetAddresses();
                while (ips.hasMoreElements()) {
                    iaddress = ips.nextElement();
                    String ip = iaddress.getHostAddress();
                    // A colon marks an IPv6 text form, so only IPv4 addresses are kept; loopback
                    // is skipped here and matched directly in isAddressLocal.
                    if (ip != null && ip.indexOf(':') == -1 && !"127.0.0.1".equals(ip)) {
                        resultList.add(ip.trim());
                    }
                }
            }
    
            // The wildcard address is always added, so a bind-all address counts as local and a
            // fresh list is never empty.
            resultList.add("0.0.0.0");

            result = new String[resultList.size()];
            resultList.toArray(result);
            // If the interface scan throws, this point is not reached: the old list and time stamp
            // stay and the exception goes to the caller.
            lastLocalIpQuery = new Date().getTime();
            latestLocalIpArray = result;
        }
        else {
        	// Callers share this one array instance, so changing its elements changes what later
        	// calls return.
        	result = latestLocalIpArray;
        }
        
        return result;
    }
    
    public static boolean isAddressLocal(InetAddress address) {
        boolean result = false;
        
        if (address != null) {
            String ip = address.getHostAddress();
            String[] localIpArray = new String[0];
            try {
            	// On a failed scan the list stays empty, yet loopback text still matches below.
            	localIpArray = getLocalIpArray();
            }
            catch (SocketException se) {
                // fall back to an empty list of local addresses
            }
    
            if ("localhost".equals(ip) || "127.0.0.1".equals(ip)) {
                result = true;
            }
            else {
                for (String element : localIpArray) {
                    if (element.trim().equals(ip)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        
        return result;
    }
}
