/*
 * Walks each network interface and its addresses in enumeration order and returns the first IPv4
 * address that is not loopback, as dotted text; with no such address, or on a SocketException, it
 * returns null.
 */
package com.leo.api.control.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 本机地址
 */
public class IpAndMac {

	/** 本机第一个非回环的 IPv4 地址，没有时为 null */
	public static String getLocalIpv4AddressString() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
