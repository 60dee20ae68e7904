/*
 * Implements the host controller over a peer-to-peer link. The constructor connects MTP2P and, on
 * success, stores the returned port and builds an http base URL from it. Many methods then send
 * one MTP2P.Parameters request with a code and an optional argument, and copy or check the reply
 * into the shared mt_Host settings. The single-value getters clear their field when no reply
 * comes. The name, password and time setters trim their argument and need both a non-empty
 * argument and a non-empty reply. Several operations send nothing and return fixed values. Destroy
 * disconnects and nulls mtP2P, after which the request methods skip the request.
 */
package com.pelralia.MTFile;

import android.content.Context;
import android.util.Log;

import com.pelralia.MTP2P.MTP2P;
import com.pelralia.camera.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpRequestInterceptor;
import org.json.JSONException;
import org.json.JSONObject;

public class MTHostIOP2P extends HostController {
    /**
     * Set to null by Destroy, and checked by each method before a request.
     */
    public MTP2P mtP2P;

    public MTHostIOP2P(Context context, String serviceKey, HostSettings host, int timeout) {
        super(host, null, timeout);
        this.mtP2P = new MTP2P(context, serviceKey);
        if (this.mtP2P != null) {
            Log.e("MTHostIOP2P", "Connecting...");
            // A positive return value is taken as the port, but the connection only counts when
            // Status() is also 0.
            int connectResult = this.mtP2P.Connect(host.uid, host.username, host.password, true, timeout);
            if (this.mtP2P.Status() == 0 && connectResult > 0) {
                host.port = connectResult;
                host.baseUrl = new StringBuilder("http://").append(host.host).append(":").append(String.valueOf(host.port)).toString();
                Log.e("MTHostIOP2P", "Connected");
            }
        }
    }

