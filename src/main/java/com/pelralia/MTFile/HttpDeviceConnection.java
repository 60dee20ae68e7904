/*
 * Adapts a device reached over HTTP to the HostController operations, sending each supported
 * command as a GET or POST to mt_Host.baseUrl plus "/api/cmd?<Command>" through
 * HttpUtil.requestString. Replies are written into the shared mt_Host settings object, so later
 * calls and the base class see the latest name, MAC, status and firmware version. A null reply
 * always counts as failure, and setters and device actions succeed only when the reply equals "1",
 * ignoring case. Unsupported operations send nothing and return false, do nothing, or return a
 * fixed value. Each call is logged through AppUtils.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.HttpUtil;
import org.apache.http.HttpRequestInterceptor;

public final class HttpDeviceConnection extends HostController
{
	/**
	 * Hands settings, interceptor and timeout straight to HostController; this class adds no state
	 * of its own.
	 */
	public HttpDeviceConnection(HostSettings h, HttpRequestInterceptor interceptor, int timeout)
	{
		super(h, interceptor, timeout);
	}

	@Override
	public final boolean CheckAuthorization(int timeout)
	{
		boolean bRslt = false;
		// Status is reset first, so any failed or malformed reply leaves 0; because 0 is also a
		// valid device status, only the returned flag tells success apart.
		mt_Host.status = 0;
		
		String sApi = mt_Host.baseUrl + "/api/cmd?CheckAuth";			
		// The stored password is sent as the POST body, and the caller's timeout goes through
		// WithTimeout rather than being used directly.
		String sResponse = HttpUtil.requestString(sApi, "POST", mt_Host.password, WithTimeout(timeout), hdlrHttpInterceptor);
		
		// the device answers with a single digit status code 0..3
		if (sResponse != null && sResponse.length() == 1)
		{
			// For example, reply "2" sets status 2 and returns true, reply "4" parses but matches
			// no branch, leaving status 0 and false, and reply "12" fails the length check.
			try 
			{
				// A single non-digit reply such as "x" throws here and is caught, so the method
				// returns false with status 0.
				int iStatus = Integer.parseInt(sResponse);
				if      (iStatus == 0) { mt_Host.status = iStatus; bRslt = true; }
				else if (iStatus == 1) { mt_Host.status = iStatus; bRslt = true; }
				else if (iStatus == 2) { mt_Host.status = iStatus; bRslt = true; }
				else if (iStatus == 3) { mt_Host.status = iStatus; bRslt = true; }
			} 
			catch (NumberFormatException e) { e.printStackTrace(); }
		}
		
		AppUtils.logSection("CheckAuthorization", String.valueOf(mt_Host.status));						
		return bRslt; 
	}
	
	@Override
	public final void  GetApList()
	{
		// not supported
		ApScanStop();
	}
	
	@Override
	public final boolean GetBatteryStatus(int timeout)
	{
		// not supported
		return false;
	}
	
	@Override
	public final boolean GetDeviceInfo(HttpRequestInterceptor hdlrHttpInterceptor)
	{
		// The base result is replaced at the assignment below, so the returned value depends only
		// on the two requests made here.
		boolean bRslt = super.GetDeviceInfo(hdlrHttpInterceptor);
		
		String sApi = mt_Host.baseUrl + "/api/cmd?GetDeviceName";
		String sName = HttpUtil.requestString(sApi, "GET", null, iTimeout, hdlr_HttpInterceptor);
		if (sName != null) { mt_Host.deviceName = sName; }
		
		// The firmware version comes from a separate page via requestBody rather than the command
		// endpoint, and no interceptor is passed.
		String sFwVer = HttpUtil.requestBody(mt_Host.baseUrl + "/fwver.htm", iTimeout, null);
		if (sFwVer != null) { mt_Host.firmwareVersion = sFwVer; }
		
		// True only when both reads succeed; if the name arrives but the firmware page fails,
		// deviceName is still updated while false is returned.
		bRslt = (sName != null && sFwVer != null);
		
		// Builds a multi-line summary of mt_Host fields, including ones this method does not set,
		// for the log.
		String sError = "";
		sError += "DeviceName.: " + mt_Host.deviceName + "\n";
		sError += "* FirmwareVer: " + mt_Host.firmwareVersion + "\n";
		sError += "* ApClient...: " + mt_Host.enabled + "\n"; 
		sError += "* ApSSID.....: " + mt_Host.wifiSsid + "\n";
		sError += "* PowerSaving: " + mt_Host.powerSaving + "\n";
		sError += "* Result.....: " + String.valueOf(bRslt);
		AppUtils.logError("GetDeviceInfo", sError);
		
		return bRslt;
	}
	
	@Override
	public final boolean GetDeviceName(int iTimeout)
	{
		boolean bRslt = false;
		String sApi = mt_Host.baseUrl + "/api/cmd?GetDeviceName";
		String sName = HttpUtil.requestString(sApi, "GET", null, WithTimeout(iTimeout), hdlrHttpInterceptor);
		// A failed read clears the name to "" so an older value is not left in mt_Host.
		if (sName != null) { mt_Host.deviceName = sName; bRslt = true; }
		else               { mt_Host.deviceName = ""; }
		
		AppUtils.logSection("GetDeviceName", sName);						
		return bRslt;
	}
	
	@Override
	public final boolean GetMAC(int iTimeout)
	{
		boolean bRslt = false;
		String sApi = mt_Host.baseUrl + "/api/cmd?GetMAC";
		String sMAC = HttpUtil.requestString(sApi, "GET", null, WithTimeout(iTimeout), hdlrHttpInterceptor);
		// As with the name, failure empties macAddress rather than keeping a stale value.
		if (sMAC != null) { mt_Host.macAddress = sMAC; bRslt = true; }
		else              { mt_Host.macAddress = ""; }
		
		AppUtils.logSection("GetMAC", sMAC);						
		return bRslt;
	}
	
	/**
	 * Makes no request and ignores the timeout; the same constant is returned on every call.
	 */
	@Override
	public final long 	GetFreeSpace(int timeout)
	{
		// assume 10GB available free space
		return 10000000000L;
	}
	
	@Override
	public final String GetUID(int iTimeout)
	{
		String sApi = mt_Host.baseUrl + "/api/cmd?GetUID";
		String sUID = HttpUtil.requestString(sApi, "GET", null, WithTimeout(iTimeout), hdlrHttpInterceptor);
		// A null reply becomes "" so callers always get a non-null string, while the log receives
		// the raw, possibly null, value.
		String sResult = sUID != null ? sUID : "";
		
		AppUtils.logSection("GetUID", sUID);						
		return sResult;
	}
	
	@Override
	public final boolean HasInternetConnection()
	{
		// not supported
		return false;
	}
	
	@Override
	public final boolean IsApClientEnable()
	{
		// not supported
		return false;
	}
	
	@Override
	public final boolean Reboot()
	{
		boolean bRslt = false;
		String sApi = mt_Host.baseUrl + "/api/cmd?Reboot";							
		String sResponse = HttpUtil.requestString(sApi, "GET", null, iTimeout, hdlr_HttpInterceptor);
		// Only a reply of "1" counts as success; "0", an empty body or any other text gives false.
		if (sResponse != null) { bRslt = sResponse.equalsIgnoreCase("1"); }
		
		AppUtils.logSection("Reboot", "Result: " + String.valueOf(bRslt));
		return bRslt;
	}
	
	@Override
	public final boolean RemoveApClient(String sSsid)
	{
		AppUtils.logSection("RemoveApClient", sSsid);
		// Adds logging only; the removal itself is the base class behaviour.
		return super.RemoveApClient(sSsid);
	}
	
	@Override
	public final void GetWiFiInfo()
	{
		// not supported
	}
	
	@Override
	public final boolean ResetToDefault()
	{
		boolean bRslt = false;
		String sApi = mt_Host.baseUrl  + "/api/cmd?ResetToDefault";		
		String sResponse = HttpUtil.requestString(sApi, "GET", null, iTimeout, hdlr_HttpInterceptor);
		if (sResponse != null) { bRslt = sResponse.equalsIgnoreCase("1"); }
		
		AppUtils.logSection("ResetToDefault", "Result: " + String.valueOf(bRslt));
		return bRslt;
	}
	
	@Override
	public final boolean SetAdminPassword(String sPassword)
	{
		boolean bRslt = false;
		AppUtils.logBanner("SetAdminPassword", "***");
		
		// Trimming before the length check means a whitespace-only password sends nothing and
		// returns false, and the trimmed value is what gets posted; a null argument throws here.
		sPassword = sPassword.trim();
		if (sPassword.length() > 0)
		{
			String sApi = mt_Host.baseUrl  + "/api/cmd?SetAdminPassword";					
			String sResponse = HttpUtil.requestString(sApi, "POST", sPassword, iTimeout, hdlr_HttpInterceptor);
			if (sResponse != null) { bRslt = sResponse.equalsIgnoreCase("1"); }
		}
		
		AppUtils.logError("SetAdminPassword", "Result: " + String.valueOf(bRslt));
		return bRslt;
	}
	
	@Override
	public final boolean SetApClient(String sSsid, String sPassword, String sSecurity, int iChannel, boolean bEnable)
	{
		// not supported
		return false;
	}
	
	@Override
	public final boolean SetDeviceName(String sName)
	{
		boolean bRslt = false;
		AppUtils.logBanner("SetDeviceName", sName);
		
		// Only the check uses the trimmed name; the name is posted as given, so " cam " is sent
		// with its spaces.
		if (sName.trim().length() > 0)
		{
			String sApi = mt_Host.baseUrl  + "/api/cmd?SetDeviceName";							
			String sResponse = HttpUtil.requestString(sApi, "POST", sName, iTimeout, hdlr_HttpInterceptor);
			if (sResponse != null) { bRslt = sResponse.equalsIgnoreCase("1"); }
		}
		
		AppUtils.logError("SetDeviceName", "Result: " + String.valueOf(bRslt));
		return bRslt;
	}
	
	@Override
	public final boolean SetDeviceParams(String sName, String sPassword, boolean bPasswordRequired)
	{
		// not supported
		return false;
	}
	
	@Override
	public final boolean SetGuestPassword(String sPassword)
	{
		boolean bRslt = false;
		AppUtils.logBanner("SetGuestPassword", "***");
		
		// Same trim-then-post rule as the admin password.
		sPassword = sPassword.trim();
		if (sPassword.length() > 0)
		{
			String sApi = mt_Host.baseUrl  + "/api/cmd?SetGuestPassword";					
			String sResponse = HttpUtil.requestString(sApi, "POST", sPassword, iTimeout, hdlr_HttpInterceptor);
			if (sResponse != null) { bRslt = sResponse.equalsIgnoreCase("1"); }
		}
		
		AppUtils.logError("SetGuestPassword", "Result: " + String.valueOf(bRslt));
		return bRslt;
	}
	
	@Override
	public final boolean SetPowerSaving(int iAutosleepMinutes)
	{
		// No request is sent, so the logged and returned result is always false.
		boolean bRslt = false;
		AppUtils.logBanner("SetPowerSaving", String.valueOf(iAutosleepMinutes));
		// not supported
		AppUtils.logError("SetPowerSaving", "Result: " + String.valueOf(bRslt));		
		return bRslt;
	}
	
	@Override
	public final boolean SetTime(String sTime)
	{
		boolean bRslt = false;
		AppUtils.logBanner("SetTime", sTime);

		// Blank or whitespace-only times are rejected without a request, and the trimmed string is
		// posted.
		sTime = sTime.trim();
		if (sTime.length() > 0)
		{
			String sApi = mt_Host.baseUrl  + "/api/cmd?SetTime";								
			String sResponse = HttpUtil.requestString(sApi, "POST", sTime, iTimeout, hdlr_HttpInterceptor);
			if (sResponse != null) { bRslt = sResponse.equalsIgnoreCase("1"); }
		}
		
		AppUtils.logError("SetTime", "Result: " + String.valueOf(bRslt));
		return bRslt;
	}
	
	@Override
	public final boolean SetWiFiSecurity(String sPassword, boolean bEnable)
	{
		// Nothing is sent to the device; the method only logs and returns false.
		boolean bRslt = false;
		
		AppUtils.logBanner("SetWiFiSecurity", sPassword + " [" + (bEnable ? "enable" : "disable") + "]"); 
		// not supported
		
		AppUtils.logError("SetWiFiSecurity", "Result: " + String.valueOf(bRslt));
		return bRslt;						
	}
	
	@Override
	public final boolean Shutdown()
	{
		boolean bRslt = false;
		// Uses the same reply convention as Reboot, where only "1" means the device accepted the
		// command.
		String sApi = mt_Host.baseUrl  + "/api/cmd?Shutdown";							
		String sResponse = HttpUtil.requestString(sApi, "GET", null, iTimeout, hdlr_HttpInterceptor);
		if (sResponse != null) { bRslt = sResponse.equalsIgnoreCase("1"); }
		
		AppUtils.logSection("Shutdown", "Result: " + String.valueOf(bRslt));		
		return bRslt;
	}
}
