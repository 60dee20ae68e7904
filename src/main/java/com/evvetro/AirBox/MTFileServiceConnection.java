/*
 * Receives the file service once bound and stores it, with its player, in AppMain's static fields.
 * It then configures the service in a fixed order. First comes the base configuration with storage
 * folders and a notification intent that reopens AppMain. Next come display, extension and
 * connection options, and then the same options on the service's browser. Only when the browser
 * exists and reports ready does it signal AppMain that loading finished and copy the auto-backup
 * setting. Disconnecting sets AppMain.fileService back to null.
 */
package com.evvetro.AirBox;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.pelralia.MTFile.MTFileService;
import com.pelralia.MTFile.ServiceBinder;
import com.pelralia.camera.AppUtils;

import java.util.ArrayList;
import java.util.List;

final class MTFileServiceConnection implements ServiceConnection
{
    final AppMain owner;
    
    MTFileServiceConnection(AppMain instance)
    {
        owner = instance;
    }
    
    @Override public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder is cast to ServiceBinder, and a null service from getService skips all setup.
        AppMain.fileService = ((ServiceBinder) service).getService();
        if (AppMain.fileService != null)
        {
            AppMain.player = AppMain.fileService.player;
            try
            {
                boolean initialized = false;
                // This one list is reused for three things in turn: extra directories, extension
                // groups and the external MIME lists. It is cleared between uses.
                List<String> names = new ArrayList<String>();
                if (AppConstants.extraDirectories != null)
                {
                    // Entries are copied into a fresh list, so the later clear() calls leave
                    // AppConstants.extraDirectories untouched.
                    for (String name : AppConstants.extraDirectories) names.add(name);
                }
                Intent intent = new Intent(AppMain.mainActivity, AppMain.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing AppMain to the front instead of
                // stacking a new instance when the notification is tapped.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated connections update the
                // same PendingIntent rather than add another.
                PendingIntent ntfIntent = PendingIntent.getActivity(AppMain.mainActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                boolean result = AppMain.fileService.configure(AppMain.mainActivity, ntfIntent, AppConstants.defaultUser, AppConstants.defaultPassword, "AirBox", AppConstants.storageDirectory, "AirBox", AppConstants.backupDirectory, "Public", AppConstants.localTransfersDirectory, "Uploads", AppConstants.unknownDirectory, names);
                // If configure fails, none of the options below are applied and no error message
                // is shown.
                if (result)
                {
                    // Extension groups: documents, audio, images, video (mkv only below API 21)
                    names.clear();
                    // Each group is a single string with a dot at each end, so every extension
                    // sits between two dots.
                    names.add(".csv.doc.docx.epub.htm.html.odp.pdf.ppt.pptx.rtf.txt.xls.xlsx.");
                    names.add(".aac.aif.m4a.mid.midi.mp3.ogg.wav.wma.");
                    names.add(".bmp.gif.jpeg.jpg.png.tif.tiff.");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) names.add(".3gp.asf.avi.divx.mov.mp4.mpeg.mpg.rm.rmvb.wmv.");
                    else names.add(".3gp.asf.avi.divx.mkv.mov.mp4.mpeg.mpg.rm.rmvb.wmv.");
                    AppMain.fileService.openUsbStorage();
                    AppMain.fileService.clearAutoRefresh();
                    
                    MTFileService.setHookA();
                    // The browser is given the same hidden-extension string below.
                    AppMain.fileService.setHiddenExtensions(".cfg.inf.");

                    AppMain.fileService.showUnknownFiles();
                    AppMain.fileService.enableKeepAwake();
                    AppMain.fileService.setServiceKey("YOUR_SERVICE_KEY");
                    MTFileService.setHookB();
                    AppMain.fileService.disableOverwrite();
                    AppMain.fileService.blockConnectionMode();
                    AppMain.fileService.setSupportedExtensions(names);
                    AppMain.fileService.setBssidFilter(AppConstants.bssidFilter);

                    // Without a browser, initialization stays false and the local-files error is
                    // shown.
                    if (AppMain.fileService.browser != null)
                    {
                        AppMain.fileService.browser.SetHideExtensionList(".cfg.inf.");
                        AppMain.fileService.browser.SetHideUnknown(false);
                        AppMain.fileService.browser.SetOverwriteIfExists(false);
                        AppMain.fileService.browser.SetSupportedExtensions(names);
                        
                        names.clear();
                        names.add("");
                        names.add("");
                        names.add("");
                        names.add("");
                        names.add("");
                        names.add(".xls.xlsx.");
                        names.add(".epub.htm.html.");
                        names.add(".pdf.");
                        names.add(".ppt.pptx.");
                        names.add(".csv.rtf.txt.");
                        names.add(".doc.docx.");
                        // The same eleven-entry list is given to both the service and its browser.
                        AppMain.fileService.setExternalMimeTypes(names);
                        AppMain.fileService.browser.SetExternalMime(names);
                        
                        // Only a ready browser completes setup.
                        if (AppMain.fileService.browser.IsReady(false, null))
                        {
                            owner.onLoadFinished();
                            owner.autoBackup = AppMain.fileService.isAutoBackup();
                            initialized = true;
                        }
                    }
                    // This message is reached only after configure succeeded.
                    if (!initialized) AppUtils.postUiMessage(AppMain.mainActivity, owner.getString(R.string._ErrorSystem), owner.getString(R.string._ErrorLocalFiles));
                }
                names.clear();
            }
            catch (IllegalArgumentException e)
            {
                // Either exception is only logged. The service reference stays set even if
                // configuration stopped partway.
                e.printStackTrace();
            }
            catch (UnsupportedOperationException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    @Override public final void onServiceDisconnected(ComponentName className)
    {
        // Any code using AppMain.fileService after this point sees null.
        AppMain.fileService = null;
    }
}
