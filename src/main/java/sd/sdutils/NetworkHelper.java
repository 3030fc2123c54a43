/*
 * Decides whether the device is on a particular Wi-Fi network by comparing the SSID's start
 * against prefixes from string resources. The SSID is found by matching the current connection's
 * network id against the configured networks. It also holds two fixed service URLs.
 */
package sd.sdutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class NetworkHelper
{

    public static final String DEFAULT_URL = "https://mobileservice.timerec.example:8181/SDTimeRecWebService/AvantimWSService";
	public static final String DEVELOPER_MODE_URL = "http://192.168.0.2:1226/SDTimeRecWebService/AvantimWSService";
	
	public static boolean isSalesForceNetwork(Context theContext)
	{
		if (theContext != null)
		{
			final WifiManager wifiMgr = (WifiManager) theContext.getSystemService(Context.WIFI_SERVICE);
			
			if (wifiMgr != null)
			{
				final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				
				if (wifiInfo != null)
				{
					final String wifiName = getSSID(wifiMgr, wifiInfo);
					
					if (wifiName != null)
					{
					    // the SSID has to start with one of the configured prefixes
					    final int wifiNamePrefixIndex = wifiName.indexOf(theContext.getString(R.string.salesforce_network_prefix_ssid));
						// The second resource is tried as another accepted prefix; an index of 0
						// means the SSID begins with it.
						final int wifiNameWithQuotPrefixIndex = wifiName.indexOf(theContext.getString(R.string.salesforce_network_prefix_ssid_with_quot));
						
						if (wifiNamePrefixIndex == 0 || wifiNameWithQuotPrefixIndex == 0)
						{
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null when the configured list is null or no entry has the connection's network id;
	 * otherwise it returns the SSID exactly as stored in the configuration.
	 */
	private static String getSSID(WifiManager theWifiManager,WifiInfo theWifiInfo)
	{
		final List<WifiConfiguration> wifiConfigurations = theWifiManager.getConfiguredNetworks();
		
		for (int index = 0; wifiConfigurations != null && index < wifiConfigurations.size(); index++)
		{
		    final WifiConfiguration tmpConfiguration = wifiConfigurations.get(index);
			
			if (tmpConfiguration.networkId == theWifiInfo.getNetworkId())
			{
				return tmpConfiguration.SSID;
			}
		}
		
		return null;
	}
}
