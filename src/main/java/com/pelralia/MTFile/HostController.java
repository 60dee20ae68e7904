/*
 * Talks to a host device over HTTP at the host's baseUrl, and keeps the host settings, the request
 * interceptor, a default timeout and the access-point list state. CheckMAC and GetFirmwareVersion
 * fetch a page through HttpUtil with a timeout from WithTimeout, and GetFirmwareVersion writes its
 * result back into the shared HostSettings. ValidateDeviceParams decides which of the device-name
 * and Wi-Fi security changes may be applied and leaves the answer in two flags for later calls.
 * After Destroy, mt_Host and aApList are null, so methods that read them must not be called again.
 */
package com.pelralia.MTFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequestInterceptor;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.HttpUtil;

public class HostController
{
  /**
   * Wizard commands use codes from 10001 upward, apart from the setting commands and the two
   * selection codes below.
   */
  public static final int COMMAND_WIZARD                  = 10001;
  public static final int COMMAND_WIZARD_INTERNET_ACCESS  = 10002;
  public static final int COMMAND_WIZARD_P2P              = 10003;
  public static final int COMMAND_WIZARD_WIFI             = 10004;
  public static final int COMMAND_ADMIN_PASSWORD          = 1;
  public static final int COMMAND_GUEST_PASSWORD          = 2;
  public static final int COMMAND_INTERNET_ACCESS         = 3;
  public static final int COMMAND_INTERNET_ACCESS_LOGIN   = 4;
  public static final int COMMAND_INTERNET_ACCESS_SCAN    = 5;
  public static final int COMMAND_INTERNET_ACCESS_TOGGLE  = 6;
  public static final int COMMAND_INTERNET_ACCESS_SELECT  = 1031;
  public static final int COMMAND_POWER_SAVING            = 7;
  public static final int COMMAND_POWER_SAVING_SELECT     = 1021;
  public static final int COMMAND_STORAGE                 = 8;
  public static final int COMMAND_WIFI_NETWORK            = 9;
  public static final int COMMAND_WIFI_PASSWORD_TOGGLE    = 10;
  public static final int COMMAND_BACKUP_AUTO_TOGGLE      = 20;
  public static final int COMMAND_RESET                   = 21;
  public static final int COMMAND_RESTART                 = 22;
  public static final int COMMAND_RESTART_NOW             = 23;
  public static final int COMMAND_SHUTDOWN                = 24;
  public static final int COMMAND_STORAGE_CLEAR           = 25;
  
  /**
   * Host this controller works for; HostSettings.connect points it back at the settings object
   * being connected.
   */
  protected HostSettings  mt_Host;
  /**
   * Set by ClearApList (and so by ApScanStart) and cleared by ApScanStop.
   */
  public  boolean       bApScanning;
  /**
   * -1 after construction and after every ClearApList.
   */
  public  int           iApIndex;
  public  List          aApList;
  
  /**
   * Interceptor in use: the one passed to the constructor or, when that was null,
   * hdlrHttpInterceptor; GetDeviceInfo can replace it and Destroy nulls it.
   */
  protected HttpRequestInterceptor  hdlr_HttpInterceptor;
  
  /**
   * Built once per controller and bound to it, so it always reads this controller's current
   * mt_Host.
   */
  protected final HttpRequestInterceptor  hdlrHttpInterceptor  = new CredentialsInterceptor(this);
  
  protected boolean bApplyDeviceName;    // Apply the device name change
  protected boolean bApplyWiFiSecurity;    // Apply the WiFi password setting
  protected boolean bLowBattery;
  
  protected int   iTimeout;
  
  /**
   * @param       mtHost host settings
   * @param       httpInterceptor interceptor, or null for the built-in credentials interceptor
   * @param       iSeconds default timeout in seconds
   */
  public HostController(HostSettings mtHost, HttpRequestInterceptor httpInterceptor, int iSeconds)
  {
    mt_Host = mtHost;
    hdlr_HttpInterceptor  = (httpInterceptor == null ? hdlrHttpInterceptor : httpInterceptor);
    iTimeout              = iSeconds;
    aApList               = new ArrayList();
    iApIndex              = -1;
  }
  
