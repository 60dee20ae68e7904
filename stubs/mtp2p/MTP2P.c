/*
 * Stand-in for the native MTP2P library (libMTP2P) for runs and tests: JNI for the natives of
 * com.pelralia.MTP2P.MTP2P. There is no P2P here. Init returns the loopback HTTP port named by
 * the Java system property "airbox.mtp2p.port", where the device stand-in answers both the
 * device's HTTP/WebDAV and the MTP2P commands; CommandRequest(ch, Command, Params) sends
 *     POST /mtp2p?cmd=<Command, URL-encoded>&ch=<ch, decimal> HTTP/1.0
 * to 127.0.0.1:<port> with Params (UTF-8) as the body, and keeps the reply body for
 * CommandResult(ch). The app passes the command code (0x201, 0x105, ...) as ch and the command's
 * argument as Command. File data goes over WebDAV on the same port, so the Transfers* natives
 * only report an empty, finished stream.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libMTP2P.so stubs/mtp2p/MTP2P.c
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <sys/types.h>
#include <unistd.h>

/* Status values, as MTP2P.java names them. */
#define STATUS_READY         0
#define ERROR_CONNECTION    -1   /* before Init, or after a failed Init */
#define ERROR_DISCONNECTED  -2   /* after Destroy */

#define MAX_PENDING 64

typedef struct {
    int used;
    int ch;
    char *data;     /* UTF-8 reply body */
    size_t len;
} pending_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_status = ERROR_CONNECTION;
static int g_port = 0;
static int g_timeout_s = 30;
static pending_t g_pending[MAX_PENDING];

/* ---- pending results (call with g_lock held) ---- */

static void pending_clear_locked(int ch)
{
    int i;
    for (i = 0; i < MAX_PENDING; i++) {
        if (g_pending[i].used && g_pending[i].ch == ch) {
            free(g_pending[i].data);
            memset(&g_pending[i], 0, sizeof(g_pending[i]));
        }
    }
}

static void pending_clear_all_locked(void)
{
    int i;
    for (i = 0; i < MAX_PENDING; i++) {
        free(g_pending[i].data);
        memset(&g_pending[i], 0, sizeof(g_pending[i]));
    }
}

static int pending_store_locked(int ch, char *data, size_t len)
{
    int i;
    pending_clear_locked(ch);
    for (i = 0; i < MAX_PENDING; i++) {
        if (!g_pending[i].used) {
            g_pending[i].used = 1;
            g_pending[i].ch = ch;
            g_pending[i].data = data;
            g_pending[i].len = len;
            return 1;
        }
    }
    return 0;
}

/* ---- JNI helpers ---- */

/* Returns the UTF-8 bytes of s (malloc'ed, NUL-terminated) or NULL; *len gets the length. */
static char *utf8_of(JNIEnv *env, jstring s, size_t *len)
{
    jclass cls;
    jmethodID mid;
    jstring cs;
    jbyteArray arr;
    jsize n;
    char *out;

    *len = 0;
    if (s == NULL)
        return NULL;
    cls = (*env)->GetObjectClass(env, s);
    mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    cs = (*env)->NewStringUTF(env, "UTF-8");
    if (mid == NULL || cs == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    arr = (jbyteArray)(*env)->CallObjectMethod(env, s, mid, cs);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env) || arr == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    n = (*env)->GetArrayLength(env, arr);
    out = (char *)malloc((size_t)n + 1);
    if (out != NULL) {
        (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *)out);
        out[n] = 0;
        *len = (size_t)n;
    }
    (*env)->DeleteLocalRef(env, arr);
    return out;
}

/* new String(bytes, "UTF-8") */
static jstring string_of(JNIEnv *env, const char *data, size_t len)
{
    jclass cls;
    jmethodID ctor;
    jbyteArray arr;
    jstring cs, res;

    cls = (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL)
        return NULL;
    ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    arr = (*env)->NewByteArray(env, (jsize)len);
    cs = (*env)->NewStringUTF(env, "UTF-8");
    if (ctor == NULL || arr == NULL || cs == NULL)
        return NULL;
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize)len, (const jbyte *)data);
    res = (jstring)(*env)->NewObject(env, cls, ctor, arr, cs);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, cls);
    return res;
}

