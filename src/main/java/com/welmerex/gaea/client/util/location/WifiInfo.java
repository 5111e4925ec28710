package com.welmerex.gaea.client.util.location;

/**
 * Carries a single MAC address string for one Wi-Fi record.
 */
public class WifiInfo {
    public String mac;     // mac address
}
