/*
 * WebDAV over a real folder, for the device stand-in (DeviceServer): PROPFIND (Depth 0 or 1),
 * GET, HEAD, PUT, DELETE, MKCOL, MOVE, COPY, under one path prefix (/dav or /webdav), as the
 * app's WebDavFileSystem and FileListParser use them.
 */
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;

final class WebDav {
    /** getlastmodified as FileItem parses it: "EEE, dd MMM yyyy HH:mm:ss z", Locale.US. */
    static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).withZone(ZoneId.of("GMT"));

    final File root;
    final String prefix;

    WebDav(File root, String prefix) {
        this.root = root;
        this.prefix = prefix;
    }

    boolean owns(String path) {
        return path.equals(prefix) || path.startsWith(prefix + "/");
    }

    /** "/dav/a//b/" -> "/a/b", "/dav" -> ""; null when outside the prefix or with "..". */
    String relOf(String path) {
        if (path == null || !owns(path)) return null;
        StringBuilder b = new StringBuilder();
        for (String seg : path.substring(prefix.length()).split("/")) {
            if (seg.isEmpty() || seg.equals(".")) continue;
            if (seg.equals("..")) return null;
            b.append('/').append(seg);
        }
        return b.toString();
    }

    /** The file under the data folder for a decoded WebDAV path, or null. */
    File fileOf(String path) {
        String rel = relOf(path);
        return rel == null ? null : rel.isEmpty() ? root : new File(root, rel.substring(1));
    }

    /** The href of a relative path: the prefix plus the path with every byte outside
     *  [A-Za-z0-9-._~/] percent-encoded (so URLDecoder gives it back, '+' included). */
    String href(String rel) {
        StringBuilder b = new StringBuilder(prefix);
        for (byte x : rel.getBytes(StandardCharsets.UTF_8)) {
            int c = x & 0xff;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~' || c == '/') b.append((char) c);
            else b.append('%').append(String.format("%02X", c));
        }
        return b.toString();
    }

    int handle(HttpExchange ex, String path) throws IOException {
        String rel = relOf(path);
        if (rel == null) return DeviceServer.send(ex, 403, "");
        File f = fileOf(path);
        switch (ex.getRequestMethod()) {
            case "OPTIONS":
                ex.getResponseHeaders().set("DAV", "1");
                ex.getResponseHeaders().set("Allow", "OPTIONS, PROPFIND, GET, HEAD, PUT, DELETE, MKCOL, MOVE, COPY");
                return DeviceServer.send(ex, 200, "");
            case "PROPFIND": return propfind(ex, rel, f);
            case "GET":
            case "HEAD": return get(ex, f);
            case "PUT": return put(ex, f);
            case "DELETE":
                DeviceServer.readBody(ex);
                if (!f.exists()) return DeviceServer.send(ex, 404, "");
                if (rel.isEmpty()) return DeviceServer.send(ex, 403, "");
                delete(f);
                return DeviceServer.send(ex, 204, "");
            case "MKCOL":
                if (DeviceServer.readBody(ex).length > 0) return DeviceServer.send(ex, 415, "");
                if (f.exists()) return DeviceServer.send(ex, 405, "");
                if (!f.getParentFile().isDirectory()) return DeviceServer.send(ex, 409, "");
                return DeviceServer.send(ex, f.mkdir() ? 201 : 500, "");
            case "MOVE":
            case "COPY": return moveOrCopy(ex, rel, f, ex.getRequestMethod().equals("MOVE"));
            default:
                DeviceServer.readBody(ex);
                return DeviceServer.send(ex, 405, "");
        }
    }

    /** 207 with the resource itself first, then (Depth 1) its members; no Depth means 0. */
    private int propfind(HttpExchange ex, String rel, File f) throws IOException {
        // The request body is discarded, so a prop or propname request still gets the same fixed
        // set of properties, unlike WebDAV, which answers only the properties that were asked for.
        DeviceServer.readBody(ex);                 // the app always asks for allprop
        if (!f.exists()) return DeviceServer.send(ex, 404, "");
        String depth = ex.getRequestHeaders().getFirst("Depth");
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<multistatus xmlns=\"DAV:\">\n");
        response(b, rel.isEmpty() ? "/" : rel + (f.isDirectory() ? "/" : ""), f);
        // Any Depth other than 0, including "infinity", lists only the direct members here,
        // whereas a WebDAV server answering Depth infinity includes every descendant; a missing
        // Depth header is treated as 0, where the protocol's default is infinity.
        if (f.isDirectory() && depth != null && !depth.trim().equals("0")) {
            File[] kids = f.listFiles();
            if (kids != null) {
                Arrays.sort(kids, Comparator.comparing(File::getName));
                for (File k : kids) response(b, rel + "/" + k.getName(), k);
            }
        }
        b.append("</multistatus>\n");
        return DeviceServer.send(ex, 207, "application/xml; charset=\"utf-8\"", b.toString());
    }

    private void response(StringBuilder b, String rel, File f) {
        b.append("<response><href>").append(href(rel)).append("</href><propstat><prop>");
        b.append(f.isDirectory() ? "<resourcetype><collection/></resourcetype>" : "<resourcetype/>");
        b.append("<getlastmodified>").append(DATE.format(Instant.ofEpochMilli(f.lastModified()))).append("</getlastmodified>");
        b.append("<getcontentlength>").append(f.isDirectory() ? 0 : f.length()).append("</getcontentlength>");
        if (!f.isDirectory()) b.append("<getcontenttype>").append(type(f)).append("</getcontenttype>");
        b.append("</prop><status>HTTP/1.1 200 OK</status></propstat></response>\n");
    }

    private static String type(File f) {
        String t = URLConnection.guessContentTypeFromName(f.getName());
        return t == null ? "application/octet-stream" : t;
    }

    private int get(HttpExchange ex, File f) throws IOException {
        DeviceServer.readBody(ex);
        if (!f.exists()) return DeviceServer.send(ex, 404, "");
        ex.getResponseHeaders().set("Last-Modified",
                DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneId.of("GMT")).format(Instant.ofEpochMilli(f.lastModified())));
        if (f.isDirectory()) {                     // not used by the app: the member names, one a line
            StringBuilder b = new StringBuilder();
            String[] names = f.list();
            if (names != null) { Arrays.sort(names); for (String n : names) b.append(n).append('\n'); }
            return DeviceServer.send(ex, 200, b.toString());
        }
        long len = f.length();
        ex.getResponseHeaders().set("Content-Type", type(f));
        if (ex.getRequestMethod().equals("HEAD") || len == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(200, -1);
            return 200;
        }
        ex.sendResponseHeaders(200, len);
        try (OutputStream o = ex.getResponseBody()) { Files.copy(f.toPath(), o); }
        return 200;
    }

    /** 201 for a new file, 204 for a replaced one; 409 without a parent folder. */
    private int put(HttpExchange ex, File f) throws IOException {
        if (f.isDirectory() || !f.getParentFile().isDirectory()) {
            DeviceServer.readBody(ex);
            return DeviceServer.send(ex, f.isDirectory() ? 405 : 409, "");
        }
        boolean existed = f.exists();
        try (InputStream in = ex.getRequestBody()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {                  // upload broken off: leave nothing half-written
            f.delete();
            throw e;
        }
        return DeviceServer.send(ex, existed ? 204 : 201, "");
    }

    /** Destination is a full URL; Overwrite T (default) or F. 201 new, 204 replaced, 412 kept. */
    private int moveOrCopy(HttpExchange ex, String rel, File src, boolean move) throws IOException {
        DeviceServer.readBody(ex);
        String dst = ex.getRequestHeaders().getFirst("Destination");
        String dstPath;
        try {
            dstPath = dst == null ? null : new URI(dst.trim()).getPath();
        } catch (URISyntaxException e) {
            dstPath = null;
        }
        if (dstPath == null) return DeviceServer.send(ex, 400, "");
        String dstRel = relOf(dstPath);
        if (dstRel == null || dstRel.isEmpty() || rel.isEmpty()) return DeviceServer.send(ex, 403, "");
        if (!src.exists()) return DeviceServer.send(ex, 404, "");
        if (dstRel.equals(rel) || dstRel.startsWith(rel + "/")) return DeviceServer.send(ex, 403, "");
        File to = fileOf(dstPath);
        if (!to.getParentFile().isDirectory()) return DeviceServer.send(ex, 409, "");
        boolean existed = to.exists();
        if (existed && "F".equalsIgnoreCase(String.valueOf(ex.getRequestHeaders().getFirst("Overwrite")).trim()))
            return DeviceServer.send(ex, 412, "");
        if (existed) delete(to);
        if (move) {
            Files.move(src.toPath(), to.toPath());
        } else {
            // COPY ignores the Depth header and always copies the whole tree, whereas in WebDAV a
            // COPY of a collection with Depth 0 copies only the collection itself, without its
            // members.
            Path from = src.toPath();
            try (Stream<Path> all = Files.walk(from)) {
                for (Path p : (Iterable<Path>) all::iterator) {
                    Path target = to.toPath().resolve(from.relativize(p).toString());
                    Files.copy(p, target, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        return DeviceServer.send(ex, existed ? 204 : 201, "");
    }

    private static void delete(File f) throws IOException {
        try (Stream<Path> all = Files.walk(f.toPath())) {
            for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