/* System.getProperty(name) as UTF-8 (malloc'ed) or NULL. */
static char *system_property(JNIEnv *env, const char *name)
{
    jclass sys;
    jmethodID mid;
    jstring key, val;
    char *out;
    size_t len;

    sys = (*env)->FindClass(env, "java/lang/System");
    if (sys == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    mid = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    key = (*env)->NewStringUTF(env, name);
    if (mid == NULL || key == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    val = (jstring)(*env)->CallStaticObjectMethod(env, sys, mid, key);
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, sys);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    out = utf8_of(env, val, &len);
    if (val != NULL)
        (*env)->DeleteLocalRef(env, val);
    return out;
}

/* ---- HTTP ---- */

static char *url_encode(const char *s, size_t len)
{
    static const char hex[] = "0123456789ABCDEF";
    char *out = (char *)malloc(len * 3 + 1);
    size_t i, o = 0;
    if (out == NULL)
        return NULL;
    for (i = 0; i < len; i++) {
        unsigned char c = (unsigned char)s[i];
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') ||
            c == '-' || c == '_' || c == '.' || c == '~') {
            out[o++] = (char)c;
        } else {
            out[o++] = '%';
            out[o++] = hex[c >> 4];
            out[o++] = hex[c & 15];
        }
    }
    out[o] = 0;
    return out;
}

static int send_all(int fd, const char *p, size_t n)
{
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0) {
            if (errno == EINTR)
                continue;
            return -1;
        }
        p += w;
        n -= (size_t)w;
    }
    return 0;
}

/*
 * POSTs the command and returns the reply body (malloc'ed, *body_len set) for a 2xx reply,
 * NULL otherwise.
 */
