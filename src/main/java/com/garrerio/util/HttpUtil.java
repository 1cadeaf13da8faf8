/*
 * Fetches URLs with HTTP GET and turns the replies into text, JSON objects or JSON arrays, and
 * posts url-encoded forms. Every GET goes through getResponse, which builds a fresh client with
 * the shared timeout. The text and JSON readers then read the body only on status 200 and
 * otherwise return null. postData sends a UTF-8 form built from a map and logs any failure instead
 * of throwing it.
 */
package com.garrerio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {
    public static final String UTF_8 = "utf-8";

    public static final String GBK = "gbk";

    public static final int HTTP_CODE_SUCCESS = 200;

    /**
     * Milliseconds, used by getResponse for both the connect timeout and the socket read timeout,
     * so each stage may wait up to a minute.
     */
    public static final int CONNECTION_TIME_OUT = 60000;

    public static String getUrlContent(String url) throws Exception {
        return getUrlContent(url, UTF_8);
    }

    /**
     * Returns null without sending a request when the url is empty, and returns null after the
     * request when the status is anything but 200.
     */
    public static String getUrlContent(String url, String encode)
            throws Exception {
        String result = null;
        if (!NullUtil.isEmpty(url)) {
            HttpResponse response = getResponse(url);
            if (response.getStatusLine().getStatusCode() == HTTP_CODE_SUCCESS) {
                StringBuilder body = new StringBuilder();
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(response
                            .getEntity().getContent(), encode));
                    // readLine strips line terminators and the lines are joined with nothing
                    // between them, so a body of "a\nb" comes back as "ab".
                    String line = br.readLine();
                    while (line != null) {
                        body.append(line);
                        line = br.readLine();
                    }
                    result = body.toString();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // Both read failures are rethrown as a plain Exception that carries only the
                    // message, so callers cannot tell them apart by type.
                    throw new Exception(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                } finally {
                    // The reader is still null if getContent or the reader constructor failed, and
                    // a failure on close is only logged so it cannot replace the result.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each call creates its own DefaultHttpClient and returns the response unread, leaving the
     * caller to consume the entity.
     */
    public static HttpResponse getResponse(String url) throws Exception {
        HttpResponse response = null;
        try {
            HttpGet request = new HttpGet(url);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    CONNECTION_TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParameters,
                    CONNECTION_TIME_OUT);
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            response = client.execute(request);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
        return response;
    }

    /**
     * Reads the whole entity as a string and parses it as one JSON object; a non-200 status or a
     * missing entity gives null, while a body that is not a JSON object makes the constructor
     * throw.
     */
    public static JSONObject getJSONFromResponse(HttpResponse response) throws Exception {
        if (response.getStatusLine().getStatusCode() == HTTP_CODE_SUCCESS) {
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                return new JSONObject(EntityUtils.toString(resEntity));
            }
        }
        return null;
    }

    public static JSONObject getJsonObjectFromUrl(String url) throws Exception {
        HttpResponse response = HttpUtil.getResponse(url);
        return HttpUtil.getJSONFromResponse(response);
    }


    public static JSONArray getJSONArrayFromUrl(String url) throws Exception {
        HttpResponse response = HttpUtil.getResponse(url);
        return HttpUtil.getJSONArrayFromResponse(response);
    }

    /**
     * Same flow as getJSONFromResponse, but the body must be a JSON array.
     */
    public static JSONArray getJSONArrayFromResponse(HttpResponse response) throws Exception {
        if (response.getStatusLine().getStatusCode() == HTTP_CODE_SUCCESS) {
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                return new JSONArray(EntityUtils.toString(resEntity));
            }
        }
        return null;
    }

    public static void postData(String url, String key, String value) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put(key, value);
        postData(url, dataMap);
    }

    public static void postData(String url, Map<String, String> dataMap) {
        HttpPost httpPost = new HttpPost(url);
        List<BasicNameValuePair> pList = null;
        try {
            if (dataMap != null && dataMap.size() > 0) {
                pList = new ArrayList<BasicNameValuePair>();
                Set<String> keys = dataMap.keySet();
                // Fields are added in the order of the map's key set, which for a HashMap is not
                // the order they were put in.
                for (String k:keys){
                    // A null value is kept as a pair rather than dropped. The form entity encodes
                    // each value once.
                    pList.add(new BasicNameValuePair(k, dataMap.get(k)));
                }
            }
            UrlEncodedFormEntity formEntity=new UrlEncodedFormEntity(pList, UTF_8);
            httpPost.setEntity(formEntity);
            DefaultHttpClient httpClient=new DefaultHttpClient();
            // The reply's status and body are never examined, and encoding, protocol and I/O
            // failures are only logged, so the method always returns normally.
            httpClient.execute(httpPost);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
