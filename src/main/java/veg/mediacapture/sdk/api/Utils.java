package veg.mediacapture.sdk.api;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

import veg.mediacapture.sdk.MLog;

public class Utils {
	public static final int LOG_LEVEL = 2;
	private static final String TAG = "Utils";
	static MLog Log = new MLog(TAG, LOG_LEVEL);

	/**
	 * The first address of this device other than loopback, IPv4 or IPv6 (without its zone) as
	 * asked; an empty string when there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null)
				return "";
			for (NetworkInterface intf : Collections.list(interfaces)) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr.isLoopbackAddress())
						continue;
					String s = addr.getHostAddress();
					boolean isIPv4 = addr instanceof Inet4Address;
					if (useIPv4 && isIPv4)
						return s;
					if (!useIPv4 && !isIPv4) {
						int zone = s.indexOf('%');
						return zone < 0 ? s : s.substring(0, zone);
					}
				}
			}
		} catch (SocketException e) {
			Log.e("=getIPAddress " + e);
		}
		return "";
	}
}