static char *http_command(int port, int timeout_s, int ch, const char *cmd, size_t cmd_len,
                          const char *params, size_t params_len, size_t *body_len)
{
    int fd;
    struct sockaddr_in addr;
    struct timeval tv;
    char *enc, *head, *buf = NULL, *body, *hdr_end;
    size_t head_cap, cap = 0, got = 0, content_length = (size_t)-1, hdr_len;
    int head_len, status = 0;

    *body_len = 0;
    enc = url_encode(cmd != NULL ? cmd : "", cmd != NULL ? cmd_len : 0);
    if (enc == NULL)
        return NULL;
    head_cap = strlen(enc) + 256;
    head = (char *)malloc(head_cap);
    if (head == NULL) {
        free(enc);
        return NULL;
    }
    head_len = snprintf(head, head_cap,
                        "POST /mtp2p?cmd=%s&ch=%d HTTP/1.0\r\n"
                        "Host: 127.0.0.1:%d\r\n"
                        "Content-Type: text/plain; charset=UTF-8\r\n"
                        "Content-Length: %lu\r\n"
                        "Connection: close\r\n\r\n",
                        enc, ch, port, (unsigned long)(params != NULL ? params_len : 0));
    free(enc);

    fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) {
        free(head);
        return NULL;
    }
    tv.tv_sec = timeout_s;
    tv.tv_usec = 0;
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short)port);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (connect(fd, (struct sockaddr *)&addr, sizeof(addr)) != 0 ||
        send_all(fd, head, (size_t)head_len) != 0 ||
        (params != NULL && params_len > 0 && send_all(fd, params, params_len) != 0)) {
        free(head);
        close(fd);
        return NULL;
    }
    free(head);

    /* Read the whole reply (the server closes the connection, or Content-Length ends it). */
    for (;;) {
        ssize_t r;
        if (cap - got < 4096) {
            char *nb = (char *)realloc(buf, cap * 2 + 8192);
            if (nb == NULL)
                goto fail;
            buf = nb;
            cap = cap * 2 + 8192;
        }
        r = recv(fd, buf + got, cap - got - 1, 0);
        if (r < 0) {
            if (errno == EINTR)
                continue;
            goto fail; /* timeout or error */
        }
        if (r == 0)
            break;
        got += (size_t)r;
        buf[got] = 0;
        if (content_length == (size_t)-1) {
            hdr_end = strstr(buf, "\r\n\r\n");
            if (hdr_end != NULL) {
                char *cl = buf;
                while ((cl = strchr(cl, '\n')) != NULL && cl < hdr_end) {
                    cl++;
                    if (strncasecmp(cl, "Content-Length:", 15) == 0) {
                        content_length = (size_t)strtoul(cl + 15, NULL, 10);
                        break;
                    }
                }
                if (content_length == (size_t)-1)
                    content_length = (size_t)-2; /* none: read to the end */
            }
        }
        if (content_length < (size_t)-2) {
            hdr_end = strstr(buf, "\r\n\r\n");
            if (hdr_end != NULL && got - (size_t)(hdr_end + 4 - buf) >= content_length)
                break;
        }
    }
    close(fd);
    fd = -1;
    if (buf == NULL)
        return NULL;
    buf[got] = 0;

    if (sscanf(buf, "HTTP/%*d.%*d %d", &status) != 1 || status < 200 || status > 299)
        goto fail;
    hdr_end = strstr(buf, "\r\n\r\n");
    if (hdr_end == NULL)
        goto fail;
    hdr_len = (size_t)(hdr_end + 4 - buf);
    *body_len = got - hdr_len;
    if (content_length < (size_t)-2 && *body_len > content_length)
        *body_len = content_length;
    body = (char *)malloc(*body_len + 1);
    if (body == NULL)
        goto fail;
    memcpy(body, buf + hdr_len, *body_len);
    body[*body_len] = 0;
    free(buf);
    return body;

fail:
    if (fd >= 0)
        close(fd);
    free(buf);
    *body_len = 0;
    return NULL;
}

/* ---- natives of com.pelralia.MTP2P.MTP2P ---- */

/* Returns the local HTTP port (> 0) and sets Status() to 0, or returns -1 and sets it to -1. */
JNIEXPORT jint JNICALL Java_com_pelralia_MTP2P_MTP2P_Init(JNIEnv *env, jobject thiz, jobject ctx,
        jstring devKey, jstring host, jstring user, jstring password, jboolean bClear, jint timeout)
{
    char *prop = system_property(env, "airbox.mtp2p.port");
    long port = 0;
    char *end = NULL;

    if (prop != NULL) {
        port = strtol(prop, &end, 10);
        if (end == prop || *end != 0 || port <= 0 || port > 65535)
            port = 0;
        free(prop);
    }
    pthread_mutex_lock(&g_lock);
    pending_clear_all_locked();
    if (port > 0) {
        g_port = (int)port;
        g_timeout_s = (timeout >= 5 && timeout <= 120) ? (int)timeout : 30;
        g_status = STATUS_READY;
    } else {
        g_port = 0;
        g_status = ERROR_CONNECTION;
    }
    pthread_mutex_unlock(&g_lock);
    return port > 0 ? (jint)port : (jint)ERROR_CONNECTION;
}

JNIEXPORT jint JNICALL Java_com_pelralia_MTP2P_MTP2P_Status(JNIEnv *env, jobject thiz)
{
    int s;
    pthread_mutex_lock(&g_lock);
    s = g_status;
    pthread_mutex_unlock(&g_lock);
    return s;
}

/* Sets Status() and returns the new value. */
JNIEXPORT jint JNICALL Java_com_pelralia_MTP2P_MTP2P_SetStatus(JNIEnv *env, jobject thiz, jint status)
{
    pthread_mutex_lock(&g_lock);
    g_status = status;
    pthread_mutex_unlock(&g_lock);
    return status;
}