    @Override
    public boolean CheckAuthorization(int timeout) {
        int authType = 0;
        boolean isSuccess = true;
        // status is reset to 0 first, so every failure path below leaves it at 0.
        this.mt_Host.status = 0;
        if (this.mtP2P != null) {
            String params = this.mtP2P.Parameters(MTP2P.GET_AUTHORIZATION_MODE, this.mt_Host.password, WithTimeout(timeout));
            // The reply must be exactly one character. "2" sets status 2, while "7" fails the
            // range check and "x" fails parsing, and both leave status at 0.
            if (params == null || params.length() != 1) {
                isSuccess = false;
            } else {
                try {
                    authType = Integer.parseInt(params);
                    if (authType < 0 || authType > 3) {
                        isSuccess = false;
                    } else {
                        this.mt_Host.status = authType;
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    isSuccess = false;
                }
            }
        } else {
            isSuccess = false;
        }
        AppUtils.logSection("CheckAuthorization", String.valueOf(this.mt_Host.status));
        return isSuccess;
    }

    @Override
    public boolean CheckMAC(int timeout) {
        boolean isSuccess = false;
        if (this.mtP2P != null) {
            String params = this.mtP2P.Parameters(MTP2P.GET_MAC, null, WithTimeout(timeout));
            if (params != null) {
                // Compares the reported MAC with the stored macAddress ignoring case. No reply, or
                // no link, counts as a mismatch.
                isSuccess = params.equalsIgnoreCase(this.mt_Host.macAddress);
            }
        }
        AppUtils.logSection("CheckMAC", String.valueOf(isSuccess));
        return isSuccess;
    }

    @Override
    public void Destroy() {
        if (this.mtP2P != null) {
            // The link is closed and the reference dropped before base cleanup, so later calls
            // here skip their P2P request.
            this.mtP2P.Disconnect(30);
            this.mtP2P = null;
        }
        super.Destroy();
    }

    @Override
    public void GetApList() {
        // No scan is made over this link; the call only stops a scan.
        ApScanStop();
    }

    @Override
    public boolean GetBatteryStatus(int timeout) {
        // Logs 100 but reports failure without sending a query.
        AppUtils.logSection("GetBatteryStatus", "100");
        return false;
    }

    @Override
    public boolean GetDeviceInfo(HttpRequestInterceptor interceptor) {
        // Starts from the base class result, and a parsed P2P reply then makes it true.
        boolean isSuccess = super.GetDeviceInfo(interceptor);
        AppUtils.logBanner("GetDeviceInfo", "");
        if (this.mtP2P != null) {
            JSONObject jdev;
            // The reply is JSON whose DN and FV keys become deviceName and firmwareVersion. If FV
            // is missing, getString throws after DN has already been stored, and the result stays
            // as the base gave it.
            String params = this.mtP2P.Parameters(MTP2P.GET_DEVICE_INFO, null, 30);
            if (params != null) {
                try {
                    jdev = new JSONObject(params);
                    this.mt_Host.deviceName = jdev.getString("DN");
                    this.mt_Host.firmwareVersion = jdev.getString("FV");
                    isSuccess = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppUtils.logMessage(params);
                params = null;
            }
        }
        // Logs mt_Host fields, including ones this method does not set.
        AppUtils.logError("GetDeviceInfo", "DeviceName.: " + this.mt_Host.deviceName + "\n* FirmwareVer: " + this.mt_Host.firmwareVersion + "\n* ApClient...: " + String.valueOf(this.mt_Host.enabled) + "\n* ApSSID.....: " + this.mt_Host.wifiSsid + "\n* PowerSaving: " + String.valueOf(this.mt_Host.powerSaving) + "\n* Result.....: " + String.valueOf(isSuccess));
        return isSuccess;
    }

    @Override
    public boolean GetDeviceName(int timeout) {
        boolean isSuccess = false;
        if (this.mtP2P != null) {
            String params = this.mtP2P.Parameters(MTP2P.GET_DEVICE_NAME, null, WithTimeout(timeout));
            if (params != null) {
                this.mt_Host.deviceName = params;
                isSuccess = true;
            }
        }
        // Without a reply the name is cleared, so an earlier value is not kept.
        if (!isSuccess) {
            this.mt_Host.deviceName = "";
        }
        AppUtils.logSection("GetDeviceName", this.mt_Host.deviceName);
        return isSuccess;
    }

    @Override
    public boolean GetFirmwareVersion(int timeout) {
        boolean isSuccess = false;
        if (this.mtP2P != null) {
            String params = this.mtP2P.Parameters(MTP2P.GET_FIRMWARE_VERSION, null, WithTimeout(timeout));
            if (params != null) {
                this.mt_Host.firmwareVersion = params;
                isSuccess = true;
            }
        }
        // As in GetDeviceName, a failed request clears the stored version.
        if (!isSuccess) {
            this.mt_Host.firmwareVersion = "";
        }
        AppUtils.logSection("GetFirmwareVersion", this.mt_Host.firmwareVersion);
        return isSuccess;
    }

    @Override
    public long GetFreeSpace(int timeout) {
        // Returns a fixed 10000000000 without querying the device.
        AppUtils.logSection("GetFreeSpace", String.valueOf(10000000000L));
        return 10000000000L;
    }

    @Override
    public boolean GetMAC(int timeout) {
        boolean isSuccess = false;
        if (this.mtP2P != null) {
            String params = this.mtP2P.Parameters(MTP2P.GET_MAC, null, WithTimeout(timeout));
            if (params != null) {
                this.mt_Host.macAddress = params;
                isSuccess = true;
            }
        }
        // A failed request clears the stored MAC, after which CheckMAC cannot match it.
        if (!isSuccess) {
            this.mt_Host.macAddress = "";
        }
        AppUtils.logSection("GetMAC", this.mt_Host.macAddress);
        return isSuccess;
    }

    @Override
    public int GetStatus(int timeout) {
        // -1 stands for no link; otherwise the link's own status code is returned.
        return this.mtP2P == null ? -1 : this.mtP2P.Status();
    }

    @Override
    public String GetUID(int timeout) {
        String uid;
        // Falls back to an empty UID when there is no link or no reply.
        if (this.mtP2P == null || (uid = this.mtP2P.Parameters(MTP2P.GET_UID, null, WithTimeout(timeout))) == null) {
            uid = "";
        }
        AppUtils.logSection("GetUID", uid);
        return uid;
    }

    @Override
    public void GetWiFiInfo() {
    }

    @Override
    public boolean HasInternetConnection() {
        // Always false over this link.
        return false;
    }

    @Override
    public boolean IsApClientEnable() {
        // Always false over this link.
        return false;
    }

    @Override
    public boolean Reboot() {
        boolean isSuccess = false;
        if (this.mtP2P != null) {
            // The reply is ignored, so success only means a link existed to send on.
            this.mtP2P.Parameters(MTP2P.SET_DEVICE_RESTART, null, 30);
            isSuccess = true;
        }
        AppUtils.logSection("Reboot", "Result: " + String.valueOf(isSuccess));
        return isSuccess;
    }

    @Override
    public boolean RemoveApClient(String contents) {
        AppUtils.logSection("RemoveApClient", contents);
        // Only logs the contents, then defers to the base class.
        return super.RemoveApClient(contents);
    }

    @Override
    public boolean ResetToDefault() {
        boolean isSuccess = false;
        AppUtils.logBanner("ResetToDefault", "");
        if (this.mtP2P != null) {
            // As in Reboot, the reply is ignored.
            this.mtP2P.Parameters(MTP2P.SET_DEVICE_RESET, null, 30);
            isSuccess = true;
        }
        AppUtils.logError("ResetToDefault", "Result: " + String.valueOf(isSuccess));
        return isSuccess;
    }

    @Override
    public boolean SetAdminPassword(String password) {
        boolean isSuccess = false;
        AppUtils.logBanner("SetAdminPassword", "***");
        // Trimming first means an all-space password sends nothing and fails, and a null password
        // throws from trim. The log shows *** instead of the password.
        password = password.trim();
        if (password.length() > 0 && this.mtP2P != null) {
            String params = this.mtP2P.Parameters(MTP2P.SET_ADMIN_PASSWORD, password, 30);
            if (params != null) {
                AppUtils.logMessage(params);
                // Any non-empty reply counts as success; its content is only logged.
                if (params.length() > 0) {
                    isSuccess = true;
                }
            }
        }
        AppUtils.logError("SetAdminPassword", "Result: " + String.valueOf(isSuccess));
        return isSuccess;
    }

    @Override
    public boolean SetApClient(String ssid, String password, String security, int channel, boolean enable) {
        // No P2P path for this setting; always false.
        return false;
    }

    @Override
    public boolean SetDeviceName(String name) {
        boolean isSuccess = false;
        AppUtils.logBanner("SetDeviceName", name);
        // The name is logged before trimming, and the request is sent only when the trimmed name
        // is non-empty.
        name = name.trim();
        if (name.length() > 0 && this.mtP2P != null) {
            String params = this.mtP2P.Parameters(MTP2P.SET_DEVICE_NAME, name, 30);
            if (params != null) {
                AppUtils.logMessage(params);
                if (params.length() > 0) {
                    isSuccess = true;
                }
            }
        }
        AppUtils.logError("SetDeviceName", "Result: " + String.valueOf(isSuccess));
        return isSuccess;
    }

    @Override
    public boolean SetDeviceParams(String name, String password, boolean passwordRequired) {
        // Always false over this link.
        return false;
    }

    @Override
    public boolean SetGuestPassword(String password) {
        boolean isSuccess = false;
        AppUtils.logBanner("SetGuestPassword", "***");
        // Same checks as SetAdminPassword, sent with SET_GUEST_PASSWORD.
        password = password.trim();
        if (password.length() > 0 && this.mtP2P != null) {
            String params = this.mtP2P.Parameters(MTP2P.SET_GUEST_PASSWORD, password, 30);
            if (params != null) {
                AppUtils.logMessage(params);
                if (params.length() > 0) {
                    isSuccess = true;
                }
            }
        }
        AppUtils.logError("SetGuestPassword", "Result: " + String.valueOf(isSuccess));
        return isSuccess;
    }

    @Override
    public boolean SetPowerSaving(int timeCode) {
        // Sends nothing; timeCode only appears in the log, and the result is always false.
        AppUtils.logBanner("SetPowerSaving", String.valueOf(timeCode));
        AppUtils.logError("SetPowerSaving", "Result: " + String.valueOf(false));
        return false;
    }

    @Override
    public boolean SetTime(String str) {
        boolean isSuccess = false;
        AppUtils.logBanner("SetTime", str);
        String trim = str.trim();
        if (trim.length() > 0 && this.mtP2P != null) {
            // The trimmed string is sent as given. ZZZ_SetTime reformats its input before using
            // the same code.
            String params = this.mtP2P.Parameters(MTP2P.SET_TIME, trim, 30);
            if (params != null) {
                AppUtils.logMessage(params);
                if (params.length() > 0) {
                    isSuccess = true;
                }
            }
        }
        AppUtils.logError("SetTime", "Result: " + String.valueOf(isSuccess));
        return isSuccess;
    }

    @Override
    public boolean SetWiFiSecurity(String password, boolean isSecured) {
        // Logs *** and the enable flag, never the password, and returns false without sending.
        AppUtils.logBanner("SetWiFiSecurity", new StringBuilder("***").append(" [").append(isSecured ? "enable" : "disable").append("]").toString());
        AppUtils.logError("SetWiFiSecurity", "Result: " + String.valueOf(false));
        return false;
    }

    @Override
    public boolean Shutdown() {
        boolean isSuccess = false;
        if (this.mtP2P != null) {
            String params = this.mtP2P.Parameters(MTP2P.SET_DEVICE_SHUTDOWN, null, 30);
            if (params != null) {
                // Only a reply of "1" counts as success, unlike the setters, which accept any
                // non-empty reply.
                isSuccess = params.equalsIgnoreCase("1");
            }
        }
        AppUtils.logSection("Shutdown", "Result: " + String.valueOf(isSuccess));
        return isSuccess;
    }

    /**
     * Parses yyyyMMddHHmmssZ and reformats the instant in UTC as MMddHHmmyyyy.ss. It is sent with
     * the same SET_TIME code as SetTime. An input with offset +0200 is sent two hours earlier.
     */
    public boolean ZZZ_SetTime(String time) {
        boolean isSuccess = false;
        AppUtils.logBanner("SetTime", time);
        if (this.mtP2P != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.getDefault());
                // The Z offset in the input fixes the instant, so the default zone set here does
                // not shift the parsed time.
                format.setTimeZone(TimeZone.getDefault());
                Date date = format.parse(time);
                if (date != null) {
                    time = AppUtils.formatDate(date, "MMddHHmmyyyy.ss", TimeZone.getTimeZone("UTC"));
                    // Only a non-empty formatted string is sent.
                    if (time.length() > 0) {
                        String params = this.mtP2P.Parameters(MTP2P.SET_TIME, time, 30);
                        if (params != null) {
                            AppUtils.logMessage(params);
                            if (params.length() > 0) {
                                isSuccess = true;
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        AppUtils.logError("SetTime", "Result: " + String.valueOf(isSuccess));
        return isSuccess;
    }
}
