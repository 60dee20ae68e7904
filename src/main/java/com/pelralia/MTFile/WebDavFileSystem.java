/*
 * Implements the FileManager operations against a WebDAV server, each mapped to one HTTP method
 * sent through HttpUtil: PROPFIND for listing and readiness, MKCOL, HEAD, GET, DELETE, MOVE, COPY
 * and PUT. Every request goes to a URL-encoded path from GetAbsolutePath and carries the same
 * interceptor. Most operations leave the reply code in the shared iStatusCode field and judge
 * success from it, and several set bBusy only while their request runs. Listing parses the XML
 * reply with a SAX handler and, when the server gives no reply, retries with parent folders.
 */
package com.pelralia.MTFile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.AsyncImageLoader;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.HttpRequestTracker;
import com.pelralia.camera.HttpUtil;
import com.pelralia.camera.ListCallback;
import com.pelralia.camera.ProgressListener;
import com.pelralia.camera.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpRequestInterceptor;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WebDavFileSystem extends FileManager {
    /**
     * Built once per instance and reused: the interceptor goes on every request, the image loader
     * serves thumbnails, and the status tracker follows listing requests and hears each parse
     * outcome.
     */
    private final HttpRequestInterceptor hdlrHttpInterceptor = new GuestAuthInterceptor(this);
    private final AsyncImageLoader hdlrImageLoader = new ThumbnailLoader(this);
    private final HttpRequestTracker hdlrStatusCode = new StatusCodeCallback(this);
    public boolean bDelayRequest;

    public WebDavFileSystem(Context context, HostSettings settings, int timeout, String storage, String master, String backup, String pub, String transfers, String unknown, List extras, boolean defaults, boolean hideExtension) {
        super(context, settings, timeout, settings.webdavPath, null, storage, master, backup, pub, transfers, unknown, extras, defaults, hideExtension);
        // Points the inherited image manager at hdlrImageLoader, so thumbnails for this file
        // system come from that loader.
        this.mtImageManager.imageSource = this.hdlrImageLoader;
    }

    /**
     * Sends a Depth 1 PROPFIND, asking for the folder and its direct members only, and feeds the
     * XML reply to a FileListParser that reads each response element's href, collection,
     * getlastmodified and getcontentlength. The loop stops once bListResult reads true after a
     * parse; otherwise ui_context gets onListLoaded(null), which also happens when mt_Host is
     * null.
     */
    @Override
    public void List(String sListPath, ListCallback ui_context) {
        if (this.mt_Host != null) {
            this.bBusy = true;
            this.bListResult = false;
            Map mhdrExtraHeaders = new HashMap();
            mhdrExtraHeaders.put("Depth", "1");
            while (!this.bListResult) {
                InputStream respFront = HttpUtil.requestStream(GetAbsolutePath(sListPath), "PROPFIND", mhdrExtraHeaders, "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:propfind xmlns:D=\"DAV:\"><D:allprop /></D:propfind>", 900, this.hdlrHttpInterceptor, this.hdlrStatusCode);
                if (respFront != null) {
                    try {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        SAXParser parser = factory.newSAXParser();
                        XMLReader reader = parser.getXMLReader();
                        // Both external entity features are off, so entities declared in the
                        // server's XML are not resolved from other files or URLs.
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        reader.setContentHandler(new FileListParser(this, "response", new String[]{"href", "collection", "getlastmodified", "getcontentlength"}, ui_context));
                        reader.parse(new InputSource(respFront));
                    } catch (FactoryConfigurationError ex) {
                        ex.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The stream is closed and the tracker told the outcome even when parsing
                    // threw, since every parse exception is caught above.
                    try {
                        respFront.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.hdlrStatusCode.onFinished(this.bListResult);
                }
                if (this.bListResult) {
                    continue;
                }
                // When nothing came back, retry with the parent directory until the root is reached.
                String sPathListCurr = AppUtils.removeTrailingSlash(sListPath);
                // A retry happens only when no reply came back; a reply that fails to parse ends
                // the loop with a null list. The trimmed path must be longer than one character
                // and differ from sRootPath, so for /a/b/ the next try is the parent of /a/b, and
                // an unchanged parent becomes the empty string. The sListPath field records the
                // folder actually tried.
                if (respFront == null && sPathListCurr.length() > 1 && sPathListCurr.compareTo(this.sRootPath) != 0) {
                    sListPath = AppUtils.getParentPath(sPathListCurr);
                    if (sListPath.compareTo(sPathListCurr) == 0) {
                        sListPath = "";
                    }
                    this.sListPath = sListPath;
                    AppUtils.logSection("List", "Retry: " + this.sListPath);
                    continue;
                }
                if (ui_context != null) {
                    ui_context.onListLoaded(null);
                }
                break;
            }
            // bBusy is cleared on each exit from the loop; the no-host branch below never sets it.
            this.bBusy = false;
            return;
        }
        if (ui_context != null) {
            ui_context.onListLoaded(null);
        }
    }

    @Override
    public void Abort() {
    }

    /**
     * Probes the root with PROPFIND; a 2xx reply defers to super.IsReady, a 404 returns true
     * without the base-class check, and any other status or no reply returns false.
     */
    @Override
    public boolean IsReady(boolean bCreateDir, String sMediaPath) {
        boolean result = true;
        this.bBusy = true;
        // This PROPFIND sends no Depth header and no tracker; only the reply code matters, and it
        // stays in iStatusCode afterwards.
        this.iStatusCode = HttpUtil.requestStatus(GetAbsolutePath(this.sRootPath), "PROPFIND", null, "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:propfind xmlns:D=\"DAV:\"><D:allprop /></D:propfind>", 900, this.hdlrHttpInterceptor, null);
        this.bBusy = false;
        if (this.iStatusCode < 200 || this.iStatusCode >= 300) {
            result = false;
        }
        if (result) {
            result = super.IsReady(bCreateDir, sMediaPath);
        } else if (this.iStatusCode == 404) {
            result = true;
        }
        AppUtils.logSection("IsReady", "\n* CreateDir: " + String.valueOf(bCreateDir) + "\n* MediaPath: " + (sMediaPath == null ? "<null>" : sMediaPath) + "\n* Result...: " + String.valueOf(result));
        return result;
    }

    @Override
    public boolean CreateDirectory(String sPath, ResultCallback ui_context) {
        this.bBusy = true;
        this.iStatusCode = HttpUtil.requestStatus(GetAbsolutePath(sPath), "MKCOL", null, null, 60, this.hdlrHttpInterceptor, null);
        this.bBusy = false;
        // Only 201 Created counts as success; any other reply, including another 2xx, returns
        // false.
        boolean z = this.iStatusCode == 201;
        if (ui_context != null) {
            ui_context.onResult(z);
        }
        AppUtils.logSection("CreateDirectory", "\n* Path..: " + sPath + "\n* Result: " + String.valueOf(z));
        return z;
    }

    @Override
    public boolean IsExists(String sPath, ResultCallback ui_context) {
        boolean result = true;
        // This HEAD leaves bBusy untouched; any 2xx reply means the path exists.
        this.iStatusCode = HttpUtil.requestStatus(GetAbsolutePath(sPath), "HEAD", null, null, 1, this.hdlrHttpInterceptor, null);
        if (this.iStatusCode < 200 || this.iStatusCode >= 300) {
            result = false;
        }
        if (ui_context != null) {
            ui_context.onResult(result);
        }
        AppUtils.logSection("IsExists", "\n* Path..: " + sPath + "\n* Result: " + String.valueOf(result));
        return result;
    }

    /**
     * Every request URL in this class goes through AppUtils.encodeUrl, so callers pass plain
     * paths.
     */
    @Override
    public String GetAbsolutePath(String sPath) {
        return AppUtils.encodeUrl(super.GetAbsolutePath(sPath));
    }

    @Override
    public InputStream GetInputStream(String sPath, ProgressListener ui_context) {
        // A non-null ui_context must also be an HttpRequestTracker, or the cast throws
        // ClassCastException; the caller must close the returned stream, as LoadImage does.
        return HttpUtil.requestStream(GetAbsolutePath(sPath), "GET", null, null, -1, this.hdlrHttpInterceptor, (HttpRequestTracker) ui_context);
    }

    /**
     * Decodes with two GET requests because the first stream is spent reading the bounds: the
     * first fills only outWidth and outHeight, and the second decodes at the sample size that
     * AppUtils.calculateSampleSize picks. A caller's options object is changed in place and ends
     * with inJustDecodeBounds false. Null comes back when either request yields no stream; if the
     * first one fails, nothing is logged.
     */
    @Override
    public Bitmap LoadImage(String sPath, int nDesiredWidth, int nDesiredHeight, BitmapFactory.Options options) {
        Bitmap image = null;
        InputStream instream;
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        instream = GetInputStream(sPath, null);
        if (instream != null) {
            try {
                BitmapFactory.decodeStream(instream, null, options);
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            instream = GetInputStream(sPath, null);
            if (instream != null) {
                try {
                    String sCacheFile = null;
                    // Streams whose bounds cannot be read are decoded from a temporary copy.
                    boolean bLoadFile = options.outHeight < 0 || options.outWidth < 0;
                    if (bLoadFile) {
                        // The temporary copy is read twice, first for bounds and then for pixels,
                        // and is deleted after the second decode.
                        sCacheFile = AppUtils.saveStreamToFile(instream, sPath);
                        if (sCacheFile != null) {
                            BitmapFactory.decodeFile(sCacheFile, options);
                        }
                    }
                    // A size of 0 means the screen width or height kept by BaseActivity.instance.
                    if (nDesiredWidth == 0) {
                        nDesiredWidth = BaseActivity.instance.screenWidth;
                    }
                    if (nDesiredHeight == 0) {
                        nDesiredHeight = BaseActivity.instance.screenHeight;
                    }
                    options.inSampleSize = AppUtils.calculateSampleSize(options.outWidth, options.outHeight, nDesiredWidth, nDesiredHeight);
                    options.inJustDecodeBounds = false;
                    if (bLoadFile) {
                        if (sCacheFile != null) {
                            image = BitmapFactory.decodeFile(sCacheFile, options);
                            File cache = new File(sCacheFile);
                            if (cache.exists()) {
                                cache.delete();
                            }
                        }
                    } else {
                        image = BitmapFactory.decodeStream(instream, null, options);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    if (image != null) {
                        image.recycle();
                        System.gc();
                    }
                }
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            AppUtils.logSection("LoadImage", "\n* Path..: " + sPath + "\n* Size..: " + String.valueOf(options.outWidth) + "x" + String.valueOf(options.outHeight) + "\n* Sample: " + String.valueOf(options.inSampleSize) + "\n* Result: " + String.valueOf(image != null));
        }
        return image;
    }

    @Override
    public boolean Delete(String sPath, ProgressListener ui_context) {
        this.bBusy = true;
        this.iStatusCode = HttpUtil.requestStatus(GetAbsolutePath(sPath), "DELETE", null, null, 60, this.hdlrHttpInterceptor, null);
        this.bBusy = false;
        // Only 204 No Content counts as deleted, so a 200 or 202 reply returns false.
        boolean z = this.iStatusCode == 204;
        if (ui_context != null) {
            ui_context.onFinished(z);
        }
        AppUtils.logSection("Delete", "\n* Path..: " + sPath + "\n* Result: " + String.valueOf(z));
        return z;
    }

    @Override
    public boolean Move(String sSource, String sDestination, boolean bOverwrite, ResultCallback ui_context) {
        boolean result = false;
        // With no host or an empty source the result stays false, yet ui_context still gets
        // onResult and the call is logged.
        if (this.mt_Host != null && sSource.length() > 0) {
            String sDestinationUrl = GetAbsolutePath(sDestination);
            if (sDestinationUrl.length() > 0) {
                // When bOverwriteIfExists is set and the source equals the destination, no request
                // is sent and the move is treated as a 201 success.
                if (!this.bOverwriteIfExists || sSource.compareTo(sDestination) != 0) {
                    Map mhdrExtraHeaders = new HashMap();
                    mhdrExtraHeaders.put("Destination", sDestinationUrl);
                    // Overwrite is T if either flag is set; with F, a WebDAV server refuses to
                    // replace an existing target.
                    mhdrExtraHeaders.put("Overwrite", (bOverwrite || this.bOverwriteIfExists) ? "T" : "F");
                    this.bBusy = true;
                    this.iStatusCode = HttpUtil.requestStatus(GetAbsolutePath(sSource), "MOVE", mhdrExtraHeaders, null, 60, this.hdlrHttpInterceptor, null);
                    this.bBusy = false;
                } else {
                    this.iStatusCode = 201;
                }
                // Both 201, target newly made, and 204, existing target replaced, count as
                // success.
                if (this.iStatusCode != 201) {
                    if (this.iStatusCode == 204) {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        }
        if (ui_context != null) {
            ui_context.onResult(result);
        }
        AppUtils.logSection("Move", "\n* From..: " + sSource + "\n* To....: " + sDestination + "\n* Result: " + String.valueOf(result));
        return result;
    }

    @Override
    public boolean Copy(String sSource, String sDestination, boolean bOverwrite, ProgressListener ui_context) {
        boolean result = false;
        if (this.mt_Host != null && sSource.length() > 0) {
            String sDestinationUrl = GetAbsolutePath(sDestination);
            if (sDestinationUrl.length() > 0) {
                // As in Move, copying a path onto itself with bOverwriteIfExists set sends nothing
                // and reports 201.
                if (!this.bOverwriteIfExists || sSource.compareTo(sDestination) != 0) {
                    Map mhdrExtraHeaders = new HashMap();
                    mhdrExtraHeaders.put("Destination", sDestinationUrl);
                    mhdrExtraHeaders.put("Overwrite", (bOverwrite || this.bOverwriteIfExists) ? "T" : "F");
                    this.bBusy = true;
                    this.iStatusCode = HttpUtil.requestStatus(GetAbsolutePath(sSource), "COPY", mhdrExtraHeaders, null, 120, this.hdlrHttpInterceptor, null);
                    this.bBusy = false;
                } else {
                    this.iStatusCode = 201;
                }
                // Only 201 counts as success here; a 204 reply returns false.
                result = this.iStatusCode == 201;
            }
        }
        if (ui_context != null) {
            ui_context.onFinished(result);
        }
        AppUtils.logSection("Copy", "\n* From..: " + sSource + "\n* To....: " + sDestination + "\n* Result: " + String.valueOf(result));
        return result;
    }

    /**
     * Uploads source with PUT and closes it here; the return value is the caller's lSize, not a
     * count of bytes sent. A reply outside 200–299 deletes the target path and returns 0, and a
     * null source returns 0 without any request.
     */
    @Override
    public long Create(InputStream source, String sFilePath, long lSize, ProgressListener ui_context) {
        if (source != null) {
            try {
                this.bBusy = true;
                // A non-null ui_context must also be an HttpRequestTracker, or the cast throws
                // ClassCastException.
                this.iStatusCode = HttpUtil.requestStatus(GetAbsolutePath(sFilePath), "PUT", null, source, 600, this.hdlrHttpInterceptor, (HttpRequestTracker) ui_context);
                this.bBusy = false;
                source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (this.iStatusCode < 200 || this.iStatusCode >= 300) {
                Delete(sFilePath, null);
                lSize = 0;
            }
        } else {
            lSize = 0;
        }
        AppUtils.logSection("Create", "\n* Path..: " + sFilePath + "\n* Result: " + String.valueOf(lSize));
        return lSize;
    }
}
