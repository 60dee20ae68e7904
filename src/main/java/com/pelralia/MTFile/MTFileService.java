/*
 * Runs as an Android Service that keeps network storage hosts in an SQLite Host table, connects
 * the app to one of them and runs queued file transfers against it. configure() must run after
 * onCreate with the owning activity: it creates the table, loads every row into hostList and
 * builds the local browser. connectHost and probeHost hand work to background tasks, while
 * discoverHost and openHost find a device by UDP broadcast, optionally build a P2P tunnel with
 * port mappings, read the firmware to choose a protocol and then match or insert a database row
 * before attaching currentHost. Status is sent as local broadcasts through statusIntent and
 * connectionIntent. scheduleOperations starts at most one waiting FileTransfer per call and holds
 * a partial wake lock while any are pending.
 */
package com.pelralia.MTFile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

import com.pelralia.MTPlayer.VideoPlayer;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.ResultCallback;
import com.pelralia.camera.ShowErrorDialogTask;
import com.pelralia.p2p.TutkTunnel;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.apache.http.HttpRequestInterceptor;

public class MTFileService extends Service
{
  /**
   * Owning activity set by configure; it is the context for database access, alerts, Wi-Fi calls
   * and local broadcasts, so those do nothing or fail before configure runs; onDestroy clears it.
   */
  Activity activity;
  boolean autoBackup;
  private NotificationManagerCompat notifier;
  /**
   * Set by blockConnectionMode; when true, openHost goes on to port mapping even for a P2P session
   * in mode 1, which is otherwise refused with an error dialog.
   */
  private boolean connectionModeBlocked;
  private boolean configured;
  private boolean keepAwake;
  private boolean overwriteExisting;
  boolean isConnected;
  /**
   * True while a connection attempt is running; connectHost only updates its flags and returns
   * while this is set, and onOpenHostError, resetFlags and a successful open clear it.
   */
  private boolean hostOpening;
  boolean offlineMode;
  /**
   * Set once openHost has failed a first direct attempt and started HostConfigTask; it stops a
   * second fallback, skips the P2P branch and changes how stored records are matched. resetFlags
   * clears it.
   */
  private boolean fallbackTried;
  /**
   * Chooses the UTC time format for SetTime; openHost forces it on for the IOP-style P2P path.
   */
  private boolean useUtcTime;
  private boolean vibrateEnabled;
  private boolean silentConnect;
  private boolean showErrorDialog;
  private boolean localDefaultDirectories;
  private boolean defaultDirectories;
  private boolean hideExtension;
  private boolean skipSelectedHost;
  private boolean hideUnknownFiles;
  boolean skipRefresh;
  /**
   * Reflects whether the last scheduleOperations call found a transfer in state 0 to start;
   * isWorking and the wake lock follow it.
   */
  boolean hasPendingOperations;
  private int notificationId;
  private int notificationIcon;
  /**
   * ID column of the chosen Host row, saved to shared preferences; 0 after a first start, and -1
   * when selectHostById finds no row with the requested id.
   */
  private int selectedHostId;
  private int sortBy;
  private int sortOrder;
  /**
   * Seconds passed to every controller call and to the SQL-free connect steps; onCreate and
   * configure both set 10.
   */
  int timeoutSeconds;
  /**
   * Period of the ServiceCheckTask timer started after a successful open; 0 or less schedules
   * nothing. configure sets 60.
   */
  private int refreshIntervalSeconds;
  public HostSettings currentHost;
  public LocalFileStorage browser;
  PendingIntent contentIntent;
  private PowerManager.WakeLock wakeLock;
  private TutkTunnel p2pManager;
  /**
   * Items of the current backup; cleared when a backup starts and when it finishes.
   */
  List<FileItem> pendingItems;
  private List<HostSettings> hostList;
  /**
   * Queue of transfers in insertion order; finished entries (state above 2) stay until
   * removeFinishedOperations drops them, so counts and cancels still see them.
   */
  List<FileTransfer> operations;
  private List<String> supportedExtensions;
  private List<String> extraDirectories;
  private List<String> externalMimeTypes;
  Bitmap largeIcon;
  Timer batteryTimer;
  private Timer refreshTimer;
  /**
   * Broadcast whenever hostOpening, isConnected or offlineMode may have changed, so receivers
   * re-read state through the getters.
   */
  Intent connectionIntent;
  /**
   * Single reused intent for transfer status; sendOperationStatus overwrites its extras before
   * each send.
   */
  Intent statusIntent;
  private String connectingMessage;
  /**
   * Sent as the payload of the first discovery request and compared with the name in its reply;
   * onCreate starts it empty.
   */
  String serviceKey;
  private String storageDirectory;
  private String masterDirectory;
  private String defaultHostName;
  String defaultPassword;
  String defaultUser;
  String errorMessage;
  private String connectionFailedMessage;
  private String systemErrorMessage;
  String noStorageMessage;
  private String hiddenExtensions;
  String lastBssid;
  private String backupDirectory;
  private String publicDirectory;
  String connectedSsid;
  private String unknownDirectory;
  /**
   * Kept in upper case by setBssidFilter so comparisons with upper-cased BSSIDs need no case
   * folding; null means no filter.
   */
  String bssidFilter;
  private String usbPath;
  private String transfersDirectory;
  private String localTransfersDirectory;
  String wifiIpAddress;
  String wifiPassword;
  String wifiSsid;
  long lastOperationTime;
  /**
   * Network id returned by addNetwork in connectWifi, or -1 when none is pending.
   */
  int wifiNetworkId;
  int explorerTabId;
  boolean lastOnWifi;
  /**
   * -1 when no backup is active; the values 2, 3 and 4 pick the music, photo or video counters
   * that isBackupRunning compares.
   */
  public int backupState;
  public int musicTotal;
  public int musicDone;
  public int musicSkipped;
  public int photoTotal;
  public int photoDone;
  public int photoSkipped;
  public int videoTotal;
  public int videoDone;
  public int batteryCheckCount;
  public int videoSkipped;  // videos of a backup that failed or were left out
  boolean hasSavedSettings;
  boolean checkConnection;
  /**
   * Bound to the looper of the thread that creates the service; delayed Wi-Fi, reconnect and
   * keep-screen-on runnables are posted to it.
   */
  final Handler handler = new Handler();
  /**
   * Each helper object below is built with this service and reaches its package-private fields and
   * static accessors.
   */
  private final IBinder binder = new ServiceBinder(this);
  private final BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
  private final BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
  private final BroadcastReceiver p2pStatusReceiver = new P2PStatusReceiver(this);
  private final HttpRequestInterceptor requestInterceptor = new AuthInterceptor(this);
  private final ResultCallback operationCallback = new TransferStatusListener(this);
  final Runnable reconnectRunnable = new ConnectionCheckTask(this);
  private final Runnable keepScreenOnRunnable = new KeepScreenOnTask(this);
  public VideoPlayer player;
  /**
   * Inserts a new host row with the default credentials and name and selects it only when nothing
   * positive is selected yet. Returns selectedHostId, so if the insert fails and the selection was
   * -1 the caller gets -1 back.
   */
  private int autoSelectHost()
  {
    HostSettings settings = new HostSettings(defaultUser, defaultPassword); // Default credentials
    settings.name = defaultHostName; // Use the default host name
    if (addHost(settings) && selectedHostId <= 0)
      selectHostById(settings.hostId);
    return selectedHostId;
  }
  /**
   * Stops and drops the battery timer; safe to call repeatedly because the field is nulled after
   * cancel.
   */
  final void cancelBatteryCheck()
  {
    if (batteryTimer != null)
    {
      batteryTimer.cancel();
      batteryTimer = null;
    }
  }
  /**
   * IF NOT EXISTS makes repeat calls from configure harmless. The column order fixes the cursor
   * indexes configure reads: 0 ID, 1 HostName through 11 UID, 12 PROTOCOL. Active is never read or
   * written here. Any failure shows an alert and returns false, which stops configure.
   */
  private boolean createHostTable() // Table: Host
  {
    String dbError = null;
    boolean success = false;
    SQLiteDatabase db = AppUtils.openAppDatabase(activity, null);
    if (db != null)
    {
      try
      {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS Host (" +
            "ID INTEGER PRIMARY KEY, " +
            "HostName VARCHAR(100) NOT NULL, " +
            "AdminUrl VARCHAR(200), " +
            "AdminID VARCHAR(100), " +
            "AdminPW VARCHAR(100), " +
            "DataUrl VARCHAR(200), " +
            "DataID VARCHAR(100), " +
            "DataPW VARCHAR(100), " +
            "RootPath VARCHAR(200), " +
            "VendorID VARCHAR(50), " +
            "MAC VARCHAR(100), " +
            "UID VARCHAR(100), " +
            "PROTOCOL INTEGER, " +
            "Active INTEGER" +
            ")");
        success = true;
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
        dbError = e.getLocalizedMessage();
      }
      db.close();
    }
    // dbError stays null when the database could not be opened, so showDbError falls back to the
    // named resource message.
    if (!success)
      showDbError(dbError, "_ErrorOpeningDatabase");
    return success;
  }
  /**
   * Builds a string from length bytes starting at offset: format 1 gives dotted decimal, format 2
   * colon-separated hex, and any other value the bytes as characters up to the first zero byte.
   * Example: signed bytes -64, -88, 1, 1 in format 1 become 192, 168, 1, 1 after adding 256 to
   * negatives, giving 192.168.1.1.
   */
  private static String decodeField(byte[] input, int offset, int length, int format)
  {
    String fieldValue = ""; // The field starts empty
    char[] chars = new char[length];
    int size = 0;
    switch (format)
    {
      case 1: // IPv4 address
      {
        for (int j = 0; j < length; j++)
        {
          // The separator goes in only after the first value, because fieldValue starts empty.
          if (fieldValue.length() > 0) fieldValue += ".";
          int val = input[j + offset];
          if (val < 0) val += 256;
          fieldValue += String.valueOf(val);
        }
        break;
      }
      case 2: // MAC address
      {
        for (int j = 0; j < length; j++)
        {
          if (fieldValue.length() > 0) fieldValue += ":";
          int val = input[j + offset];
          if (val < 0) val += 256;
          // toHexString does not pad, so byte 0x0A gives a and 0xFF gives ff.
          fieldValue += Integer.toHexString(val);
        }
        break;
      }
      default:
      {
        // A zero byte ends the text early; size counts only the characters before it, so 4 bytes
        // A, B, 0, C yield AB.
        for (int j = 0; j < length; j++) // Stop at the first NULL occurrence
        {
          chars[j] = (char) input[j + offset];
          if (chars[j] == 0) break;
          size++;
        }
        fieldValue = String.copyValueOf(chars, 0, size); // Read the substring up to the NULL terminator
      }
    }
    return fieldValue;
  }
  /**
   * Reports one transfer event through the shared statusIntent; the auto-backup extra is removed
   * first so a value put there by an earlier sender is not repeated with this status.
   */
  private void sendOperationStatus(int operationType, String fileName, long progress, boolean progressNotified)
  {
    if (statusIntent != null)
    {
      statusIntent.removeExtra("MTFileService_AutoBackup");
      statusIntent.putExtra("MTFileOperation_State", operationType);
      statusIntent.putExtra("MTFileOperation_Name", fileName);
      statusIntent.putExtra("MTFileOperation_LongExtra", progress);
      statusIntent.putExtra("MTFileOperation_AllDone", progressNotified);
      sendLocalBroadcast(statusIntent);
    }
  }
  /**
   * Does nothing until configure has set activity, so broadcasts sent earlier are dropped.
   */
  private void sendLocalBroadcast(Intent broadcastIntent)
  {
    if (activity != null)
    {
      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
      if (localBroadcastManager != null)
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
  }
  /**
   * Static bridge used by helper classes to reach the private status sender.
   */
  static void notifyOperationStatus(MTFileService service, int operationType, String fileName, long progress, boolean progressNotified)
  {
    service.sendOperationStatus(operationType, fileName, progress, progressNotified);
  }
  /**
   * Static bridge used by helper classes to reach the private broadcast sender.
   */
  static void broadcastIntent(MTFileService service, Intent broadcastIntent)
  {
    service.sendLocalBroadcast(broadcastIntent);
  }
  // Looks for a device on the local network by sending broadcast queries in three known formats
  static void discoverHost(MTFileService service, HostSettings target)
  {
    // Runs on the calling thread and blocks up to 2 seconds per attempt, so the caller must not be
    // the UI thread.
    DatagramSocket socket = null;
    HostSettings found = null;
    AppUtils.logBanner("DiscoverHost", "HostName: " + (target == null ? "<null>" : target.name));
    try
    {
      try
      {
        socket = new DatagramSocket();
        socket.setBroadcast(true);
        // A silent device makes receive throw SocketTimeoutException, an IOException caught below
        // that moves on to the next attempt.
        socket.setSoTimeout(2000);
        byte[] reply = new byte[80];
        byte[] request = new byte[80];
        // The target address can be overridden through a system property; otherwise the limited
        // broadcast address is used.
        InetAddress broadcast = InetAddress.getByName(System.getProperty("airbox.discovery.host", "255.255.255.255"));
        int port = 0;
        // Each attempt uses a different request layout, port and expected reply size; the first
        // reply that matches its layout ends the loop.
        for (int attempt = 0; attempt < 3; attempt++)
        {
          AppUtils.logMessage("Try: " + String.valueOf(attempt));
          // Both buffers are zeroed so bytes from an earlier attempt cannot show up in this
          // request or reply.
          Arrays.fill(reply, (byte) 0);
          Arrays.fill(request, (byte) 0);
          int requestLength;
          int replyLength;
          switch (attempt)
          {
            case 0:
            {
              request[0] = 40;
              request[1] = 22;
              // The service key follows the two header bytes, starting at byte 2 of the request.
              byte[] nameBytes = service.serviceKey.getBytes();
              for (int k = 0; k < nameBytes.length; k++)
                request[k + 2] = nameBytes[k];
              port = 16328;
              requestLength = 66;
              replyLength = 79;
              break;
            }
            case 1:
              request[0] = 1;
              port = 14675;
              requestLength = 80;
              replyLength = 80;
              break;
            case 2:
              request[0] = 27;
              port = 1640;
              requestLength = 66;
              replyLength = 66;
              break;
            default:
              requestLength = 0;
              replyLength = 0;
              break;
          }
          // Only attempts 0 to 2 set a port and length, so the default case sends nothing.
          if (port != 0 && requestLength > 0)
          {
            DatagramPacket packet;
            try
            {
              socket.send(new DatagramPacket(request, requestLength, broadcast, port));
              packet = new DatagramPacket(reply, replyLength);
              socket.receive(packet);
            }
            catch (IOException e)
            {
              e.printStackTrace();
              continue;
            }
            // A reply of any other size is ignored and the next format is tried.
            if (packet.getLength() != replyLength)
              continue;
            // A fresh result with the default credentials is built for each reply and cleared
            // again if it does not match.
            found = new HostSettings(service.defaultUser, service.defaultPassword);
            boolean matched = false;
            // The first reply byte is the low part and the second the high part of the id checked
            // for each format.
            int replyId = reply[0] | reply[1] << 8;
            switch (attempt)
            {
              case 0:
                if (replyId == 5672)
                {
                  found.discoveryType = replyId;
                  found.host = decodeField(reply, 64, 15, 0);
                  found.name = decodeField(reply, 14, 32, 0);
                  found.macAddress = decodeField(reply, 46, 17, 0);
                  // The first format carries no port, so a fixed admin port and vendor id are
                  // filled in.
                  found.adminPort = 8080;
                  found.vendorId = "30";
                  // A reply name equal to the service key counts as no name.
                  if (found.name.compareTo(service.serviceKey) == 0)
                    found.name = "";
                  matched = true;
                }
                break;
              case 1:
                if (replyId == 1)
                {
                  found.discoveryType = replyId;
                  found.deviceType = reply[3] << 8 | reply[2];
                  found.host = decodeField(reply, 4, 4, 1);
                  found.name = decodeField(reply, 8, 16, 0);
                  found.productInfo = decodeField(reply, 24, 16, 0);
                  found.firmwareVersion = decodeField(reply, 40, 16, 0);
                  found.buildInfo = decodeField(reply, 56, 10, 0);
                  found.macAddress = decodeField(reply, 66, 6, 2);
                  // Ports are little-endian 16-bit values masked with 0xFF; for example bytes 0x90
                  // and 0x1F give 0x1F90, which is 8080.
                  found.adminPort = ((reply[73] & 0xFF) << 8) + (reply[72] & 0xFF);
                  found.webdavPort = ((reply[75] & 0xFF) << 8) + (reply[74] & 0xFF);
                  found.servicePort = ((reply[77] & 0xFF) << 8) + (reply[76] & 0xFF);
                  found.vendorId = "21";
                  matched = true;
                }
                break;
              case 2:
                if (replyId == 27)
                {
                  found.discoveryType = replyId;
                  found.deviceType = reply[3] << 8 | reply[2];
                  found.macAddress = decodeField(reply, 6, 6, 2);
                  found.firmwareVersion = decodeField(reply, 12, 4, 0);
                  found.name = decodeField(reply, 16, 32, 0);
                  found.host = decodeField(reply, 48, 15, 0);
                  found.adminPort = 80;
                  found.vendorId = "25";
                  matched = true;
                }
                break;
              default:
                break;
            }
            if (matched)
            {
              // The reply is rejected when both sides have a name and the names differ, or when
              // both have a password and those differ; an empty value on either side never causes
              // a rejection.
              if (target.name != null && target.name.length() > 0
                  && found.name != null && found.name.length() > 0
                  && found.name.compareTo(target.name) != 0 || target.password
                  != null && target.password.length() > 0
                  && found.password != null && found.password.length() > 0
                  && found.password.compareTo(target.password) != 0)
              {
                AppUtils.logMessage("[" + target.name + "]\n* HostName: " + found.name
                    + "\n* ***:***\n*** NOT MATCH ***");
                Log.e("MTFileService", "DiscoverHost [" + target.name + "] HostName: " + found.name
                    + " (***:***) *** NOT MATCH ***");
                found = null;
              }
              // The loop ends after any matching reply, even a rejected one, so the remaining
              // formats are not tried.
              break;
            }
            // A reply of the right size but the wrong id is dropped and the next format is tried.
            found = null;
          }
        }
      }
      catch (UnknownHostException e)
      {
        e.printStackTrace();
      }
      catch (UnsupportedOperationException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      // With no usable reply the error path clears hostOpening and broadcasts the connection
      // state.
      if (found == null)
      {
        Log.e("MTFileService", "OpenHostOnError");
        service.onOpenHostError(null);
      }
      else
      {
        // The admin port becomes the connection port and the data host is the same address before
        // updateUrls runs.
        found.port = found.adminPort;
        found.webdavHost = found.host;
        found.updateUrls();
        AppUtils.logMessage("[" + target.name + "]\n* HostName: " + found.name + "\n* AdminUrl: " + found.baseUrl
            + "\n* AdminID.: " + found.username + "\n* AdminPW.: ***" + "\n* DataUrl.: " + found.webdavUrl
            + "\n* DataID..: " + found.guestUser + "\n* DataPW..: ***" + "\n* RootPath: " + found.webdavPath
            + "\n* VendorID: " + found.vendorId + "\n* MAC.....: " + found.macAddress + "\n* UID.....: " + found.uid
            + "\n* Protocol: " + String.valueOf(found.protocol));
        // Continues the connection on this same thread, so openHost runs inside the discovery
        // call.
        service.openHost(found);
      }
    }
    catch (SocketException e)
    {
      e.printStackTrace();
    }
    // Reached after success and after a SocketException; in the latter case the socket may still
    // be null.
    if (socket != null)
      socket.close();
    AppUtils.logError("DiscoverHost", "Discover: " + (found == null ? "false" : "true"));
  }
  /**
   * Ends a failed attempt: destroys the given controller, clears hostOpening, alerts according to
   * offlineMode when showErrorDialog is set, hides the progress message unless silent, and
   * broadcasts so listeners see that opening stopped.
   */
  private void onOpenHostError(HostController hostController)
  {
    if (hostController != null) hostController.Destroy();
    hostOpening = false;
    if (showErrorDialog)
    {
      if (offlineMode)
        AppUtils.postUiAlert(activity, errorMessage, noStorageMessage);
      else
        AppUtils.postUiAlert(activity, systemErrorMessage, connectionFailedMessage);
    }
    if (!silentConnect)
      BaseActivity.instance.postHideMessage();
    sendLocalBroadcast(connectionIntent);
    AppUtils.logSection("OpenHostOnError", "");
  }
  /**
   * Shows the exception text when there is some, otherwise the string resource named by
   * resourceName.
   */
  private void showDbError(String errorText, String resourceName)
  {
    if (errorText == null || errorText.trim().length() == 0)
      AppUtils.showAlertByName(activity, resourceName, null);
    else
      AppUtils.showAlert(activity, errorText, null);
  }
  /**
   * Selects the stored host with this id or sets -1 when none matches, then saves the choice.
   * addHost only keeps ids above zero, so the call with 0 made by deleteHost normally leaves -1.
   */
  private void selectHostById(int hostId) // Select a host using its hostId attribute
  {
    selectedHostId = -1; // Assumption
    for (HostSettings entry : hostList)
    {
      if (entry.hostId != hostId)
        continue;
      selectedHostId = hostId;
      break;
    }
    savePreferences();
  }
  /**
   * Connects a host node: sets up a P2P tunnel when it has a UID, reads the firmware to choose
   * protocol and controller, maps the WebDAV port, matches or creates a stored record, then opens
   * the file library. Every failing path ends in onOpenHostError, except a first direct failure,
   * which starts HostConfigTask as a fallback.
   */
  final void openHost(HostSettings hostNode)
  {
    AppUtils.logSection("OpenHost", "SelectedID: " + String.valueOf(selectedHostId));
    hostOpening = true;
    // Broadcast so listeners see hostOpening set before the slow network work starts.
    sendLocalBroadcast(connectionIntent);
    if (hostNode != null) // A non-empty node
    {
      // Default controller for a direct connection; later branches may replace it with a P2P or
      // protocol-specific one.
      HostController controller = new HostController(hostNode, requestInterceptor, timeoutSeconds);
      boolean setupSuccessful = false;
      boolean noPortMap = false;
      int portValue = hostNode.uid.length(); // Holds the UID length first, later the port to be mapped
      boolean hasUid = portValue > 0;
      // The P2P branch runs only on the first attempt; after a fallback the node is treated as
      // directly reachable.
      if (hasUid && !fallbackTried) // Must establish a P2P tunnel
      {
        if (portValue == 12) // IOP-style P2P connection
        {
          controller = new MTHostIOP2P(getApplicationContext(), this.serviceKey, hostNode, 60);
          // A non-negative status means the device answered through this tunnel, which needs no
          // local port mapping, so noPortMap is set.
          if (controller.GetStatus(timeoutSeconds) >= 0)
          {
            setupSuccessful = true;
            noPortMap = true;
          }
        }
        else // TUTK-style P2P connection
        {
          if (p2pManager != null && p2pManager.connect(hostNode.uid, "Tutk.com", "P2P Platform") >= 0)
          {
            byte connectionMode = -1;
            St_SInfo stInfo = new St_SInfo();
            // The session mode stays -1 when IOTC_Session_Check does not return 0.
            if (IOTCAPIs.IOTC_Session_Check(p2pManager.sessionId, stInfo) == 0) // Session exists
              connectionMode = stInfo.Mode;
            AppUtils.logSection("GetMode", "Mode: " + String.valueOf(connectionMode));
            // Toasts must be shown on the UI thread, hence runOnUiThread.
            activity.runOnUiThread(new ConnectionModeToast(this, connectionMode));
            // Mode 1 is only accepted when specifically allowed
            if (connectionModeBlocked || connectionMode != 1)
            {
              // Tries up to 100 local ports starting at hostNode.port, each mapped with
              // hostNode.port minus 10000 as the second argument; for port 18080 it tries 18080,
              // 18081 and so on against 8080, and the first success becomes baseUrl.
              for (portValue = 0; portValue < 100; portValue++)
              {
                if (p2pManager.mapPort(hostNode.port + portValue, hostNode.port - 10000) >= 0)
                {
                  setupSuccessful = true;
                  hostNode.baseUrl = "http://" + hostNode.host + ":" + String.valueOf(hostNode.port + portValue);
                  break;
                }
              }
            }
            else
              activity.runOnUiThread(new ShowErrorDialogTask(this.activity, "_ErrorConnectionMode"));
          }
        }
      }
      else // No UID or already used a fallback mode
        setupSuccessful = true;
      // The firmware string is read from hostNode afterwards, so GetFirmwareVersion must succeed
      // before the protocol can be chosen.
      if (setupSuccessful && controller.GetFirmwareVersion(timeoutSeconds) == true)
      {
        if (hostNode.firmwareVersion.length() > 0) // Use the firmware version to decide the protocol
        {
          // Takes up to two characters after the first dot: 1.25.3 gives 25, while 2.3 gives only
          // 3, which matches no case and fails the setup.
          portValue = hostNode.firmwareVersion.indexOf(".");
          if (portValue >= 0)
          {
            String firmwareVersion = hostNode.firmwareVersion.substring(portValue + 1,
                Math.min(portValue + 3, hostNode.firmwareVersion.length()));
            // portValue now holds the WebDAV port that the later mapping loop uses.
            portValue = hostNode.webdavPort; // Versions 23 and 24 keep the default WebDAV port
            if (firmwareVersion.equalsIgnoreCase("23"))
            {
              hostNode.protocol = 2;
            }
            else if (firmwareVersion.equalsIgnoreCase("24"))
            {
              hostNode.protocol = 5;
            }
            else if (firmwareVersion.equalsIgnoreCase("21"))
            {
              // P2P hosts use the 18xxx value, which is the local side of the mapping made below,
              // while direct hosts use the 8xxx value.
              portValue = hasUid ? 18081 : 8081;
              hostNode.webdavPort = portValue;
              hostNode.webdavUrl = "http://" + hostNode.webdavHost + ":" + String.valueOf(hostNode.webdavPort);
              hostNode.webdavPath = "/webdav/disk1";
              hostNode.protocol = 5;
            }
            else if (firmwareVersion.equalsIgnoreCase("25"))
            {
              portValue = hasUid ? 18080 : 8080;
              hostNode.webdavPort = portValue;
              hostNode.webdavUrl = "http://" + hostNode.webdavHost + ":" + String.valueOf(hostNode.webdavPort);
              hostNode.webdavPath = "/webdav";
              hostNode.protocol = 5;
              controller = new RouterWebClient(hostNode, requestInterceptor, timeoutSeconds);
            }
            else if (firmwareVersion.equalsIgnoreCase("30") || firmwareVersion.equalsIgnoreCase("31"))
            {
              // The IOP-style tunnel keeps hostNode.port and protocol 4 with the current
              // controller; mapped tunnels and direct hosts use protocol 5 with an
              // HttpDeviceConnection.
              if (noPortMap)
              {
                portValue = hasUid ? hostNode.port : 8080;
                hostNode.webdavPort = portValue;
                hostNode.webdavUrl = "http://" + hostNode.webdavHost + ":" + String.valueOf(hostNode.webdavPort);
                hostNode.webdavPath = "/dav";
                hostNode.protocol = 4;
              }
              else
              {
                portValue = hasUid ? 18080 : 8080;
                hostNode.webdavPort = portValue;
                hostNode.webdavUrl = "http://" + hostNode.webdavHost + ":" + String.valueOf(hostNode.webdavPort);
                hostNode.webdavPath = "/dav";
                hostNode.protocol = 5;
                controller = new HttpDeviceConnection(hostNode, requestInterceptor, timeoutSeconds);
              }
            }
            else setupSuccessful = false; // Unsupported firmware version
            // On success the stored vendor id becomes the two-character firmware code, replacing
            // the one set by discovery.
            if (setupSuccessful == true) hostNode.vendorId = firmwareVersion;
          }
        }
      }
      else // Firmware version could not be obtained
        setupSuccessful = false;
      
      if (setupSuccessful)
      {
        // Maps the WebDAV port the same way as the admin port; if the first free local port is i
        // above the wanted one, webdavPort and its URL shift by i, so 18080 taken and 18081 free
        // gives 18081.
        if (hasUid && !noPortMap && p2pManager != null)
        {
          setupSuccessful = false; // Assumption
          for (int i = 0; i < 100; i++)
          {
            if (p2pManager.mapPort(portValue + i, portValue - 10000) >= 0) // Make sure port offsets are the same
            {
              if (i > 0)
              {
                hostNode.webdavPort += i;
                hostNode.webdavUrl = "http://" + hostNode.webdavHost + ":" + String.valueOf(hostNode.webdavPort);
              }
              setupSuccessful = true;
              break;
            }
          }
        }
        if (setupSuccessful)
        {
          controller.GetDeviceName(timeoutSeconds);
          controller.GetMAC(timeoutSeconds);
          // On a first attempt over Wi-Fi with no name reported, the connected network name is
          // used as the device name.
          if (!fallbackTried && lastOnWifi && hostNode.deviceName.length() == 0 && hostNode.name.length() == 0)
            hostNode.deviceName = connectedSsid;
          // Look for a matching HostID in the database
          int database_ID = -1;
          int listCount = hostList.size();
          HostSettings matchingHost = null;
          boolean canSaveHost = true;
          
          if (hasUid)
          {
            // P2P hosts are matched only by UID, ignoring case.
            for (HostSettings entry : hostList) // Compare P2P IDs
            {
              if (entry.uid.equalsIgnoreCase(hostNode.uid))
              {
                database_ID = entry.hostId;
                matchingHost = entry;
                break;
              }
            }
          }
          else
          {
            canSaveHost = false;
            // Without a MAC the search is by name, then by the first stored entry with an empty
            // name.
            if (hostNode.macAddress.length() == 0) // Empty MAC
            {
              for (HostSettings entry : hostList)
              {
                if (entry.name.equalsIgnoreCase(hostNode.name))
                {
                  database_ID = entry.hostId;
                  matchingHost = entry;
                  break;
                }
              }
              if (database_ID == -1) // Use the first entry that has an empty name
              {
                for (HostSettings entry : hostList)
                {
                  if (entry.name.length() == 0)
                  {
                    database_ID = entry.hostId;
                    matchingHost = entry;
                    break;
                  }
                }
              }
            }
            else // Not an empty MAC
            {
              // With a MAC the search tries MAC plus host address, then on a first attempt MAC
              // with empty host and UID, then any unnamed entry or a same-named entry without a
              // MAC.
              for (HostSettings entry : hostList)
              {
                if (entry.macAddress.equalsIgnoreCase(hostNode.macAddress) && entry.host.equalsIgnoreCase(hostNode.host))
                {
                  database_ID = entry.hostId;
                  matchingHost = entry;
                  break;
                }
              }
              if (!fallbackTried && database_ID == -1) // Try again with an entry without host and UID
              {
                for (HostSettings entry : hostList)
                {
                  if (entry.macAddress.equalsIgnoreCase(hostNode.macAddress) && entry.host.length() == 0 && entry.uid.length() == 0)
                  {
                    database_ID = entry.hostId;
                    matchingHost = entry;
                    break;
                  }
                }
              }
              if (database_ID == -1) // Still could not find it
              {
                for (HostSettings entry : hostList)
                {
                  if (entry.name.length() == 0 || (entry.name.equalsIgnoreCase(hostNode.name) && entry.macAddress.length() == 0))
                  {
                    database_ID = entry.hostId;
                    matchingHost = entry;
                    break;
                  }
                }
              }
              else if (fallbackTried == false) // Save this record after connecting to it
                canSaveHost = true;
            }
            if (database_ID == -1) // We could not find a matching entry
            {
              // With exactly one stored host, its id is reused only when its MAC is empty;
              // otherwise it is kept only as the naming source and a new row is added.
              if (listCount == 1)
              {
                try
                {
                  matchingHost = hostList.get(0); // Use this host
                  if (matchingHost != null)
                  {
                    if (matchingHost.macAddress.length() == 0) database_ID = matchingHost.hostId;
                  }
                }
                catch (IndexOutOfBoundsException e)
                {
                  e.printStackTrace();
                }
              }
              if (fallbackTried == false)
                canSaveHost = true; // Save this as a new record
            }
          }
          // Apply temporary name transformations and/or set a database ID
          if (hostNode.name.isEmpty() || hostNode.name.equalsIgnoreCase(this.defaultHostName))
          {
            if ((canSaveHost == false && listCount != 1) || hostNode.deviceName.isEmpty())
            {
              if (matchingHost != null && database_ID != -1) // Instead use the name of the matching host
                hostNode.name = matchingHost.name;
            }
            else hostNode.name = hostNode.deviceName; // Use the reported product name
          }
          if (database_ID != -1) hostNode.hostId = database_ID; // Data from our records
          controller.CheckAuthorization(timeoutSeconds);
          // A matched record is updated in place; otherwise addHost inserts a row and gives
          // hostNode its new id.
          if (database_ID == -1) addHost(hostNode); else updateHost(hostNode);
          selectHostById(hostNode.hostId);
          HostSettings selectedHost = null;
          // The entry is looked up again because updateHost copies hostNode into the list object,
          // and that list object is what becomes currentHost.
          for (HostSettings entry : hostList)
          {
            if (entry.hostId == this.selectedHostId)
            {
              selectedHost = entry;
              break;
            }
          }
          
          if (selectedHost != null)
          {
            // Attempt to open the file library
            if (selectedHost.status == 0 || !selectedHost.connect(this.activity, controller, timeoutSeconds, storageDirectory, masterDirectory,
              backupDirectory, publicDirectory, transfersDirectory, unknownDirectory, extraDirectories, defaultDirectories, hideExtension)) // No file access
            {
              onOpenHostError(controller);
            }
            else // The file system is operational
            {
              // The IOP-style tunnel with a working file layer always uses UTC time.
              if (noPortMap && selectedHost.fileIO != null)
                useUtcTime = true;
              boolean opened = false;
              try
              {
                currentHost = selectedHost;
                // Sends local time with zone offset unless UTC mode is on or the controller is an
                // HttpDeviceConnection, which both get a UTC stamp in a different field order.
                if (!useUtcTime && !(currentHost.hostController instanceof HttpDeviceConnection))
                  currentHost.hostController.SetTime(AppUtils.formatDate(null, "yyyyMMddHHmmssZ", null));
                else
                  currentHost.hostController.SetTime(AppUtils.formatDate(null, "MMddHHmmyyyy.ss", TimeZone.getTimeZone("UTC")));
                if (currentHost.fileIO != null)
                {
                  currentHost.fileIO.SetExternalMime(externalMimeTypes);
                  currentHost.fileIO.SetHideExtensionList(hiddenExtensions);
                  currentHost.fileIO.SetHideUnknown(hideUnknownFiles);
                  currentHost.fileIO.SetOverwriteIfExists(overwriteExisting);
                  currentHost.fileIO.SetSortParams(sortBy, sortOrder);
                  currentHost.fileIO.SetSupportedExtensions(supportedExtensions);
                }
                isConnected = true;
                hostOpening = false;
                // A null fileIO throws here; the catch below undoes the connection.
                offlineMode = (currentHost.fileIO.iStatusCode == 404);
                if (refreshIntervalSeconds > 0) // Schedule an auto-refresh task
                {
                  refreshTimer = new Timer();
                  if (refreshTimer != null)
                  {
                    try
                    {
                      // The first refresh runs after 1 ms, then every refreshIntervalSeconds; 60
                      // gives a 60000 ms period.
                      refreshTimer.schedule(new ServiceCheckTask(this), 1L, refreshIntervalSeconds * 1000);
                    }
                    catch (IllegalArgumentException e)
                    {
                      e.printStackTrace();
                    }
                    catch (IllegalStateException e)
                    {
                      e.printStackTrace();
                    }
                  }
                }
                if (!silentConnect)
                  BaseActivity.instance.postHideMessage();
                sendLocalBroadcast(connectionIntent);
                opened = true;
              }
              catch (NullPointerException e)
              {
                e.printStackTrace();
              }
              // Undoes the partly set state so isConnectedToHost reports false.
              if (!opened)
              {
                isConnected = false;
                currentHost = null;
                onOpenHostError(null);
              }
            }
          }
        }
        else
        {
          onOpenHostError(controller);
        }
      }
      else
      {
        // A P2P host or a second attempt gives up; a first direct failure marks fallbackTried and
        // hands the node, or null when skipSelectedHost is set, to HostConfigTask.
        if (hasUid || fallbackTried)
          onOpenHostError(controller);
        else // Try a fallback mode
        {
          fallbackTried = true;
          if (skipSelectedHost) hostNode = null; // Discard this host for new entries
          try
          {
            new HostConfigTask(this).execute(hostNode);
          }
          catch (IllegalStateException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
  /**
   * Static setter used by helper classes.
   */
  static void clearWifiPassword(MTFileService service)
  {
    service.wifiPassword = null;
  }
  public static void setHookA()
  {
  }
  public static void setHookB()
  {
  }
  /**
   * Static reset used by helper classes once the added network is handled.
   */
  static void resetWifiNetworkId(MTFileService service)
  {
    service.wifiNetworkId = -1;
  }
  /**
   * Aborts every queued transfer of this operation type but leaves them in the list; one status 6
   * broadcast is sent only if at least one was aborted.
   */
  public final void cancelOperationsOfType(int operationType)
  {
    boolean hasAborted = false;
    for (FileTransfer transfer : operations)
    {
      if (transfer.operation != operationType)
        continue;
      transfer.abort();
      hasAborted = true;
    }
    if (hasAborted) sendOperationStatus(6, null, 0, true);
  }
  /**
   * reserved 0 shows no message and any other value shows the connecting text, with 2 also marking
   * the attempt silent. A call while already opening only updates those flags. Id -1 means the
   * saved selection, any still negative id triggers autoSelectHost, and 0 probes a host with
   * default credentials without using a stored record.
   */
  public final void connectHost(int hostId, boolean showErrorDialog, int reserved)
  {
    int matched = 0;
    AppUtils.logSection("Connect", "ID: " + String.valueOf(hostId));
    if (reserved != 0) BaseActivity.instance.setMessage(connectingMessage);
    if (hostOpening) // Already connecting
    {
      silentConnect = (reserved == 2);
      this.showErrorDialog = showErrorDialog;
      return;
    }
    hostOpening = true;
    if (hostId == -1) hostId = selectedHostId; // Take the previously selected ID
    // Example: saved selection -1 and a failed insert leave hostId at -1, which matches no entry
    // and ends in onOpenHostError.
    if (hostId < 0) hostId = autoSelectHost(); // Auto-select
    if (hostId != 0)
    {
      // Scan the loaded host list for a matching ID
      for (HostSettings entry : hostList)
      {
        if (entry.hostId != hostId) continue; // Wrong host
        selectHostById(hostId);
        silentConnect = (reserved == 2);
        this.showErrorDialog = showErrorDialog;
        // The probe gets a HostSettings built from the entry rather than the list object itself.
        probeHost(new HostSettings(entry));
        matched = 1;
        break;
      }
      if (matched == 0) // This ID entry did not exist in the host list
        onOpenHostError(null);
    }
    else // No node selected
    {
      HostSettings settings = new HostSettings(defaultUser, defaultPassword); // Default credentials
      this.showErrorDialog = showErrorDialog;
      probeHost(settings);
    }
  }
  /**
   * Aborts the item's transfer and reports its state after the abort together with the target file
   * name.
   */
  public final void cancelOperation(FileItem item) // Cancel the operation associated with this item
  {
    FileTransfer transfer = item.transfer;
    if (transfer != null)
    {
      transfer.abort();
      sendOperationStatus(transfer.state, AppUtils.getFileName(transfer.targetPath, true), 0, false);
    }
  }
  /**
   * Starts a SingleFileTask for the given host; a failure to start leaves hostOpening as set by
   * the caller.
   */
  public final void probeHost(HostSettings defaultHost)
  {
    try
    {
      new SingleFileTask(this).execute(defaultHost);
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
    }
  }
  public final void setHiddenExtensions(String newValue)
  {
    hiddenExtensions = newValue;
  }
  /**
   * Posts or replaces the single notification with id notificationId. With maxProgress above 0 the
   * bar is indeterminate and the summary shows the count, so 3 and 10 give 3 / 10; otherwise a
   * non-negative progress is a percent bar, and a negative one, as from abortBackup, shows no bar.
   */
  public final void showNotification(String title, String message, int progress, int maxProgress, Bitmap icon)
  {
    if (notifier != null)
    {
      Notification.Builder notification = new Notification.Builder(activity);
      notification.setOnlyAlertOnce(true);
      notification.setContentIntent(contentIntent);
      notification.setContentTitle(title);
      notification.setAutoCancel(true);
      notification.setSmallIcon(notificationIcon);
      // When enabled, vibrates for 1000 ms after no delay, then pauses 500 ms.
      notification.setVibrate(vibrateEnabled ? (new long[] {1000L, 500L}) : null);
      if (icon != null)
        notification.setLargeIcon(icon);

      Notification.BigTextStyle notificationStyle = new Notification.BigTextStyle();
      if (message != null)
        notificationStyle.bigText(Html.fromHtml(message));
      if (maxProgress > 0) // Show a progress bar
      {
        notificationStyle.setSummaryText(String.format("%d / %d", progress, maxProgress));
        notification.setProgress(0, 0, true);
      }
      else if (progress >= 0)
        notification.setProgress(100, progress, false);
      notification.setStyle(notificationStyle);
      // Notify
      notifier.notify(this.notificationId + 0, notification.build());
    }
  }
  /**
   * Copies the values into the list held by this service rather than keeping the caller's list.
   */
  public final void setExternalMimeTypes(List<String> mimeTypes)
  {
    AppUtils.replaceListContents(externalMimeTypes, mimeTypes);
  }
  /**
   * Broadcasts only when the mode really changes.
   */
  public final void setOfflineMode(boolean newValue)
  {
    boolean currentMode = offlineMode;
    offlineMode = newValue;
    if (currentMode != offlineMode)
      sendLocalBroadcast(connectionIntent);
  }
  public final boolean isConfigured()
  {
    return configured;
  }
  /**
   * Sets up the service for an activity; needs onCreate to have run, because without the
   * notification manager it returns false. Each call resets sort, timeout and refresh settings,
   * reloads hostList from the database and builds a new browser. Returns true only once the
   * browser exists.
   */
  public final boolean configure(Activity ownerActivity, PendingIntent contentIntent, String username, String password, String defaultHost, String storage, String master, String backup, String pub, String localTransfers, String transfers, String unknown, List<String> extras)
  {
    activity = ownerActivity;
    if (notifier != null)
    {
      notificationId = 1;
      this.notificationIcon = com.evvetro.AirBox.R.drawable.ic_stat_notify;
      this.largeIcon = BitmapFactory.decodeResource(this.activity.getResources(), com.evvetro.AirBox.R.drawable.ic_launcher);
      this.contentIntent = contentIntent;
      // If the table cannot be created, configure stops here and returns false with configured
      // unchanged.
      if (createHostTable()) // Always create the Host table if it [still] does not exist
      {
        sortBy = 0;
        sortOrder = 0;
        refreshIntervalSeconds = 60;
        timeoutSeconds = 10;
        checkConnection = true;
        hasSavedSettings = false;
        if (username != null) defaultUser = username;
        if (password != null) defaultPassword = password;
        if (defaultHost != null) defaultHostName = defaultHost;
        skipSelectedHost = false;
        configured = true;
        this.storageDirectory = storage;
        this.masterDirectory = master;
        this.backupDirectory = backup;
        this.publicDirectory = pub;
        this.localTransfersDirectory = localTransfers;
        this.transfersDirectory = transfers;
        this.unknownDirectory = unknown;
        AppUtils.replaceListContents(extraDirectories, extras);
        localDefaultDirectories = false;
        defaultDirectories = true;
        hideExtension = false;
        try
        {
          // Cleared first so a repeated configure does not duplicate entries.
          hostList.clear();
          SQLiteDatabase db = AppUtils.openDatabase(this.activity, AppUtils.databaseFile, 0);
          if (db != null)
          {
            try
            {
              Cursor cursor = db.rawQuery("SELECT * FROM Host", null);
              // Read and append a HostSettings object from every Host record
              while (cursor.moveToNext())
              {
                HostSettings hostSettings = new HostSettings();
                hostSettings.hostId = cursor.getInt(0);
                // Every text column is read null-safe and trimmed, so stored nulls become empty
                // strings that later equals and length checks can use.
                String data = cursor.getString(1); if (data == null) data = ""; hostSettings.name = data.trim();
                data = cursor.getString(2); if (data == null) data = ""; hostSettings.baseUrl = data.trim();
                data = cursor.getString(3); if (data == null) data = ""; hostSettings.username = data.trim();
                data = cursor.getString(4); if (data == null) data = ""; hostSettings.password = data.trim();
                data = cursor.getString(5); if (data == null) data = ""; hostSettings.webdavUrl = data.trim();
                data = cursor.getString(6); if (data == null) data = ""; hostSettings.guestUser = data.trim();
                data = cursor.getString(7); if (data == null) data = ""; hostSettings.guestPassword = data.trim();
                data = cursor.getString(8); if (data == null) data = ""; hostSettings.webdavPath = data.trim();
                data = cursor.getString(9); if (data == null) data = ""; hostSettings.vendorId = data.trim();
                data = cursor.getString(10); if (data == null) data = ""; hostSettings.macAddress = data.trim();
                data = cursor.getString(11); if (data == null) data = ""; hostSettings.uid = data.trim();
                hostSettings.protocol = cursor.getInt(12);
                try
                {
                  int position = hostSettings.baseUrl.indexOf("://");
                  if (position >= 0)
                  {
                    position += 3;
                    int portOffset = hostSettings.baseUrl.indexOf(":", position);
                    if (portOffset >= 0)
                      hostSettings.port = Integer.parseInt(hostSettings.baseUrl.substring(portOffset + 1));
                    else
                      portOffset = hostSettings.baseUrl.length();
                    hostSettings.host = hostSettings.baseUrl.substring(position, portOffset);
                  }
                }
                catch (IndexOutOfBoundsException e)
                {
                  e.printStackTrace();
                }
                catch (NumberFormatException e)
                {
                  e.printStackTrace();
                }
                hostSettings.setLogin(null, null);
                hostList.add(hostSettings);
              }
              // Reached only when the loop ends without an exception; the database is closed in
              // either case.
              if (cursor != null)
                cursor.close();
            }
            catch (IllegalArgumentException e)
            {
              e.printStackTrace();
            }
            catch (ClassCastException e)
            {
              e.printStackTrace();
            }
            catch (SQLiteException e)
            {
              e.printStackTrace();
            }
            catch (UnsupportedOperationException e)
            {
              e.printStackTrace();
            }
            db.close();
          }
        }
        catch (UnsupportedOperationException e)
        {
          e.printStackTrace();
        }
        try
        {
          int hostCount = hostList.size();
          for (int i = 0; i < hostCount; i++)
          {
            HostSettings node = hostList.get(i);
            if (node == null)
              continue;
            AppUtils.logSection("LoadHostsFromDB",
              "Host[ " + String.valueOf(i) + " ]\n" + 
              "* ID......: " + String.valueOf(node.hostId) + "\n" + 
              "* HostName: " + node.name + "\n" + 
              "* AdminUrl: " + node.baseUrl + "\n" + 
              "* AdminID.: " + node.username + "\n" + 
              "* AdminPW.: ***\n" + 
              "* DataUrl.: " + node.webdavUrl + "\n" + 
              "* DataID..: " + node.guestUser + "\n" + 
              "* DataPW..: ***\n" + 
              "* RootPath: " + node.webdavPath + "\n" + 
              "* VendorID: " + node.vendorId + "\n" + 
              "* MAC.....: " + node.macAddress + "\n" + 
              "* UID.....: " + node.uid + "\n" + 
              "* Protocol: " + String.valueOf(node.protocol));
          }
        }
        catch (IndexOutOfBoundsException e)
        {
          e.printStackTrace();
        }
        
        // An empty table gets a default host inserted and selected.
        if (hostList.isEmpty()) // Add a default host
          autoSelectHost();
        browser = new LocalFileStorage(this.activity, AppUtils.removeTrailingSlash(AppUtils.externalPath), 
            AppUtils.removeTrailingSlash(AppUtils.appCachePath), this.masterDirectory, this.backupDirectory, this.localTransfersDirectory, this.unknownDirectory, null, this.localDefaultDirectories, this.hideExtension);
        if (browser != null)
        {
          browser.SetSortParams(sortBy, sortOrder); // Set the sorting order
          return true;
        }
      }
    }
    return false;
  }
  /**
   * Queues one transfer per item, links each item to its transfer and starts the first waiting
   * one. Needs a target and a non-empty list; an exception while adding stops the loop but keeps
   * transfers already queued.
   */
  public final boolean startOperations(FileManager sourceSystem, FileManager targetSystem, List<FileItem> todoList, int operationCode, boolean overWrite)
  {
    boolean hasOperations = false; // No initial success
    if (targetSystem != null && todoList != null && !todoList.isEmpty())
    {
      try
      {
        for (FileItem fsItem : todoList)
        {
          FileTransfer fileTransfer = new FileTransfer(operationCode, fsItem, sourceSystem, targetSystem, overWrite, operationCallback);
          operations.add(fileTransfer);
          fsItem.transfer = fileTransfer;
          hasOperations = true;
        }
      }
      catch (ClassCastException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (UnsupportedOperationException e)
      {
        e.printStackTrace();
      }
      if (hasOperations) scheduleOperations();
      AppUtils.logSection("OperationStart", "\n" + 
        "* Operation: " + String.valueOf(operationCode) + "\n" + 
        "* Count....: " + String.valueOf(todoList.size()) + "\n" + 
        "* Started..: " + String.valueOf(hasOperations));
    }
    return hasOperations;
  }
  /**
   * Attaches queued transfers to the items of the folder shown by fileSystem. A transfer from this
   * system matches by its name and one into it by targetPath; unmatched transfers of operations 1,
   * 2, 4, 5 and 7 whose parent path is the current folder are inserted as placeholder items at the
   * front.
   */
  public final boolean linkOperations(FileManager fileSystem, List<FileItem> componentList)
  {
    boolean hasLinks = false;
    if (fileSystem != null)
    {
      String currentPath = fileSystem.GetFilePath(null, true);
      // Finished transfers are dropped first so they do not reappear as placeholders.
      removeFinishedOperations();
      // Scan operations for items belonging to the current context
      int insertIndex = 0;
      for (FileTransfer transfer : operations)
      {
        String relativePath = null;
        if (transfer.source == fileSystem)
          relativePath = transfer.name;
        else if (transfer.fileSystem == fileSystem)
          relativePath = transfer.targetPath;
        if (relativePath != null) // Located an associated item
        {
          boolean pathFound = false;
          if (!componentList.isEmpty())
          {
            for (FileItem fsItem : componentList)
            {
              // An item matches only when it lies under the current path and its path equals the
              // transfer's path exactly.
              if (fsItem.path.startsWith(currentPath) && fsItem.path.compareTo(relativePath) == 0) // Associate files
              {
                fsItem.transfer = transfer;
                hasLinks = true;
                pathFound = true;
              }
            }
          }
          if (!pathFound) // Not found in the given list
          {
            String parentPath = AppUtils.getParentPath(relativePath);
            switch (transfer.operation)
            {
              case 1:
              case 2:
              case 4:
              case 5:
              case 7:
              {
                if (parentPath.compareTo(currentPath) == 0) // The item belongs to this folder
                {
                  FileItem fsItem = new FileItem("", transfer.name, 0L, -1L, transfer.fileType == 10, 0L, hideExtension);
                  fsItem.type = transfer.fileType;
                  fsItem.transfer = transfer;
                  try
                  {
                    // insertIndex keeps placeholders at the top in the same order as the queue.
                    componentList.add(insertIndex, fsItem);
                    insertIndex++;
                    hasLinks = true;
                  }
                  catch (ClassCastException e)
                  {
                    e.printStackTrace();
                    // A failed insert still counts as linked, so the caller refreshes anyway.
                    hasLinks = true;
                  }
                  catch (IllegalArgumentException e)
                  {
                    e.printStackTrace();
                    hasLinks = true;
                  }
                  catch (UnsupportedOperationException e)
                  {
                    e.printStackTrace();
                    hasLinks = true;
                  }
                  catch (IndexOutOfBoundsException e)
                  {
                    e.printStackTrace();
                    hasLinks = true;
                  }
                }
                break;
              }
              default:
                break;
            }
          }
        }
      }
      AppUtils.logSection("OperationLink", "\n" + 
        "* CurrentPath: " + currentPath + "\n" + 
        "* Result.....: " + String.valueOf(hasLinks));
      return hasLinks;
    }
    return hasLinks;
  }
  /**
   * Saves a WPA network for the SSID and key, replacing any saved entry with the same SSID. If
   * Wi-Fi was already connected, it waits 60 seconds before going on; otherwise it enables and
   * reconnects at once. If Wi-Fi is off, it turns it on and retries after 15 seconds. Returns
   * whether the network was added, or whether Wi-Fi could be turned on.
   */
  public final boolean connectWifi(String networkSsid, String networkPassword)
  {
    boolean success = false;
    AppUtils.logBanner("WiFiConnect", String.valueOf(networkSsid) + "@***");
    // Stored in fields first so the values outlast this call for the delayed runnables.
    wifiPassword = networkPassword;
    wifiSsid = networkSsid;
    try
    {
      WifiConfiguration wifiConfiguration = new WifiConfiguration();
      // WifiConfiguration expects both SSID and key wrapped in double quotes for plain text
      // values.
      wifiConfiguration.preSharedKey = String.format("\"%s\"", wifiPassword);
      wifiConfiguration.SSID = String.format("\"%s\"", wifiSsid);
      WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null) // A manager to handle Wi-Fi connections is available
      {
        if (wifiManager.isWifiEnabled())
        {
          // Check if a Wi-Fi connection is active
          boolean matched = false;
          ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivityManager != null)
          {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null)
            {
              if (networkInfo.isAvailable() && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                matched = true;
            }
          }
          wifiManager.disconnect(); // Terminate the current wifi connection
          // Remove all saved references to our target connection
          List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
          if (configurations != null)
          {
            int itemLength = configurations.size();
            // Walks backwards so removals cannot shift entries that are still to be visited.
            for (int i = itemLength - 1; i >= 0; i--)
            {
              WifiConfiguration config = configurations.get(i);
              if (config == null || config.SSID == null)
                continue; // Ignore null configs
              // Both sides are quoted, so the comparison is exact and case-sensitive.
              if (config.SSID.compareTo(wifiConfiguration.SSID) == 0) // A matching SSID
                wifiManager.removeNetwork(config.networkId);
            }
          }
          wifiNetworkId = wifiManager.addNetwork(wifiConfiguration);
          if (wifiNetworkId >= 0) // Successful addition of the requested configuration
            success = true;
          if (success) // Save the added configuration
            wifiManager.saveConfiguration();
          if (matched) // A Wi-Fi connection was active
          {
            if (handler != null)
              handler.postDelayed(new WifiTimeoutRunnable(this), 60000L); // Continue after 1 minute
          }
          else // Attempt to establish a connection with the new configuration
          {
            // enableNetwork with true disables the other networks so the device joins this one;
            // the pending id is cleared once the join is started.
            if (wifiManager.enableNetwork(wifiNetworkId, true))
            {
              wifiManager.reconnect();
              wifiNetworkId = -1;
            }
          }
        }
        else // The Wifi service is turned off on the device
        {
          success = wifiManager.setWifiEnabled(true);
          if (success && handler != null)
            handler.postDelayed(new WifiRetryRunnable(this), 15000L); // Continue after 15 seconds
        }
      }
    }
    catch (IllegalFormatException illegalFormatException)
    {
      illegalFormatException.printStackTrace();
    }
    catch (IndexOutOfBoundsException indexOutOfBoundsException)
    {
      indexOutOfBoundsException.printStackTrace();
    }
    catch (NullPointerException nullPointerException)
    {
      nullPointerException.printStackTrace();
    }
    AppUtils.logError("WiFiConnect", "Result: " + (success ? "true" : "false"));
    return success;
  }
  /**
   * Counts finished transfers too until removeFinishedOperations drops them.
   */
  public final int countOperations(int operationType)
  {
    int count = 0;
    for (FileTransfer transfer : operations)
    {
      if (transfer.operation == operationType) count++;
    }
    return count;
  }
  /**
   * When connected it gives the no-storage text in offline mode and the no-record text otherwise;
   * when not connected it gives the connecting or the failed text.
   */
  public final String getStatusText()
  {
    if (isConnectedToHost())
    {
      return offlineMode == true ? noStorageMessage : AppUtils.getStringByName(activity, "_NoRecord");
    }
    else
    {
      return hostOpening == true ? connectingMessage : connectionFailedMessage;
    }
  }
  /**
   * Stops the refresh timer, resets the flags, releases currentHost, broadcasts and closes the P2P
   * tunnel. With a non-null node it then opens that host at once, with hostOpening already set.
   * onDestroy passes null to disconnect only.
   */
  public final void disconnectHost(HostSettings hostNode)
  {
    AppUtils.logSection("Disconnect", "HostName: " + (hostNode == null ? "<null>" : hostNode.name));
    if (refreshTimer != null)
    {
      refreshTimer.cancel(); // Stop the refresh timer
      refreshTimer = null;
    }
    resetFlags();
    hostOpening = (hostNode != null);
    if (currentHost != null) // A host connection is in place
    {
      currentHost.release();
      currentHost = null;
    }
    sendLocalBroadcast(connectionIntent);
    if (p2pManager != null) p2pManager.disconnect();
    if (hostOpening) openHost(hostNode);
  }
  public final void setServiceKey(String newValue)
  {
    if (newValue != null) serviceKey = newValue;
  }
  public final void setSupportedExtensions(List<String> extensions)
  {
    AppUtils.replaceListContents(supportedExtensions, extensions);
  }
  /**
   * Marks the service as not connected.
   */
  public final void openUsbStorage()
  {
    usbPath = null;
    isConnected = false;
    if (usbPath != null) // Never true, as the path is cleared above
    {
      currentHost = new HostSettings();
      if (currentHost != null)
      {
        currentHost.name = "USB Storage";
        currentHost.protocol = 3;
        if (currentHost.connect(this.activity, null, timeoutSeconds, usbPath, masterDirectory, backupDirectory, publicDirectory,
            transfersDirectory, unknownDirectory, extraDirectories, defaultDirectories, hideExtension))
        {
          isConnected = true;
        }
        else if (currentHost.fileIO != null)
        {
          FileManager fileIO = currentHost.fileIO;
          String sRootPath = fileIO.sRootPath;
          fileIO.sRootPath = sRootPath + File.separator + "Android" + File.separator + "data" + File.separator
              + this.activity.getPackageName();
          isConnected = currentHost.fileIO.IsReady(true, null);
        }
        if (isConnected)
        {
          currentHost.fileIO.bLocal = false;
          currentHost.fileIO.bExternal = true;
        }
      }
    }
  }
  /**
   * Upper-cases with the default locale; null clears the filter.
   */
  public final void setBssidFilter(String bssidPrefix)
  {
    bssidFilter = bssidPrefix == null ? null : bssidPrefix.toUpperCase(Locale.getDefault());
  }
  /**
   * Deletes the row by ID, removes the matching list entry and clears the selection if it pointed
   * there. Returns true only when a row was deleted and a list entry removed; otherwise an alert
   * is shown.
   */
  public final boolean deleteHost(HostSettings hostNode)
  {
    String dbError = null;
    boolean success = false;
    if (hostNode != null)
    {
      SQLiteDatabase db = AppUtils.openDatabase(activity, AppUtils.databaseFile, 0);
      if (db != null)
      {
        try
        {
          if (db.delete("Host", "ID=" + String.valueOf(hostNode.hostId), null) > 0)
          {
            for (int i = 0; i < hostList.size(); i++)
            {
              HostSettings settings = hostList.get(i);
              if (settings == null || settings.hostId != hostNode.hostId)
                continue; // Keep looking
              hostList.remove(i);
              if (selectedHostId == settings.hostId)
                selectHostById(0);
              success = true;
              break;
            }
          }
        }
        catch (IndexOutOfBoundsException e)
        {
          e.printStackTrace();
          dbError = e.getLocalizedMessage();
        }
        catch (SQLiteException e)
        {
          e.printStackTrace();
          dbError = e.getLocalizedMessage();
        }
        catch (UnsupportedOperationException e)
        {
          e.printStackTrace();
          dbError = e.getLocalizedMessage();
        }
        db.close();
      }
    }
    if (!success) // An error occurred
      showDbError(dbError, "_ErrorDbRecordDelete");
    return success;
  }
  public final Bitmap getLargeIcon()
  {
    return largeIcon;
  }
  /**
   * Inserts a row, sets hostNode.hostId to the new row id and appends hostNode to hostList.
   * Success then depends on updateHost rewriting the same row and finding the entry just added;
   * any failure shows an alert.
   */
  public final boolean addHost(HostSettings hostNode)
  {
    String dbError = null;
    boolean success = false;
    SQLiteDatabase db;
    if (hostNode != null && (db = AppUtils.openDatabase(activity, AppUtils.databaseFile, 0)) != null)
    {
      try
      {
        ContentValues values = new ContentValues();
        values.put("HostName", hostNode.name);
        values.put("AdminUrl", hostNode.baseUrl);
        values.put("AdminID", hostNode.username);
        values.put("AdminPW", hostNode.password);
        values.put("DataUrl", hostNode.webdavUrl);
        values.put("DataID", hostNode.guestUser);
        values.put("DataPW", hostNode.guestPassword);
        values.put("RootPath", hostNode.webdavPath);
        values.put("VendorID", hostNode.vendorId);
        values.put("MAC", hostNode.macAddress);
        values.put("UID", hostNode.uid);
        values.put("Protocol", Integer.valueOf(hostNode.protocol));
        long insert = db.insert("Host", null, values);
        // insert returns -1 on failure, so only positive ids are accepted and no stored host gets
        // id 0 here.
        if (insert > 0L)
        {
          hostNode.hostId = (int) insert;
          hostList.add(hostNode);
          success = true;
        }
      }
      catch (ClassCastException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
        dbError = e.getLocalizedMessage();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
        dbError = e.getLocalizedMessage();
      }
      catch (UnsupportedOperationException e)
      {
        e.printStackTrace();
        dbError = e.getLocalizedMessage();
      }
      db.close();
    }
    if (success)
      success = updateHost(hostNode);
    else
      showDbError(dbError, "_ErrorDbRecordAdd");
    return success;
  }
  public final void cancelNotification()
  {
    if (notifier != null)
      notifier.cancel(notificationId);
  }
  /**
   * Rewrites every column of the row with this id using bound parameters, then copies hostNode
   * into the list entry with the same id. Success needs both, so if the list holds no such entry
   * an alert is shown even though the SQL ran.
   */
  public final boolean updateHost(HostSettings hostNode)
  {
    String dbError = null;
    boolean success = false;
    if (hostNode != null)
    {
      SQLiteDatabase db = AppUtils.openDatabase(activity, AppUtils.databaseFile, 0);
      if (db != null)
      {
        try
        {
          String sql = 
              "UPDATE Host SET " + 
              "HostName=?, " + 
              "AdminUrl=?, " + 
              "AdminID=?, " + 
              "AdminPW=?, " + 
              "DataUrl=?, " + 
              "DataID=?, " + 
              "DataPW=?, " + 
              "RootPath=?, " + 
              "VendorID=?, " + 
              "MAC=?, " + 
              "UID=?, " + 
              "Protocol=? " + 
              "WHERE ID=?";
          db.execSQL(sql, new Object[] { hostNode.name, hostNode.baseUrl, hostNode.username, hostNode.password,
              hostNode.webdavUrl, hostNode.guestUser, hostNode.guestPassword, hostNode.webdavPath,
              hostNode.vendorId, hostNode.macAddress, hostNode.uid,
              Integer.valueOf(hostNode.protocol), Integer.valueOf(hostNode.hostId) });
          
          for (HostSettings settings : hostList)
          {
            if (settings == null || settings.hostId != hostNode.hostId)
              continue; // Ignore
            settings.copyFrom(hostNode);
            success = true;
            break;
          }
        }
        catch (SQLiteException e)
        {
          e.printStackTrace();
          dbError = e.getLocalizedMessage();
        }
        db.close();
      }
    }
    if (!success) // An error occurred
      showDbError(dbError, "_ErrorDbRecordEdit");
    return success;
  }
  /**
   * Returns the live list; changes made by callers show in the service.
   */
  public final List getHostList()
  {
    return hostList;
  }
  /**
   * Both are needed because isConnected is set before currentHost is cleared on some failure
   * paths.
   */
  public final boolean isConnectedToHost()
  {
    return isConnected && currentHost != null;
  }
  public final boolean isOpening()
  {
    return hostOpening;
  }
  public final boolean isWorking() // Opening a host or running file operations
  {
    return hostOpening || hasPendingOperations;
  }
  public final boolean isLoggedIn() // The current host took a guest account's password (status 2 or 3)
  {
    return isConnectedToHost() && currentHost.isConnected();
  }
  public final int getStatusIcon() // Status dot: green connected, red offline, silver not connected
  {
    if (!isConnectedToHost()) return com.evvetro.AirBox.R.drawable.mt_016_ball_silver;
    return offlineMode ? com.evvetro.AirBox.R.drawable.mt_016_ball_red : com.evvetro.AirBox.R.drawable.mt_016_ball_green;
  }
  public final boolean isOffline()
  {
    return offlineMode;
  }
  public final boolean isUtcMode()
  {
    return useUtcTime;
  }
  public final boolean hasWifiSsid()
  {
    return wifiSsid != null;
  }
  public final int getSelectedHostId()
  {
    return selectedHostId;
  }
  public final void clearAutoRefresh()
  {
    skipRefresh = false;
  }
  public final void showUnknownFiles()
  {
    hideUnknownFiles = false;
  }
  /**
   * Every bind gets the same binder instance.
   */
  @Override
  public IBinder onBind(Intent bindIntent)
  {
    AppUtils.logSection("onBind", "");
    return binder;
  }
  /**
   * Sets defaults for every setting, restores the saved host selection and auto-backup flag, and
   * registers the battery, connectivity and P2P status receivers that onDestroy unregisters.
   */
  @Override
  public void onCreate()
  {
    Context context = this.getApplicationContext();
    super.onCreate();
    notifier = NotificationManagerCompat.from(context);
    this.statusIntent = new Intent(BaseActivity.currentMessage);
    connectionIntent = new Intent(BaseActivity.currentMessage + "_CONNECTION");
    player = new VideoPlayer(context);
    p2pManager = new TutkTunnel();
    serviceKey = "";
    sortBy = 0;
    sortOrder = 0;
    timeoutSeconds = 10;
    storageDirectory = "";
    masterDirectory = "";
    publicDirectory = "";
    localTransfersDirectory = "";
    transfersDirectory = "";
    unknownDirectory = "";
    extraDirectories = new ArrayList<String>();
    backupState = -1; // No backups active
    pendingItems = new ArrayList<FileItem>();
    defaultUser = "admin";
    defaultPassword = "admin";
    hiddenExtensions = "";
    supportedExtensions = new ArrayList<String>();
    externalMimeTypes = new ArrayList<String>();
    this.connectingMessage = AppUtils.getStringByName(context, "_Connecting");
    systemErrorMessage = AppUtils.getStringByName(context, "_ErrorSystem");
    connectionFailedMessage = AppUtils.getStringByName(context, "_ConnectionFailed");
    errorMessage = AppUtils.getStringByName(context, "_ErrorSystem");
    noStorageMessage = AppUtils.getStringByName(context, "_NoStorageMedia");
    overwriteExisting = true; // Allow file overwriting
    hostList = new ArrayList<HostSettings>();
    operations = new ArrayList<FileTransfer>();
    wifiNetworkId = -1;
    lastBssid = "";
    // Starts with every connection flag false.
    resetFlags();
    // Try and restore some important values from the persistent storage
    SharedPreferences preferenceStore = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    if (preferenceStore != null)
    {
      // 0 when nothing was saved yet; connectHost with -1 then treats 0 as no stored host.
      selectedHostId = preferenceStore.getInt("MTFileService_SelectedID", 0);
      autoBackup = preferenceStore.getBoolean("MTFileService_BackupAuto", false);
    }
    // Register BroadcastReceivers for the various activities handled by this service
    registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    // Register a local broadcast receiver to watch for P2P connection status updates
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
    if (localBroadcastManager != null)
      localBroadcastManager.registerReceiver(p2pStatusReceiver, new IntentFilter(BaseActivity.currentMessage + "MTP2P_STATUS"));
    AppUtils.logSection("onCreate", "");
  }
  /**
   * Releases resources in order: wake lock, battery timer, host connection, player and P2P tunnel,
   * then receivers, notification and icon, before calling the superclass.
   */
  @Override
  public void onDestroy()
  {
    if (wakeLock != null)
    {
      PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
      if (powerManager != null)
      {
        try
        {
          Log.e("MTFileService", "onDestroy: Release WakeLock");
          wakeLock.release();
          wakeLock = null;
        }
        catch (SecurityException e)
        {
          e.printStackTrace();
        }
      }
    }
    cancelBatteryCheck();
    disconnectHost(null);
    if (player != null)
    {
      player.release();
      player = null;
    }
    if (p2pManager != null)
    {
      TutkTunnel tunnel = p2pManager;
      if (tunnel.tunnelApi != null && tunnel.initialized)
      {
        tunnel.disconnect();
        // The tunnel is de-initialised as server when maxConnection is positive and as agent
        // otherwise.
        if (tunnel.maxConnection > 0)
          tunnel.tunnelApi.P2PTunnelServerDeInitialize();
        else
          tunnel.tunnelApi.P2PTunnelAgentDeInitialize();
      }
      p2pManager = null;
    }
    // Unregister the Broadcastreceivers
    if (batteryReceiver != null) unregisterReceiver(batteryReceiver);
    if (connectivityReceiver != null) unregisterReceiver(connectivityReceiver);
    if (p2pStatusReceiver != null)
    {
      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
      if (localBroadcastManager != null)
        localBroadcastManager.unregisterReceiver(p2pStatusReceiver);
    }
    if (notifier != null)
    {
      notifier.cancel(notificationId);
      notifier = null;
    }
    if (largeIcon != null)
    {
      largeIcon.recycle();
      largeIcon = null;
    }
    activity = null;
    System.gc();
    AppUtils.logSection("onDestroy", "");
    Log.e("MTFileService", "onDestroy");
    super.onDestroy();
  }
  @Override
  public int onStartCommand(Intent startIntent, int startFlags, int startId)
  {
    AppUtils.logSection("onStartCommand", "StartID: " + String.valueOf(startId));
    // START_STICKY asks the system to recreate the service after it is killed, with a null intent.
    return START_STICKY; // Allow for restarting
  }
  public final void enableKeepAwake()
  {
    keepAwake = true;
  }
  public final void disableOverwrite()
  {
    overwriteExisting = false;
  }
  public final void blockConnectionMode()
  {
    connectionModeBlocked = true;
  }
  /**
   * Clears the pending items, the done and skipped counters and the battery check count, then
   * starts CountFilesTask.
   */
  public final void startBackup()
  {
    try
    {
      pendingItems.clear();
      backupState = -1;
      musicDone = 0;
      musicSkipped = 0;
      photoDone = 0;
      photoSkipped = 0;
      videoDone = 0;
      batteryCheckCount = 0;
    }
    catch (UnsupportedOperationException unsupportedOperationException)
    {
      unsupportedOperationException.printStackTrace();
    }
    try
    {
      new CountFilesTask(this).execute();
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
    }
  }
  /**
   * Acts only while a backup is running: aborts its transfers, posts a notification without a
   * progress bar and marks no backup active.
   */
  public final void abortBackup()
  {
    if (isBackupRunning())
    {
      cancelOperationsOfType(1);
      showNotification(AppUtils.getStringByName(activity, "AppName"), AppUtils.getStringByName(activity, "_BackupAborted"), -1, 0, largeIcon);
      backupState = -1;
    }
  }
  public final void finishBackup() // A backup reported all done: none is active any more
  {
    backupState = -1;
    pendingItems.clear();
  }
  public final void resetBackupCounters() // Lets the next backup count from zero
  {
    musicTotal = musicDone = musicSkipped = 0;
    photoTotal = photoDone = photoSkipped = 0;
    videoTotal = videoDone = videoSkipped = 0;
  }
  public final boolean isAutoBackup()
  {
    return autoBackup;
  }
  /**
   * Compares done against total for the category chosen by backupState; state 3 with photoTotal 10
   * and photoDone 4 gives true, while a total of 0 or any other state gives false.
   */
  public final boolean isBackupRunning()
  {
    boolean running;
    switch (backupState)
    {
      case 2:
        running = musicTotal > 0 && musicDone < musicTotal;
        break;
      case 3:
        running = photoTotal > 0 && photoDone < photoTotal;
        break;
      case 4:
        running = videoTotal > 0 && videoDone < videoTotal;
        break;
      default:
        running = false;
        break;
    }
    return running;
  }
  /**
   * Saves the new value right away so it survives a restart.
   */
  public final boolean toggleAutoBackup()
  {
    autoBackup = !autoBackup;
    savePreferences();
    return autoBackup;
  }
  /**
   * Starts the first transfer still in state 0 and records whether one was found. With keepAwake
   * the screen-on runnable is posted after 100 ms; otherwise a partial wake lock is taken while a
   * transfer is pending and released when none is.
   */
  @SuppressLint("Wakelock")
  public final void scheduleOperations()
  {
    boolean hasOperations = false; // Assumption
    for (FileTransfer transfer : operations)
    {
      if (transfer.state != 0) continue; // Not to be scheduled
      try
      {
        // Only one TransferTask is started per call, so the next transfer starts when this method
        // is called again.
        new TransferTask(this).execute(transfer);
      }
      catch (IllegalStateException e)
      {
        e.printStackTrace();
      }
      hasOperations = true;
      break;
    }
    hasPendingOperations = hasOperations;
    if (keepAwake)
    {
      if (handler != null) handler.postDelayed(keepScreenOnRunnable, 100L);
    }
    else
    {
      Context context = getApplicationContext();
      if (context != null)
      {
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        if (powerManager != null) // Successful acquisition of the power manager
        {
          try
          {
            if (hasPendingOperations) // Operations are scheduled
            {
              // The null check keeps repeated calls from stacking more than one wake lock.
              if (wakeLock == null) // Create a partial wakelock
              {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
                if (wakeLock != null) wakeLock.acquire();
              }
            }
            else // Operations are not scheduled
            {
              if (wakeLock != null) // Release the wakelock
              {
                wakeLock.release();
                wakeLock = null;
              }
            }
          }
          catch (SecurityException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
  /**
   * Drops transfers in a state above 2, walking backwards so each removal does not skip the next
   * element; states 0 to 2 stay queued.
   */
  public final void removeFinishedOperations()
  {
    try
    {
      for (int i = operations.size() - 1; i >= 0; i--)
      {
        FileTransfer fileTransfer = operations.get(i);
        if (fileTransfer == null || fileTransfer.state <= 2) continue;
        operations.remove(i);
      }
    }
    catch (IndexOutOfBoundsException indexOutOfBoundsException)
    {
      indexOutOfBoundsException.printStackTrace();
    }
    catch (UnsupportedOperationException unsupportedOperationException)
    {
      unsupportedOperationException.printStackTrace();
    }
  }
  /**
   * commit writes synchronously, so the values are stored when this returns.
   */
  private void savePreferences()
  {
    SharedPreferences preferenceStore = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    if (preferenceStore != null)
    {
      SharedPreferences.Editor editor = preferenceStore.edit();
      if (editor != null)
      {
        editor.putBoolean("MTFileService_BackupAuto", autoBackup);
        editor.putInt("MTFileService_SelectedID", selectedHostId);
        editor.commit();
      }
    }
  }
  /**
   * Resets the connection flags; disconnectHost sets hostOpening again when it is about to open
   * another host.
   */
  private void resetFlags()
  {
    isConnected = false;
    hostOpening = false;
    offlineMode = false;
    fallbackTried = false;
    useUtcTime = false;
  }
}