  public  void  ApScanStart()
  {
    // ClearApList both empties the list and sets bApScanning, so starting a scan needs no separate
    // flag.
    ClearApList();
    AppUtils.logSection("ApScanStart", "");
  }
  
  public  void  ApScanStop()
  {
    bApScanning           = false;
    AppUtils.logSection("ApScanStop", "");
  }
  
  public  boolean CheckAuthorization(int iSeconds)
  {
    return(false);
  }
  
  public  boolean CheckMAC(int iSeconds)
  {
    String  strRes      = null;
    boolean bValidMAC   = false;
    
    // The reply body must equal the stored MAC address, ignoring case; when the request gives
    // null, the result stays false.
    strRes  = HttpUtil.requestBody(mt_Host.baseUrl + "/cgi-bin/getmac.htm", WithTimeout(iSeconds), null);
    if ( strRes != null )
    {
      bValidMAC  = strRes.equalsIgnoreCase(mt_Host.macAddress);
    }
    AppUtils.logSection("CheckMAC", String.valueOf(bValidMAC));
    
    return(bValidMAC);
  }
  
  /**
   * <i>ClearApList</i> clears all elements in the AP list, sets the index to -1
   * and marks a scan as running.
   */
  public  void  ClearApList()
  {
    // clear() sits in a try because a list that cannot be modified throws
    // UnsupportedOperationException; the index and scan flag are reset even then.
    try
    {
      aApList.clear();
    }
    catch (UnsupportedOperationException e)
    {
      e.printStackTrace();
    }
    iApIndex  = -1;
    bApScanning = true;    
  }
  
  public  void  Destroy()
  {
    mt_Host               = null;
    hdlr_HttpInterceptor  = null;
    // aApList is null after the first Destroy, so this check lets Destroy be called twice without
    // failing.
    if ( aApList != null )
    {
      ClearApList();
      aApList = null;
    }
  }
  
  public  void  GetApClientInfo() {}
      
  public  void  GetApList()
  {
  }
  
  public  boolean GetBatteryStatus(int iSeconds)
  {
    return(false);
  }
  
  /**
   * @param interceptor replaces the current interceptor when not null
   */
  public  boolean GetDeviceInfo(HttpRequestInterceptor  interceptor)
  {
    // A null argument keeps the current interceptor.
    if ( interceptor != null )
    {
      hdlr_HttpInterceptor  = interceptor;
    }
    
    return(false);
  }

  public  boolean GetDeviceName(int iSeconds)
  {
    return(false);
  }
  
  public  boolean GetFirmwareVersion(int iSeconds)
  {
    boolean bFWVer  = false;
    String  strRes  = null;

    // With no reply, firmwareVersion is set to empty rather than left alone, so no earlier version
    // survives a failed read.
    strRes  = HttpUtil.requestBody(mt_Host.baseUrl + "/fwver.htm", WithTimeout(iSeconds), null);
    if ( strRes != null )
    {
      mt_Host.firmwareVersion = strRes;
      bFWVer  = true;
    }
    else
    {
      mt_Host.firmwareVersion = "";
    }
    
    AppUtils.logSection("GetFirmwareVersion", strRes);
    
    return(bFWVer);
  }
  
  public  long  GetFreeSpace(int iSeconds)
  {
    return(0);
  }
      
  public  boolean GetMAC(int iSeconds)
  {
    return(false);
  }
  
  public  int GetStatus(int iSeconds)
  {
    return(0);
  }
  
  public  String  GetUID(int iSeconds)
  {
    return("");
  }
  
  public  void  GetWiFiInfo()
  {
  }
  
  public  boolean HasInternetConnection()
  {
    return(false);
  }
      
  public  boolean IsApClientEnable()
  {
    return(false);
  }
  
  public  boolean Reboot()
  {
    return(false);
  }
    
