/*
 * Static helpers that make one HTTP request with the Apache HttpClient and return the reply as a
 * status code, a string, a body fragment or a raw stream. Every public method goes through
 * executeRequest, which builds a new DefaultHttpClient per call, sets a connection timeout given
 * in seconds, picks a GET or an entity-enclosing request from the method and body, and returns
 * null when it catches an exception. A HttpRequestTracker links the client to its caller:
 * executeRequest stores the client in it, and onFinished shuts down the client's connection
 * manager. requestBody is built on requestString, and requestStream leaves finishing the tracker
 * to its caller.
 */
package com.pelralia.camera;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public abstract class HttpUtil {

    /**
     * Returns the HTTP status code, or -1 when no response came back. The body of a 2xx response
     * is read and discarded. With a null tracker a private one is made and finished here; a
     * tracker passed in is left for the caller to finish.
     */
    public static int requestStatus(String sUrl, String sMethod, Map<String, String> headers, Object oBody, int nTimeout,
                                    HttpRequestInterceptor hdlr_Interceptor, HttpRequestTracker tracker) {

        AppUtils.logBanner("HttpRequestStatus", "");

        // Stays -1 when executeRequest returns null, for example on a malformed URL, a timeout or
        // an I/O error.
        int httpStatus = -1;

        boolean bOwnsTracker = false;
        HttpRequestTracker trackerUse = tracker;

        if( trackerUse == null ) {
            bOwnsTracker = true;
            trackerUse = new HttpRequestTracker();
        }
        HttpResponse response = executeRequest(sUrl, sMethod, headers, oBody, nTimeout, hdlr_Interceptor, trackerUse);
        if( response != null ) {

            httpStatus = response.getStatusLine().getStatusCode();

            // Only 2xx counts as success: 204 gives true, 302 and 404 give false.
            boolean bStatus = httpStatus >= 200 && httpStatus < 300;

            if (bStatus) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        // Reads out and discards the body; bodies of non-2xx responses are not
                        // read here.
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only a tracker created in this method is finished, so a caller's tracker keeps its
            // client until the caller calls onFinished.
            if ( bOwnsTracker && trackerUse != null ) {
                trackerUse.onFinished( bStatus );
            }
        }

        AppUtils.logError("HttpRequestStatus", "StatusCode: " + String.valueOf(httpStatus));

        return httpStatus;
    }

    /**
     * GETs sUrl and returns the text between the first <body> and the first </body>, trimmed, with
     * newlines and tabs removed. Returns null when there is no response, the tags are missing or
     * out of order, or the text still holds a '<'. Example: "<html><body> 42 </body></html>" gives
     * "42".
     */
    public static String requestBody(String sUrl, int nTimeout, HttpRequestInterceptor hdlr_Interceptor) {

        AppUtils.logBanner("HttpRequestBody", "");

        String sResult = null;

        // requestString joins lines with no separator, so a body spread over lines "a" and "b"
        // comes back as "ab".
        String sResponse = requestString(sUrl, "GET", null, nTimeout, hdlr_Interceptor);
        if( sResponse != null && sResponse.length() > 0 ) {
            try {
                int bodyStart = sResponse.indexOf("<body>");
                int bodyEnd = sResponse.indexOf("</body>");

                // bodyEnd > bodyStart also rejects a </body> that comes before <body>.
                if (bodyStart >= 0 && bodyEnd > bodyStart) {
                    // Moves past the opening tag so the tag itself is left out of the result.
                    bodyStart += "<body>".length();
                    sResult = sResponse.substring(bodyStart, bodyEnd).trim();
                    sResult = sResult.replaceAll("\n", "");
                    sResult = sResult.replaceAll("\t", "");
                    if (sResult.indexOf("<") >= 0) { // String is xml
                        sResult = null;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                sResult = null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                sResult = null;
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
                sResult = null;
            }
        }
        AppUtils.logError("HttpRequestBody", "Result.: " + (sResult == null ? "<null>" : sResult));

        return sResult;
    }

    /**
     * Sends one request with no extra headers and returns the whole body of a 2xx response as one
     * string. Returns null when there is no response, the status is not 2xx, there is no entity or
     * the stream cannot be opened; a read error midway returns the text read so far. When a
     * response arrives, the tracker made here is finished, reporting success as a non-null result.
     */
    public static String requestString(String sUrl, String sMethod, Object oBody, int nTimeout, HttpRequestInterceptor hdlr_Interceptor) {

        AppUtils.logBanner("HttpRequestString", "");

        String sResult = null;

        HttpRequestTracker tracker = new HttpRequestTracker();
        HttpResponse response = executeRequest(sUrl, sMethod, null, oBody, nTimeout, hdlr_Interceptor, tracker);
        if( response != null ) {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode >= 200 && statusCode < 300 ) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        InputStream is = entity.getContent();
                        if (is != null) {
                            // Decodes with the platform default charset, not a charset named by
                            // the response.
                            InputStreamReader isr = new InputStreamReader(is);
                            BufferedReader bfr = new BufferedReader(isr);
                            try {
                                String line;
                                // Set to "" before reading, so an empty body returns "" rather
                                // than null.
                                sResult = "";
                                while ((line = bfr.readLine()) != null) {
                                    sResult += line;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Each close is tried on its own, so a failure in one still lets the
                            // others run.
                            try {
                                bfr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                isr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            tracker.onFinished( sResult != null );
        }
        AppUtils.logError("HttpRequestString", "Result.: " + (sResult == null ? "<null>" : sResult));

        return sResult;
    }

    /**
     * Returns the open content stream of a 2xx response, or null otherwise; the status is only
     * logged. The tracker may be null, and it is neither made nor finished here, so shutting down
     * the client behind the stream is left to the caller.
     */
    public static InputStream requestStream(String sUrl, String sMethod, Map<String, String> headers, Object oBody,
                                            int nTimeout, HttpRequestInterceptor hdlr_Interceptor, HttpRequestTracker tracker) {

        AppUtils.logBanner("HttpRequestStream", "");

        InputStream result = null;

        int httpStatus = -1;

        HttpResponse response = executeRequest(sUrl, sMethod, headers, oBody, nTimeout, hdlr_Interceptor, tracker);
        if( response != null ) {

            httpStatus = response.getStatusLine().getStatusCode();
            if( tracker != null ) {
                // The status code is passed to shouldAbort as its count, and the answer is not
                // used; HttpRequestTracker always returns false.
                tracker.shouldAbort( httpStatus );
            }
            if( httpStatus >= 200 && httpStatus < 300 ) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        result = entity.getContent();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        AppUtils.logError("HttpRequestStream", "StatusCode: " + String.valueOf(httpStatus));

        return result;
    }

    /**
     * Builds and runs one request on a new DefaultHttpClient and returns the response, or null
     * when one of the caught exceptions is thrown. The request and its outcome are logged on every
     * call.
     */
    private static HttpResponse executeRequest(String sUrl, String sMethod, Map<String, String> headers, Object oBody,
                                               int nTimeout, HttpRequestInterceptor hdlr_Interceptor, HttpRequestTracker tracker) {

        HttpResponse response = null;
        String sError = "";

        // This text only feeds the log; "<null>" marks a null or empty header map.
        String headerInfo = "<null>";
        if( headers != null && !headers.isEmpty() ) {
            headerInfo = "";
            for( String iter : headers.keySet() ) {
                if( headerInfo.length() > 0 ) {
                    headerInfo += "\n*\t";
                }
                headerInfo += (iter + ":" + headers.get(iter));
            }
        }

        String sRequest = "\n* Url....: " + sUrl
                        + "\n* Method.: " + sMethod
                        + "\n* Header.: " + headerInfo
                        + "\n* Body:..: " + ( oBody == null ? "<null>" : oBody.toString() )
                        + "\n* Timeout: " + String.valueOf(nTimeout);

        AppUtils.logBanner("HttpRequest", sRequest);

        try {

            DefaultHttpClient client = new DefaultHttpClient();
            if (hdlr_Interceptor != null) {
                client.addRequestInterceptor(hdlr_Interceptor);
            }
            if( tracker != null ) {
                // Stored before the request runs, so the caller can later shut this client down
                // through the tracker.
                tracker.client = client;
            }

            HttpParams params = client.getParams();
            if (params != null) {
                // A negative timeout falls back to 10 seconds, while 0 stays 0 ms, which
                // HttpClient treats as no timeout. Example: 15 becomes 15000 ms.
                if (nTimeout < 0) {
                    nTimeout = 10;
                }
                nTimeout *= 1000; // seconds to milliseconds
                params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, nTimeout);
            }

            URL url = new URL(sUrl);
            // getFile is the path plus the query, so the request line carries a relative target
            // and the host is supplied separately through HttpHost.
            String sUrlPart = url.getFile();
            if (sUrlPart != null) {

                String sRef = url.getRef();
                if (sRef != null && sRef.length() > 0) {
                    // The fragment is kept by appending it percent-encoded; "/a?b=1#top" is sent
                    // as "/a?b=1%23top".
                    sUrlPart += "%23" + sRef;
                }

                HttpRequest request;
                // Any body, or any method other than GET, uses an entity-enclosing request, so a
                // GET with a body goes this way too, and a non-GET with a null body is sent
                // without an entity.
                if (oBody != null || sMethod.compareTo("GET") != 0) {

                    BasicHttpEntityEnclosingRequest entityRequest = new BasicHttpEntityEnclosingRequest(sMethod, sUrlPart);

                    // An empty string or empty byte array adds no entity, and neither does a body
                    // of any type other than String, FileInputStream or byte[].
                    if (oBody instanceof String) {
                        if (((String)oBody).length() > 0) {
                            HttpEntity entity = new StringEntity((String)oBody);
                            entityRequest.setEntity(entity);
                        }
                    } else if (oBody instanceof FileInputStream) {
                        InputStream is = (InputStream)oBody;
                        // The content length is the whole file size from its channel, however much
                        // of the stream has already been read.
                        long size = ((FileInputStream)oBody).getChannel().size();
                        // Wraps the file stream so the upload reports progress to the tracker and
                        // stops if it asks to abort.
                        HttpEntity entity = new ProgressInputEntity(is, size, tracker);
                        entityRequest.setEntity(entity);
                    } else if (oBody instanceof byte[]) {
                        if (((byte[])oBody).length > 0) {
                            HttpEntity entity = new ByteArrayEntity((byte[])oBody);
                            entityRequest.setEntity(entity);
                        }
                    }

                    request = entityRequest;
                } else {
                    request = new HttpGet(sUrlPart);
                }

                if (headers != null && !headers.isEmpty()) {
                    for (String key : headers.keySet()) {
                        // setHeader replaces an earlier header of the same name, so each map key
                        // gives exactly one header.
                        request.setHeader(key, headers.get(key));
                    }
                }

                // url.getPort() is -1 when the URL names no port, which leaves HttpHost to use the
                // default port of the URL's scheme.
                HttpHost host = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
                response = client.execute(host, request);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            sError = e.getMessage();
            response = null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            sError = e.getMessage();
            response = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            sError = e.getMessage();
            response = null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            sError = e.getMessage();
            response = null;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            sError = e.getMessage();
            response = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sError = e.getMessage();
            response = null;
        } catch (IOException e) {
            e.printStackTrace();
            sError = "*** IOException ***";
            response = null;
        }

        AppUtils.logError("HttpRequest",
                          "\n* StatusCode: " + ( response == null ? "<null>" : String.valueOf(response.getStatusLine().getStatusCode()))
                        + "\n* Error.....: " + sError);

        return response;
    }
}