/* Ends the session: Status() becomes -2 and pending results are dropped until the next Init. */
JNIEXPORT jboolean JNICALL Java_com_pelralia_MTP2P_MTP2P_Destroy(JNIEnv *env, jobject thiz, jint ch)
{
    pthread_mutex_lock(&g_lock);
    pending_clear_all_locked();
    if (g_status == STATUS_READY)
        g_status = ERROR_DISCONNECTED;
    g_port = 0;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_pelralia_MTP2P_MTP2P_CommandCancel(JNIEnv *env, jobject thiz, jint ch)
{
    pthread_mutex_lock(&g_lock);
    pending_clear_locked(ch);
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

/*
 * Sends the command and keeps the reply for CommandResult(ch). Returns false when not
 * initialised, when the device can't be reached, or when it does not answer 2xx.
 */
JNIEXPORT jboolean JNICALL Java_com_pelralia_MTP2P_MTP2P_CommandRequest(JNIEnv *env, jobject thiz,
        jint ch, jstring command, jstring params)
{
    int port, timeout_s, ok;
    char *cmd, *par, *body;
    size_t cmd_len, par_len, body_len;

    pthread_mutex_lock(&g_lock);
    port = g_status == STATUS_READY ? g_port : 0;
    timeout_s = g_timeout_s;
    pending_clear_locked(ch);
    pthread_mutex_unlock(&g_lock);
    if (port <= 0)
        return JNI_FALSE;

    cmd = utf8_of(env, command, &cmd_len);
    par = utf8_of(env, params, &par_len);
    body = http_command(port, timeout_s, ch, cmd, cmd_len, par, par_len, &body_len);
    free(cmd);
    free(par);
    if (body == NULL)
        return JNI_FALSE;

    pthread_mutex_lock(&g_lock);
    ok = g_status == STATUS_READY && pending_store_locked(ch, body, body_len);
    pthread_mutex_unlock(&g_lock);
    if (!ok)
        free(body);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* The reply kept for ch (then forgotten), or null when none is pending. */
JNIEXPORT jstring JNICALL Java_com_pelralia_MTP2P_MTP2P_CommandResult(JNIEnv *env, jobject thiz, jint ch)
{
    int i;
    char *data = NULL;
    size_t len = 0;
    jstring res;

    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_PENDING; i++) {
        if (g_pending[i].used && g_pending[i].ch == ch) {
            data = g_pending[i].data;
            len = g_pending[i].len;
            memset(&g_pending[i], 0, sizeof(g_pending[i]));
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (i == MAX_PENDING)
        return NULL;
    res = string_of(env, data != NULL ? data : "", len);
    free(data);
    return res;
}

JNIEXPORT jstring JNICALL Java_com_pelralia_MTP2P_MTP2P_RemoteIP(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "127.0.0.1");
}

/* File data goes over WebDAV on the local port; the transfer channel is always empty. */

JNIEXPORT jboolean JNICALL Java_com_pelralia_MTP2P_MTP2P_IsTransfersEOF(JNIEnv *env, jobject thiz, jint ch)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_pelralia_MTP2P_MTP2P_TransfersAvailable(JNIEnv *env, jobject thiz, jint ch)
{
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelralia_MTP2P_MTP2P_TransfersRead(JNIEnv *env, jobject thiz, jint ch)
{
    return NULL;
}

/* Nothing is sent: returns -1, which the uploader (MTFileIOP2P.P2P_Create) treats as failure. */
JNIEXPORT jlong JNICALL Java_com_pelralia_MTP2P_MTP2P_TransfersWrite(JNIEnv *env, jobject thiz,
        jint ch, jbyteArray buffer, jlong length)
{
    return -1;
}

JNIEXPORT void JNICALL Java_com_pelralia_MTP2P_MTP2P_TransfersStop(JNIEnv *env, jobject thiz, jint ch)
{
}
