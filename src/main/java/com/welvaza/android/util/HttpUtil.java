/*
 * Downloads the body of a URI with an HTTP GET into a byte array using Apache HttpClient, and
 * tidies URL paths by removing "/./" segments and collapsing each "/../" together with the segment
 * before it. The timeout and user_agent are static, so values set before getBytes apply to every
 * later call.
 */
package com.welvaza.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpUtil {
    private static final boolean DEBUG = false;
    private static final String TAG = HttpUtil.class.getName();
    /**
     * User Agent.
     */
    public static String user_agent = null;
    /**
     * Buffer Size for reading from Stream.
     */
    private static final int BUFSIZE = 4096;
    private static final int ERROR_RESPONSE_CODE = 400;
    private static final int DEFAULT_TIMEOUT = 10000;
    private static final int MINIMUM_TIMEOUT = 1000;
    private static int timeout = DEFAULT_TIMEOUT;
    /**
     * Constructor is disabled.
     */
    private HttpUtil() {

    }

    /**
     * Values below 1000 ms are ignored and the previous timeout is kept, so 500 leaves the default
     * of 10000.
     */
    public static void setTimeout(int msec) {
        if(msec >= MINIMUM_TIMEOUT)
            timeout = msec;
    }

    public static byte[] getBytes(String uri) {
        // A new client is made on each call, and its connection manager is shut down in the
        // finally block.
        HttpClient objHttp = new DefaultHttpClient();
        HttpParams params = objHttp.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream objStream = null;
        try {
            // set User-Agent.
            params.setParameter(CoreProtocolPNames.USER_AGENT, user_agent);

            HttpGet objGet = new HttpGet(uri);
            HttpResponse objResponse = objHttp.execute(objGet);
            // A status of 400 or above reads no body and returns an empty array, unlike an
            // IOException, which returns null.
            if (objResponse.getStatusLine().getStatusCode() < ERROR_RESPONSE_CODE) {
                objStream = objResponse.getEntity().getContent();
                byte[] buf = new byte[BUFSIZE];
                int len;
                while ((len = objStream.read(buf)) > 0) {
                    baos.write(buf, 0, len);
                }
            }
        } catch (IOException e) {
            // The finally block still runs, so the stream is closed and the client is shut down
            // before null is returned.
            return null;
        } finally {
            if (objStream != null) {
                try {
                    objStream.close();
                } catch (IOException e) {
                    // nop
                }
            }
            objHttp.getConnectionManager().shutdown();
        }
        return baos.toByteArray();
    }

    public static String alterURL(String uri) {
        int pos;
        int newpos;
        String prefix;
        String postfix;
        while ((pos = uri.indexOf("/./")) != -1) {
            prefix = uri.substring(0, pos);
            // pos + 2 keeps the second slash, so "a/./b" becomes "a/b".
            postfix = uri.substring(pos + 2);
            uri = prefix + postfix;
        }
        while ((pos = uri.indexOf("/../")) != -1) {
            prefix = uri.substring(0, pos);
            postfix = uri.substring(pos + 3);
            // For "/x/y/../z": pos is 4, prefix is "/x/y", postfix is "/z", newpos is 2, and the
            // result is "/x/z".
            newpos = prefix.lastIndexOf('/');
            if (newpos == -1) {
                // When no slash comes before "/../", as in "a/../b", the uri is returned with that
                // segment still in it.
                return uri;
            }
            prefix = prefix.substring(0, newpos);
            uri = prefix + postfix;
        }
        return uri;
    }

    public static String changeURL(String uri) {
        return alterURL(uri);
    }
}
