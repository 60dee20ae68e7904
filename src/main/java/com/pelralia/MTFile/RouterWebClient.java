/*
 * Drives a device's web admin pages over HTTP for the host held in mt_Host. Getters fetch small
 * status pages, or scrape markers out of HTML and script text, and copy what they find into
 * mt_Host fields (status, deviceName, wifiSsid, enabled, powerSaving, macAddress,
 * wifiPasswordRequired) or into the inherited bLowBattery, aApList and iApIndex. Setters post
 * URL-encoded form bodies and count any non-null response as success. GetApList marks iApIndex by
 * comparing each scanned SSID with mt_Host.wifiSsid, which GetDeviceInfo fills, so GetDeviceInfo
 * must run first for that index to mean anything. SetDeviceParams chains SetDeviceName and
 * SetWiFiSecurity, then calls Reboot.
 */
package com.pelralia.MTFile;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.HttpUtil;
import org.apache.http.HttpRequestInterceptor;
import org.json.JSONException;
import org.json.JSONObject;

public final class RouterWebClient extends HostController {
/**
 * Each path is appended to mt_Host.baseUrl, and the getters read these pages' response bodies
 * directly as values.
 */
final static String PAGE_ACCOUNT1 = "/getacct1.asp";
final static String PAGE_ACCOUNT2 = "/getacct2.asp";
final static String PAGE_BATTERY = "/cgi-bin/getbattery.htm";
final static String PAGE_MAC = "/cgi-bin/getmac.htm";
final static String PAGE_UID = "/cgi-bin/getuid.htm";
final static String PAGE_DEV_AVAILABLE_PORT1 = "/dev_available.asp?port=1";
final static String PAGE_DEV_AVAILABLE1 = "/dev_available1.asp";
final static String PAGE_CHECK_NET = "/check_net.asp";
final static String PAGE_AP_CLIENT_ENABLED = "/check_apclienable.asp";  // "1" when enabled
final static String PAGE_DEVICE_NAME = "/devname.asp";

/**
 * Each form's trailing comment lists the body fields it expects; the setters below build those
 * bodies by string concatenation.
 */
final static String FORM_POWER_SAVING = "/goform/PowerSaving";
final static String FORM_REBOOT = "/goform/Reboot";
final static String FORM_FACTORY_DEFAULT = "/goform/LoadFactoryDefault";
final static String FORM_SHUTDOWN = "/goform/Shutdown";
final static String FORM_DEVICE_NAME = "/goform/setDeviceName";  // POST, device_name=[name]
final static String FORM_PASSWORD = "/goform/setAdmPasswd";  // POST, guest_password=[str]&guest_password_confirm=[str]&isadmin=[0 or 1]&whichguest=Account1
final static String FORM_CONNECT_AP = "/goform/ConnectToAP";  // POST, ap_ssid=&ap_channel=&ap_security=&ap_password=
final static String FORM_DISABLE_BRIDGE_MODE = "/goform/DisableBridgeMode";  // GET
final static String FORM_WIFI_SECURITY = "/goform/WiFiSecurity";  // POST, channel=[int]&security=[secu]&password_text=[str]&password=[str]
final static String FORM_SET_TIME = "/goform/SetTime";  // POST, time_zone=[str]&date_y=[int]&date_m=[int]&date_d=[int]&time_h=[int]&time_m=[int]&time_s=[int]&reduced=yes

public RouterWebClient(HostSettings host, HttpRequestInterceptor interceptor, int timeout) {
 	super(host, interceptor, timeout);
}

@Override
public final boolean CheckAuthorization(int timeout) {
	// This local iTimeout hides the inherited field of the same name, so the three probes below
	// use the timeout derived from the argument.
	int iTimeout = WithTimeout(timeout);
	
	boolean result = false;
	// Status is reset so each later probe runs only while nothing has matched: 2 when the account1
	// body equals the password ignoring case, 3 for account2, 1 when only the base page returns a
	// non-empty body. For example, account1 returning "abc" with password "ABC" gives status 2 and
	// skips the other two probes. The result is true if either account page answered at all, even
	// with a mismatch; the base page probe never changes the result.
	mt_Host.status = 0;
	String page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_ACCOUNT1, iTimeout, null);
	if (page != null) {
		result = true;
		if (page.equalsIgnoreCase(mt_Host.password)) {
			mt_Host.status = 2;
		}
	}
	if (mt_Host.status == 0) {
		page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_ACCOUNT2, iTimeout, null);
		if (page != null) {
			result = true;
			if (page.equalsIgnoreCase(mt_Host.password)) {
				mt_Host.status = 3;
			}
		}
	}
	if (mt_Host.status == 0) {
		page = HttpUtil.requestString(mt_Host.baseUrl, "GET", null, iTimeout, hdlrHttpInterceptor);
		if (page != null && page.length() > 0) mt_Host.status = 1;
	}
	AppUtils.logSection("CheckAuthorization", String.valueOf(mt_Host.status));
	return result;
}

