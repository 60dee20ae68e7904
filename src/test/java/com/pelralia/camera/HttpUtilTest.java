/*
 * Exercises HttpUtil's request methods against a JDK HttpServer on a free loopback port, started
 * before and stopped after each test. The handler records each request's method and body, then
 * answers by path: plain text, an HTML page, a page with markup left in its body, 201 for uploads,
 * a Basic-auth page, and 404 otherwise. The tests check text and body extraction, status codes
 * including -1 when nothing listens, a full PUT upload, and credentials supplied by a request
 * interceptor.
 */
package com.pelralia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpUtil's request kinds against a small HTTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;
    /**
     * Set on the server's thread by each request and read by a test once its call has returned.
     */
    private byte[] lastBody;
    private String lastMethod;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below; backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastMethod = exchange.getRequestMethod();
            lastBody = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String reply = "";
            if (path.equals("/text")) {
                reply = "line one\nline two";
            } else if (path.equals("/page")) {
                reply = "<html><body> OK\t</body></html>";
            } else if (path.equals("/markup")) {
                reply = "<html><body><b>x</b></body></html>";
            } else if (path.equals("/upload")) {
                status = 201;
            } else if (path.equals("/secret")) {
                String expected = "Basic " + Base64.getEncoder().encodeToString("admin:pw123".getBytes(StandardCharsets.UTF_8));
                if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply = "<html><body>3</body></html>";
                } else {
                    // The challenge names the Basic scheme, which the client needs before it can
                    // resend the request with credentials.
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"device\"");
                    status = 401;
                }
            } else {
                status = 404;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, while 0 would switch the exchange to chunked encoding.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getReturnsTheTextAndTheBodyBetweenItsTags() {
        // The reply's two lines come back joined with no separator: "line one" followed directly
        // by "line two".
        assertEquals("line oneline two", HttpUtil.requestString(base + "/text", "GET", null, 5, null));
        // The body " OK\t" comes back trimmed as "OK".
        assertEquals("OK", HttpUtil.requestBody(base + "/page", 5, null));
        // Markup left inside the body, and a status outside 2xx, give no text.
        assertNull(HttpUtil.requestBody(base + "/markup", 5, null));
        assertNull(HttpUtil.requestString(base + "/missing", "GET", null, 5, null));
    }

    @Test
    public void statusIsTheServersOrMinusOneWithoutAnswer() throws Exception {
        assertEquals(404, HttpUtil.requestStatus(base + "/missing", "HEAD", null, null, 5, null, null));
        int port;
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the request is refused and gives -1.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertEquals(-1, HttpUtil.requestStatus("http://127.0.0.1:" + port + "/", "GET", null, null, 2, null, null));
    }

    @Test
    public void putSendsTheWholeFile() throws Exception {
        File file = folder.newFile("photo.jpg");
        // Holds 70000 bytes, each the low byte of its index, so a short or shifted upload shows in
        // the length or in the last byte: data[69999] is 69999 mod 256 = 111.
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(201, HttpUtil.requestStatus(base + "/upload", "PUT", null, in, 5, null, null));
        }
        assertEquals("PUT", lastMethod);
        assertEquals(data.length, lastBody.length);
        assertEquals(data[69999], lastBody[69999]);
    }

    @Test
    public void anAuthChallengeIsAnsweredByTheInterceptorsCredentials() {
        assertNull(HttpUtil.requestBody(base + "/secret", 5, null));
        HttpRequestInterceptor credentials = (request, context) -> {
            // This context key holds the client's credentials provider. Setting credentials for
            // any scope lets the client answer the server's Basic challenge, after which the
            // page's body "3" comes back.
            CredentialsProvider provider = (CredentialsProvider) context.getAttribute("http.auth.credentials-provider");
            provider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", "pw123"));
        };
        assertEquals("3", HttpUtil.requestBody(base + "/secret", 5, credentials));
    }
}
