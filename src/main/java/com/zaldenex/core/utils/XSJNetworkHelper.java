/*
 * Performs blocking HTTP GET and form-encoded POST calls with Apache HttpClient. Each call streams
 * the response body into a caller-supplied OutputStream and returns the HTTP status code, or -1
 * when no response arrived. httpGet, httpPostJson and httpPostParams each build a request and hand
 * it to doHttpRequest, which sets timeouts, redirects and an optional proxy, runs the call and
 * copies the body through dumpResponseEntity. Connectivity state lives in static fields that
 * checkConnectivity refreshes on every request. initConnectivityOnce must run first, because it is
 * the only place that sets the context reference.
 */
package com.zaldenex.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class XSJNetworkHelper {

    /**
     * Weak so the helper does not keep the Context alive; once it is collected, checkConnectivity
     * treats the network as available without updating type or apn.
     */
    static WeakReference<Context> contextRef;

    /**
     * Extra info of the active network from the latest check, or null when none was active.
     */
    static String apn;

    /**
     * ConnectivityManager type of the active network from the latest check, or -1 when none was
     * active; setProxy compares it with TYPE_WIFI.
     */
    static int type;

    static boolean checkConnectivity() {
        Context context = contextRef.get();
        if (context == null) {
            // We don't have a application context. Return true just in case.
            return true;
        }
        NetworkInfo info =
                ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
        // With no active network both fields are reset, so a later proxy decision cannot rest on a
        // network from an earlier check.
        if (info == null) {
            type = -1;
            apn = null;
            XSJLogUtil.i("No active connectivity available.");
            return false;
        } else {
            type = info.getType();
            apn = info.getExtraInfo();
            XSJLogUtil.d("Active connectivity details: type=" + type + ", extra=" + info.getExtraInfo()
                    + ", more=[" + info + "]");
            return true;
        }
    }
        
    /**
     * Returns -1 if execute throws before a status line is read; a failure while copying the body
     * still returns the status already read. Each call creates and shuts down its own client, so
     * no connection is reused between requests.
     */
    static int doHttpRequest(HttpUriRequest request, OutputStream output) {

        InputStream receiveIs = null;
        HttpResponse response = null;
        int statusCode = -1;

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        // Ten seconds to connect and thirty seconds of read inactivity before the socket times
        // out.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        // Notify HttpClient to handle HTTP 302 - redirection
        params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
        setProxy(httpClient);
        // Disables Expect: 100-continue so POST bodies are sent at once instead of waiting for an
        // interim response.
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

        try {
            response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            XSJLogUtil.d("HTTP Status: " + statusCode);
            HttpEntity entity = response.getEntity();
            // The Content-Encoding value is passed on, but dumpResponseEntity does not use it, so
            // the body is written exactly as received.
            Header header = entity.getContentEncoding();
            receiveIs = entity.getContent();
            int size = dumpResponseEntity(receiveIs, output, 
                    header != null ? header.getValue() : null);
            XSJLogUtil.d("Response bytes received: " + size);            
        } catch (Exception e) {
            e.printStackTrace();
            XSJLogUtil.e(e.getMessage());
        } finally {
            if (receiveIs != null) {
                try {
                    receiveIs.close();
                } catch (Exception ignore) {
                }
            }
            // Releases the client's sockets; it runs even when the request threw.
            httpClient.getConnectionManager().shutdown();
        }
        return statusCode;
    }

    /**
     * Copies the stream in 512-byte chunks until read returns -1 and returns the byte count. With
     * a null output it reads nothing and returns 0. IO exceptions reach the catch in
     * doHttpRequest.
     */
    static int dumpResponseEntity(InputStream content, OutputStream out,
            String encode)
            throws IOException {
        
        if (out == null) {
            return 0;
        }
        
        int length = 0;
        byte[] buffer = new byte[512];
        
        while (true) {
            int readn = content.read(buffer);
            if (readn == -1)
                break;
            length += readn;
            out.write(buffer, 0, readn);
            XSJLogUtil.d(" read buffer " + buffer);
            XSJLogUtil.d(" read total " + length);
        }
        return length;
    }

    /**
     * Headers are added in the map's iteration order; a null map sends none.
     */
    public static int httpGet(String url, Map<String, String> headers, OutputStream output) 
    {
        XSJLogUtil.d("Ready for HTTP/GET: " + url);
        HttpGet get = new HttpGet(url);
        if (headers != null) {
            Iterator<String> keys = headers.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = headers.get(key);
                get.addHeader(key, value);
            }
        }
        return doHttpRequest(get, output);
    }

    /**
     * Decodes the bytes as UTF-8 and sends them as a single form field named request, so the
     * server receives request=<url-encoded JSON> rather than a raw JSON body.
     */
    public static int httpPostJson(String url, Map<String, String> headers,
            byte[] data, OutputStream output)
    {
        XSJLogUtil.d("Ready for HTTP/POST: " + url);
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        params.add(new BasicNameValuePair("request", jsonStr));

        XSJLogUtil.i("HTTP  request jsonStr: " + jsonStr);
        
        return httpPostParams(url, headers, params, output);
    }

    public static int httpPostParams(String url, Map<String, String> headers,
                List<NameValuePair> data, OutputStream output) {
        
        XSJLogUtil.d("Ready for HTTP/POST: " + url);
        
        // Returns -1 without any network call when there are no parameters, the same value
        // doHttpRequest reports for a failed request.
        if (data == null || data.size() <= 0) {
            
            return -1;
        }
        
        HttpEntityEnclosingRequestBase postRequest = new HttpPost(url);
        if (headers != null) {
            for (Iterator<String> iter = headers.keySet().iterator(); 
                    iter.hasNext();) {
                String key = iter.next();
                String val = headers.get(key);
                postRequest.addHeader(key, val);

                XSJLogUtil.i("head-name =" + key + "    value = " + val + "\n");
            }
        }

        for (NameValuePair param : data) {
            XSJLogUtil.i("Input params: " + param +"\n");

        }
        
        try {
            // UTF-8 form encoding, e.g. the pair request={"a":1} is sent as
            // request=%7B%22a%22%3A1%7D.
            postRequest.setEntity(new UrlEncodedFormEntity(data,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return doHttpRequest(postRequest, output);
    }

    /**
     * Stores the context and returns the current network type, or -1 when no network is active.
     */
    public static int initConnectivityOnce(Context context) {
        contextRef = new WeakReference<Context>(context);
        checkConnectivity();
        return type;
    }

    private static void setProxy(DefaultHttpClient client) {
        // The proxy is applied only off WiFi and only when the system reports a default proxy
        // host.
        if (checkConnectivity() && type != ConnectivityManager.TYPE_WIFI) {
            String proxyHost = Proxy.getDefaultHost();
            if (proxyHost != null) {
                int proxyPort = Proxy.getDefaultPort();
                HttpHost host = new HttpHost(proxyHost, proxyPort);
                XSJLogUtil.d("Use proxy: " + host);
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
            }
        }
    }
}