@Override
public final void GetApList() {
	// When scanning has been switched off, the scan is stopped without sending any request.
	if (!bApScanning) {
		ApScanStop();
		return;
	}
	String page = HttpUtil.requestString(mt_Host.baseUrl + "/bridge_mode_enabled.asp", "GET", null, iTimeout, hdlr_HttpInterceptor);
	// each access point is listed as code_for_radio("ssid", "channel", "security", "signal" ...
	String T0 = "code_for_radio(\"", T1 = "\"";
	String T0_leading = "<span id=\"ap_list\"><table class=\"table1\">";
	// A marker found at index 0 is treated the same as a missing one, since every check here
	// requires a position above zero.
	int corner = (page != null) ? page.indexOf(T0_leading) : -1;
	if (corner > 0) {
		int pos = corner + T0_leading.length();
		String ssid = null;
		// Each pass consumes one code_for_radio(" entry, and the loop ends when no further entry
		// follows pos.
		while (pos > 0) {											
			corner = page.indexOf(T0, pos);
			if (corner < 0) break;
			pos = corner + T0.length();
			corner = page.indexOf(T1, pos);
			if (corner > 0) {
				ssid = page.substring(pos, corner);
				if (ssid != null) {
					ssid = ssid.trim();
					if (ssid.length() > 0) {
						JSONObject ap = new JSONObject();
						try {
							// Numeric entities are decoded before URL-decoding; a malformed %
							// escape throws IllegalArgumentException, which is caught below and
							// drops only this entry.
							ssid = URLDecoder.decode(AppUtils.decodeNumericEntities(ssid), "UTF-8");
							ap.put("ssid", ssid);
							String strCh = "channel", strSc = "security", strSs = "signal";
							String T2 = ", \"", T3 = "\"", T4[] = {strCh, strSc, strSs};
							String v[] = new String[T4.length];
							// Starting after the SSID's closing quote, each pass takes the next
							// quoted argument. For code_for_radio("Home", "6", "WPA2PSK", "-40" it
							// yields channel 6 and signal -40 as ints, with security kept as the
							// string WPA2PSK. A non-numeric channel or signal is printed and left
							// out of the object.
							for (int i = 0, n = T4.length; i < n; i++) {
								pos = corner + 1;
								corner = page.indexOf(T2, pos);
								if (corner > 0) {
									pos = corner + T2.length();
									corner = page.indexOf(T3, pos);
									if (corner > 0) {
										v[i] = page.substring(pos, corner);
										if (v[i] != null) {
											v[i] = v[i].trim();
											if (i == 1) {
												ap.put(T4[i], v[i]); // strSc
											} else {
												try {
													ap.put(T4[i], Integer.valueOf(v[i]).intValue()); // strCh, strSs
												} catch (NumberFormatException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							}
							// This records the list position the entry is about to take. If the
							// same SSID appears twice, the last match wins.
							if (ssid.compareTo(mt_Host.wifiSsid) == 0) iApIndex = aApList.size();
							aApList.add(ap);

							// getInt throws JSONException when channel or signal was left out;
							// that exception is caught below, but the entry has already been added
							// to aApList.
							AppUtils.logMessage("SSID.......: " + ap.getString("ssid") +
									"\n* Channel....: " + String.valueOf(ap.getInt(strCh)) +
									"\n* Security...: " + ap.getString(strSc) +
									"\n* Signal.....: " + String.valueOf(ap.getInt(strSs)));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (UnsupportedOperationException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	// Reached whether or not any entries were parsed, so the scan always ends here.
	ApScanStop();
}

@Override
public final boolean GetBatteryStatus(int timeout) {
	int iTimeout = WithTimeout(timeout);
	boolean result = true;
	String page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_BATTERY, iTimeout, null);
	if (page != null) {
		if (page.equalsIgnoreCase("1")) {
			// A body of "1" sets the low-battery flag, and any other non-null body clears it; only
			// a missing response returns false.
			if (!bLowBattery) bLowBattery = true;
		} else {
			if (bLowBattery) bLowBattery = false;
		}
	} else {
		result = false;
	}
	AppUtils.logSection("GetBatteryStatus", page);
	return result;
}

@Override
public final boolean GetDeviceInfo(HttpRequestInterceptor interceptor) {
	boolean bResult = true;
	// The inherited lookup runs first, and its result becomes the fallback whenever the page is
	// missing or the scraping below throws.
	boolean bSuperResult = super.GetDeviceInfo(interceptor);
	String page = HttpUtil.requestString(mt_Host.baseUrl, "GET", null, iTimeout, hdlr_HttpInterceptor);
	AppUtils.logBanner("GetDeviceInfo", page);

	if (page != null) {
		try {
			// The device name is the text between the first long-button-right span after
			// id="device_name" and the next </span>, trimmed.
			String T0 = "id=\"device_name\"", T1 = "<span class=\"long-button-right\">", T2 = "</span>";
			int corner = page.indexOf(T0);
			if (corner > 0) {
				corner = page.indexOf(T1, corner + T0.length());
				if (corner > 0) {
					corner += T1.length();
					int pos = page.indexOf(T2, corner);
					if (pos > 0) {
						String deviceName = page.substring(corner, pos);
						mt_Host.deviceName = (deviceName != null) ? deviceName.trim() : "";
					}
				}
			}
			
			// bridge mode: either "[ssid]" or _("disabled")
			T0 = "document.getElementById(\"bridge_mode_value\")"; T1 = "e.innerHTML = \"["; T2 = "]\";";
			String T3 = "e.innerHTML = _(\"", T4 = "\");";
			// After the bridge_mode_value element, a bracketed value such as e.innerHTML =
			// "[Cafe%20Net]"; sets wifiSsid to "Cafe Net" and marks bridge mode enabled. Without
			// brackets, the _("...") text enables it unless the text is exactly "disabled", which
			// also clears wifiSsid. If the closing markers are missing, nothing changes.
			corner = page.indexOf(T0);
			if (corner > 0) {
				int start = corner + T0.length();
				corner = page.indexOf(T1, start);
				if (corner > 0) {
					corner += T1.length();
					int pos = page.indexOf(T2, corner);
					if (pos > 0) {
						String apSSID = page.substring(corner, pos);
						mt_Host.wifiSsid = (apSSID != null) ? URLDecoder.decode(AppUtils.decodeNumericEntities(apSSID.trim()), "UTF-8") : "";
						mt_Host.enabled = true;
					}
				} else {
					corner = page.indexOf(T3, start);
					if (corner > 0) {
						corner += T3.length();
						int pos = page.indexOf(T4, corner);
						if (pos > 0) {
							String status = page.substring(corner, pos);
							mt_Host.enabled = status != null && status.trim().compareTo("disabled") != 0;
							if (!mt_Host.enabled) mt_Host.wifiSsid = "";
						}
					}
				}
			}
		
			// power saving time
			T0 = "var power_saving_time = \""; T1 = "\";";
			// The page gives minutes and mt_Host.powerSaving holds seconds, so "5" becomes 300;
			// SetPowerSaving reverses this by dividing by 60.
			corner = page.indexOf(T0);
			if (corner > 0) {
				corner += T0.length();
				int pos = page.indexOf(T1, corner);
				if (pos > 0) {
					int seconds = Integer.parseInt(page.substring(corner, pos).trim()) * 60;
					mt_Host.powerSaving = seconds;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// Fields already assigned before the exception keep their new values; only the
			// returned result falls back to the inherited one.
			e.printStackTrace();
			bResult = bSuperResult;
		} catch (NullPointerException e) {
			e.printStackTrace();
			bResult = bSuperResult;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			bResult = bSuperResult;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			bResult = bSuperResult;
		}
	} else {
		bResult = bSuperResult;
	}
	AppUtils.logError("GetDeviceInfo", "DeviceName.: " + mt_Host.deviceName +
		"\n* ApClient...: " + String.valueOf(mt_Host.enabled) +
		"\n* ApSSID.....: " + mt_Host.wifiSsid +
		"\n* PowerSaving: " + String.valueOf(mt_Host.powerSaving) +
		"\n* Result.....: " + String.valueOf(bResult)); 
	return bResult;
}

@Override
public final boolean GetDeviceName(int timeout) {
	int iTimeout = WithTimeout(timeout);
	boolean result = false;
	// The body is stored verbatim without trimming, and an empty name marks a missing response.
	String page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_DEVICE_NAME, iTimeout, null);
	if (page != null) {
		result = true;
		mt_Host.deviceName = page;
	} else {
		mt_Host.deviceName = "";
	}
	AppUtils.logSection("GetDeviceName", page);
	return result;
}

@Override
public final long GetFreeSpace(int timeout) {
	int iTimeout = WithTimeout(timeout);
	long freeChunk = 0L;
	// The port=1 page is tried only when the first page returns null or an empty body.
	String page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_DEV_AVAILABLE1, iTimeout, null);
	if (page == null || page.length() == 0) {
		page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_DEV_AVAILABLE_PORT1, iTimeout, null);
	}
	if (page != null && page.length() > 0)
		try
		{
			// For example, "512" becomes 536870912 bytes. A body with surrounding whitespace or
			// any non-digit text fails to parse and leaves the result at 0.
			freeChunk = Long.parseLong(page) * 1048576L; // megabytes to bytes
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	AppUtils.logSection("GetFreeSpace", "Result: " + String.valueOf(freeChunk));
	return freeChunk;
}

@Override
public final boolean GetMAC(int timeout) {
	int iTimeout = WithTimeout(timeout);
	boolean result = false;
	String page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_MAC, iTimeout, null);
	if (page != null) {
		result = true;
		// The MAC is kept exactly as returned, and is empty when the request yields nothing.
		mt_Host.macAddress = page;
	} else {
		mt_Host.macAddress = "";
	}
	AppUtils.logSection("GetMAC", page);
	return result;
}

@Override
public final String GetUID(int timeout) {
	int iTimeout = WithTimeout(timeout);
	String page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_UID, iTimeout, null);
	// An empty string is returned instead of null when there is no response.
	String uid = (page != null) ? page : "";
	AppUtils.logSection("GetUID", page);
	return uid;
}

@Override
public final void GetWiFiInfo() {
	String page = HttpUtil.requestString(mt_Host.baseUrl + "/security.asp", "GET", null, iTimeout, hdlr_HttpInterceptor);
	AppUtils.logBanner("GetWiFiInfo", page);
	/*
	<span id="security_mode" class="table-title">
	</span>
	<script type="text/javascript">
	
		function get_auth_mode()
		{
			var mode = "Disable";
			var encrp = "";
			return mode;
		}

	*/
	String T0 = "get_auth_mode()", T1 = "var mode = \"", T2 = "\";";
	// Any mode other than exactly "Disable" marks a Wi-Fi password as required. If the markers are
	// absent, the previous value of wifiPasswordRequired is left unchanged.
	int corner = (page != null) ? page.indexOf(T0) : -1;
	if (corner > 0) {
		corner = page.indexOf(T1, corner + T0.length());
		if (corner > 0) {
			corner += T1.length();
			int pos = page.indexOf(T2, corner);
			if (pos > 0) {
				String mode = page.substring(corner, pos);
				mt_Host.wifiPasswordRequired = mode != null && mode.trim().compareTo("Disable") != 0;
			}
		}
	}
	AppUtils.logError("GetWiFiInfo", "WiFiSecurity: " + String.valueOf(mt_Host.wifiPasswordRequired));
}

@Override
public final boolean HasInternetConnection() {
 	String page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_CHECK_NET, iTimeout, hdlr_HttpInterceptor); 
 	// Only a body exactly equal to "1" counts, so "1" followed by a newline is treated as no
 	// connection.
 	return (page != null && page.compareTo("1") == 0);
}

@Override
public final boolean IsApClientEnable() {
 	String page = HttpUtil.requestBody(mt_Host.baseUrl + PAGE_AP_CLIENT_ENABLED, iTimeout, hdlr_HttpInterceptor); 
 	// The same exact "1" comparison as the connectivity check, with no trimming.
 	return (page != null && page.compareTo("1") == 0);
}

@Override
public final boolean Reboot() {
	boolean result = false;
	// The response content is not examined; any non-null body counts as a successful reboot.
	String page = HttpUtil.requestBody(mt_Host.baseUrl + FORM_REBOOT, iTimeout, hdlr_HttpInterceptor);
	if (page != null) result = true;
	AppUtils.logSection("Reboot", "Result: " + String.valueOf(result));
	return result;
}

@Override
public final boolean RemoveApClient(String ssid) {
	AppUtils.logSection("RemoveApClient", ssid);
	// Only adds a log line before delegating to the inherited removal.
	return super.RemoveApClient(ssid);
}

@Override
public final boolean ResetToDefault() {
	boolean result = false;
	String page = HttpUtil.requestBody(mt_Host.baseUrl + FORM_FACTORY_DEFAULT, iTimeout, hdlr_HttpInterceptor);
	if (page != null) result = true;
	AppUtils.logSection("ResetToDefault", "Result: " + String.valueOf(result));
	return result;
}

@Override
public final boolean SetAdminPassword(String passwordKey) {
	AppUtils.logBanner("SetAdminPassword", "<hidden>");
 	// A key that is empty after trimming sends nothing and returns false. The key is encoded once
 	// and sent as both the password and its confirmation, with isadmin=1.
 	passwordKey = passwordKey.trim();
 	String page = null;
 	if (passwordKey.length() > 0) {
 		try
 		{
 			String encodedKey = URLEncoder.encode(passwordKey, "UTF-8");
 			page = HttpUtil.requestString(mt_Host.baseUrl + FORM_PASSWORD, "POST", 
					"admin_password=" + encodedKey + 
					"&admin_password_confirm=" + encodedKey + 
					"&isadmin=1",
					iTimeout, hdlr_HttpInterceptor);
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		}
 	}
	boolean result = (page != null);
	AppUtils.logError("SetAdminPassword", "Result: " + ((page == null) ? "<null>" : page));
	return result;
}

@Override
public final boolean SetApClient(String ssid, String passwordKey, String security, int channel, boolean enable) {
	AppUtils.logBanner("SetApClient", "ApSSID..: " + ssid +
		"\n* Password: <hidden>" +
		"\n* Security: " + security +
		"\n* Channel.: " + String.valueOf(channel) +
		"\n* Enable..: " + String.valueOf(enable));		
 	String page = null;
 	// Enabling posts the SSID, channel, security and password, with a null password sent as empty.
 	// Disabling ignores every argument and only requests the bridge-mode disable form.
 	if (enable) {
 		try
 		{
 			page = HttpUtil.requestString(mt_Host.baseUrl + FORM_CONNECT_AP, "POST", 
					"ap_ssid=" + URLEncoder.encode(ssid, "UTF-8") +
					"&ap_channel=" + String.valueOf(channel) + 
					"&ap_security=" + URLEncoder.encode(security, "UTF-8") +
					"&ap_password=" + URLEncoder.encode(passwordKey == null ? "" : passwordKey.trim(), "UTF-8"), iTimeout, hdlr_HttpInterceptor); 										
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		}
 	} else {
 		page = HttpUtil.requestString(mt_Host.baseUrl + FORM_DISABLE_BRIDGE_MODE, "GET", null, iTimeout, hdlr_HttpInterceptor);
 	}
	boolean result = (page != null);
	AppUtils.logError("SetApClient", "Result: " + ((page == null) ? "<null>" : page));
	return result;
}

@Override
public final boolean SetDeviceName(String deviceName) {
	AppUtils.logBanner("SetDeviceName", deviceName);
 	// A name that is blank after trimming skips the request, and the method returns false.
 	deviceName = deviceName.trim();
 	String page = null;
 	if (deviceName.length() > 0) {
 		try
 		{
 			page = HttpUtil.requestString(mt_Host.baseUrl + FORM_DEVICE_NAME, "POST", 
					"device_name=" + URLEncoder.encode(deviceName, "UTF-8"),
					iTimeout, hdlr_HttpInterceptor);
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		}
 	}
	boolean result = (page != null);
	AppUtils.logError("SetDeviceParams", "Result: " + String.valueOf(result));
	return result;
}

@Override
public final boolean SetDeviceParams(String deviceName, String apPasswordKey, boolean enable) {
	boolean result = false;
	AppUtils.logBanner("SetDeviceParams", "DeviceName.....: " + deviceName + 
		"\n* WiFiPassword...: <hidden>" + 
		"\n* RequirePassword: " + String.valueOf(enable));
	
	boolean applied = true;
	// Both steps run when selected, even if the first fails, because &= does not short-circuit.
	// Reboot is called only when at least one step was selected and every selected step succeeded,
	// and its own result is ignored. With neither flag set, the result is false.
	if (bApplyDeviceName) applied = SetDeviceName(deviceName);
	if (bApplyWiFiSecurity) applied &= SetWiFiSecurity(apPasswordKey, enable);
	if ((bApplyDeviceName || bApplyWiFiSecurity) && applied) {
		result = true;
		Reboot();
	}
	AppUtils.logError("SetDeviceParams", "Result: " + String.valueOf(result));
	return result;
}

@Override
public final boolean SetGuestPassword(String passwordKey) {
	boolean result = false;
	AppUtils.logBanner("SetGuestPassword", "<hidden>");
 	passwordKey = passwordKey.trim();
 	String page = null;
 	if (passwordKey.length() > 0) {
 		try
 		{
 			// The guest form targets Account1 with isadmin=0, and the encoded key fills both
 			// password fields.
 			String encodedKey = URLEncoder.encode(passwordKey, "UTF-8");
 			page = HttpUtil.requestString(mt_Host.baseUrl + FORM_PASSWORD, "POST", 
					"guest_password=" + encodedKey + 
					"&guest_password_confirm=" + encodedKey + 
					"&isadmin=0&whichguest=Account1",
					iTimeout, hdlr_HttpInterceptor);
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		}
 	}
	result = (page != null);
	AppUtils.logError("SetGuestPassword", "Result: " + ((page == null) ? "<null>" : page));
	return result;
}

@Override
 public final boolean SetPowerSaving(int timePowerSaving) {
	boolean result = false;
	AppUtils.logBanner("SetPowerSaving", String.valueOf(timePowerSaving));
 	// The seconds are converted to minutes by integer division, so 90 becomes 1 and 59 becomes 0.
 	String page = HttpUtil.requestString(mt_Host.baseUrl + FORM_POWER_SAVING, "POST", 
			"power_saving=" + String.valueOf(timePowerSaving / 60),
			iTimeout, hdlr_HttpInterceptor);
	if (page != null) result = true;
	AppUtils.logError("SetPowerSaving", "Result: " + String.valueOf(result));
	return result;
}

@Override
public final boolean SetTime(String utcTime) {
	AppUtils.logBanner("SetTime", utcTime);
	// The input must hold yyyyMMddHHmmss at indexes 0 to 13 and the zone from index 14. A zone of
	// "-0800" becomes "%2d8", and "+0530" becomes "%2b5:30" because non-zero minutes are appended
	// after a colon. A zone with no leading sign gets no prefix.
	String zone = utcTime.substring(14); // TZ: +hhmm, -hhmm
	int sign = 0, n = zone.length();
 	String prefix = "";
 	// URL-encoded sign
 	if (zone.charAt(sign) == '-') {prefix = "%2d";} else if (zone.charAt(sign) == '+') {prefix = "%2b";}
 	String hour = zone.substring(n - 4, n - 2);  // hh
 	String tz = prefix + ((hour.charAt(0) == '0') ? hour.substring(1) : hour); // hour without leading '0'
 	String minutes = zone.substring(n - 2);
 	if (!minutes.equalsIgnoreCase("00")) {
 		tz += ":" + minutes;
 	}
 	boolean result = false;
 	// The date and time fields are fixed two- and four-character slices of utcTime, sent without
 	// any numeric validation.
 	String page = HttpUtil.requestString(mt_Host.baseUrl + FORM_SET_TIME, "POST", 
			"time_zone=" + tz +
			"&date_y=" + utcTime.substring(0, 4) + 
			"&date_m=" + utcTime.substring(4, 6) +
			"&date_d=" + utcTime.substring(6, 8) +
			"&time_h=" + utcTime.substring(8, 10) +
			"&time_m=" + utcTime.substring(10, 12) +
			"&time_s=" + utcTime.substring(12, 14) + 
			"&reduced=yes",
			iTimeout, hdlr_HttpInterceptor);
	if (page != null) result = true;
	AppUtils.logError("SetTime", "Result: " + String.valueOf(result));
	return result;
}

@Override
 public final boolean SetWiFiSecurity(String password, boolean enable) {
	AppUtils.logBanner("SetWiFiSecurity", "<hidden> [" + (enable ? "enable" : "disable") + "]");
 	// A null password is sent as empty. The channel is always 0, and the enable flag chooses
 	// between WPA2PSK and Disable; the same encoded password fills both password fields.
 	password = (password == null) ? "" : password.trim();
	boolean result = false;
 	String page = null;
 	try
 	{
 		String encodedPassword = URLEncoder.encode(password, "UTF-8");
 		page = HttpUtil.requestString(mt_Host.baseUrl + FORM_WIFI_SECURITY, "POST", 
				"channel=0" +
				"&security=" + (enable ? "WPA2PSK" : "Disable") +
				"&password_text=" + encodedPassword +
				"&password=" + encodedPassword, 
				iTimeout, hdlr_HttpInterceptor);
 	} catch (UnsupportedEncodingException e) {
 		e.printStackTrace();
 	}
	if (page != null) result = true;
	AppUtils.logError("SetWiFiSecurity", "Result: " + String.valueOf(result));
	return result;
}

@Override
public final boolean Shutdown() {
	boolean result = false;
	// Success follows the same rule as Reboot: any non-null response body.
	String page = HttpUtil.requestBody(mt_Host.baseUrl + FORM_SHUTDOWN, iTimeout, hdlr_HttpInterceptor);
	if (page != null) result = true;
	AppUtils.logSection("Shutdown", "Result: " + String.valueOf(result));
	return result;
}

}