  public  boolean RemoveApClient(String strMacAddr)
  {
    return(false);
  }
      
  public  boolean ResetToDefault()
  {
    return(false);
  }
  
  public  boolean SetAdminPassword(String strPassword)
  {
    return(false);
  }
    
  public  boolean SetApClient(String strSSID, String strPassword, String strAuthType, int iChannel, boolean bEnable)
  {
    return(false);
  }
  
  public  boolean SetDeviceName(String strDeviceName)
  {
    return(false);
  }
  
  public  boolean SetDeviceParams(String strDevName, String strWiFiPwd, boolean bPasswordRequired)
  {
    return(false);
  }
      
  public  boolean SetGuestPassword(String strPassword)
  {
    return(false);
  }
        
  public  boolean SetPowerSaving(int iElapsedMin)
  {
    return(false);
  }
     
  public  boolean SetTime(String strTime)
  {
    return(false);
  }
     
  public  boolean SetWiFiSecurity(String strPassword, boolean bAuth)
  {
    return(false);
  }
    
  public  boolean Shutdown()
  {
    return(false);
  }
  
  public  boolean ValidateDeviceParams(String strDevName, String strWiFiPwd, boolean bPasswordRequired, int iMinLen, int iMaxLen)
  {
    boolean bApply          = false;
    boolean bChangeSSID     = false;
    boolean bChangePassword = false;
    int     iLenSSID        = 0;
    int     iLenPassword    = 0;
    
    // Null and whitespace-only inputs both become empty strings, so the lengths count only trimmed
    // text.
    strDevName        = (strDevName == null ? "" : strDevName.trim());
    iLenSSID          = strDevName.length();
    strWiFiPwd        = (strWiFiPwd == null ? "" : strWiFiPwd.trim());
    iLenPassword      = strWiFiPwd.length();
    // A name change needs a non-empty name that differs from the stored deviceName.
    bChangeSSID       = (iLenSSID > 0) && (strDevName.compareTo(mt_Host.deviceName) != 0);
    // XOR: true only when the requested password requirement differs from the stored one.
    bChangePassword   = (bPasswordRequired ^ mt_Host.wifiPasswordRequired);
    
    // True when the trimmed password length lies within iMinLen..iMaxLen inclusive.
    bApply  = ((iLenPassword >= iMinLen) && (iLenPassword <= iMaxLen));
    // Example with limits 8..63: new name, password still required, empty password gives bApply
    // false, but iLenPassword == 0 lets the name change apply on its own.
    bApplyDeviceName = bChangeSSID && ((bChangePassword && (!bPasswordRequired || bApply)) || (!bChangePassword && (!bPasswordRequired || bApply || (iLenPassword == 0))));
    // Example with limits 8..63: turning the requirement on with a 5-character password gives
    // bApply false, so this flag is false and a pending name change is refused as well.
    bApplyWiFiSecurity = (bChangePassword && (!bPasswordRequired || bApply)) || (!bChangePassword && bPasswordRequired && bApply);
    
    // The password is masked in the log; only whether one was given is shown.
    AppUtils.logSection("ValidateDeviceParams",
        "DeviceName.........: " + strDevName + "\n" +
        "* WiFiPassword.......: " + (iLenPassword > 0 ? "********" : "") + "\n" +
        "* WiFiRequirePassword: " + String.valueOf(bPasswordRequired) + "\n" +
        "* AppChange1.........: " + String.valueOf(bApplyDeviceName) + "\n" +
        "* AppChange2.........: " + String.valueOf(bApplyWiFiSecurity)
        );
    
    // True when at least one of the two changes may be applied.
    return((bApplyDeviceName) || (bApplyWiFiSecurity));
  }
  
  /**
   * @param   iSeconds  connection timeout in seconds
   * @return  iSeconds, or the default connection timeout when it is not positive
   */
  protected int WithTimeout(int iSeconds)
  {
    // Examples: 0 or -5 gives iTimeout, 30 gives 30.
    return((iSeconds <= 0) ? iTimeout: iSeconds);
  }
}
