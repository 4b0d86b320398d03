/*
 * Captures the device name, the Wi-Fi IP address, an ID-derived six-byte address, a screen size
 * class and the SSID into one LocalHostInfo. collect is the only caller of the private setters. It
 * needs a non-null Context, enabled Wi-Fi and available connection info, and stores its result in
 * the shared static instance before returning it. A missing precondition or a failed parse returns
 * null instead.
 */
package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

class LocalHostInfo
{	
	/**
	 * Last object built by collect; it is written only while the class-level lock is held.
	 */
	private static LocalHostInfo instance = null;
	
	//Device name
	private String deviceName = null;
	public String getDeviceName()
	{
		return deviceName;
	}
	private void setDeviceName(String name)
	{
		deviceName = name;
	}
	
	//IP Address
	public int getIpAddress()
	{
		return ipAddress;
	}
	private void setIpAddress(int ip)
	{
		ipAddress = ip;
	}
	private int ipAddress = 0;
	
	//Android ID
	private String androidId = null;
	private void setAndroidId(String id)
	{
		androidId = id;
	}
	private int screenType; // Screen size class
	//MAC Address
	private byte[] macAddress = null;
	public byte[] getMacAddress()
	{
		return macAddress;
	}
	
	private void setMacAddress(byte[] mac)
	{
		macAddress = mac;
	}
	
	private int status = 0;
	private void setStatus(int sta)
	{
		status = sta;
	}
	private void setScreenType(int type)
	{
		screenType = type;
	}

	private  String ssid = null;
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public LocalHostInfo() {
		super();
	}

	/**
	 * Holds the class lock for the whole run so two concurrent callers cannot interleave writes to
	 * the shared instance.
	 */
	public static LocalHostInfo collect(Context context)
	{
		synchronized (LocalHostInfo.class)
		{
			if(context != null)
			{
				WifiManager wifi 	  = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				
				if(wifi != null && wifi.isWifiEnabled())
				{
					WifiInfo wifiInfo = wifi.getConnectionInfo();
					
					if(wifiInfo != null)
					{
						instance = new LocalHostInfo();
						
	    				instance.setDeviceName(android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL);
	    				instance.setIpAddress(wifiInfo.getIpAddress());
	    				instance.setIpAddress(Integer.reverseBytes(instance.getIpAddress()));
	    				
	    				String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	    				instance.setAndroidId(android_id);
	    				
	    				byte[] mac = null;
	    				
	    				try
						{
							// Parses the first twelve characters of the Android ID as six
							// two-digit hex bytes; "0a1b2c3d4e5f…" gives 0x0a, 0x1b, 0x2c, 0x3d,
							// 0x4e, 0x5f. A null ID, one shorter than twelve characters, or one
							// with non-hex characters throws, and the catch returns null.
							mac = new byte[] {
																(byte) (Integer.parseInt(android_id.substring(0, 2), 16)),
																(byte) (Integer.parseInt(android_id.substring(2, 4), 16)),
																(byte) (Integer.parseInt(android_id.substring(4, 6), 16)),
																(byte) (Integer.parseInt(android_id.substring(6, 8), 16)),
																(byte) (Integer.parseInt(android_id.substring(8, 10), 16)),
																(byte) (Integer.parseInt(android_id.substring(10, 12), 16)), };
						}
	    				catch(Throwable t)
	    				{
							Log.e("LocalHostInfo", "Failed to get local mac address bytes.", t);
							t.printStackTrace();
							return null;
	    				}
	    				
	    				instance.setMacAddress(mac);	     
	    				instance.setStatus(0);
	    				// The size-class bits of screenLayout pick the value: extra-large gives
	    				// 8195, large gives 8194, and any other class (small, normal or undefined)
	    				// gives 8193.
	    				if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {  
	    					instance.setScreenType(8195);
	    				}else if((context.getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
							instance.setScreenType(8194);
						}else{
	    					instance.setScreenType(8193);
	    				}
	    				
	    				instance.setSsid(wifiInfo.getSSID());

					}
			    	else
			    	{
			        	Log.d("LocalHostInfo", "LocalHostInfo: WIFI Not Connected!");
			        	return null;
			    	}
				}
				else
				{
					Log.d("LocalHostInfo", "LocalHostInfo: WIFI Not Enabled!");
					return null;
				}
			}
			else
			{
				Log.d("LocalHostInfo", "Context is null!");
				return null;
			}
			
			return instance;
		}
	}
}
