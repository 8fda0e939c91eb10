/*
 * Helpers for the app's form-encoded POST requests. getCommonPostParameters builds the locale, OS,
 * OS version and app version fields that requests start with, and requestWithPostMethod posts a
 * parameter list and returns the reply body as text. Callers append their own fields to the
 * returned list before posting it, as the dispatcher's background task does with content,
 * signature and token.
 */
package com.fenneria.common;

import android.content.Context;

import com.fenneria.common.model.request.CommonParam;

import common.utils.LoggingUtils;
import common.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;

public class FenneRiaServerUtils {
    private static final String TAG = FenneRiaServerUtils.class.getSimpleName();
    
    /**
     * Only static helpers; no instances are made.
     */
    private FenneRiaServerUtils(){}
    
    /**
     * Never returns null: any encoding, protocol or I/O error yields "". A new client is built per
     * call and shut down after it. The body is returned whatever the HTTP status is.
     */
    public static String requestWithPostMethod(String Url, List<NameValuePair> params){
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Url);
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost, new BasicHttpContext());
            // The body is read through StringUtils; a null result falls through to the final
            // return of "", just as a caught exception does.
            String responseStr = StringUtils.convertStreamToString(response.getEntity().getContent());
            if (responseStr != null) {
                return responseStr;
            }
        } catch (UnsupportedEncodingException e) {
            LoggingUtils.error(TAG, e.getMessage());
        } catch (ClientProtocolException e) {
            LoggingUtils.error(TAG, e.getMessage());
        } catch (IOException e) {
            LoggingUtils.error(TAG, e.getMessage());
        } finally {
            // Runs after success and failure alike, so each call's connections are released before
            // its result is returned.
            httpClient.getConnectionManager().shutdown();
        }
        return "";
    }
    
    /**
     * Builds a new mutable list on every call, so callers can add their own fields without
     * affecting other requests; the four fields are added in this order from CommonParam.
     */
    public static List<NameValuePair> getCommonPostParameters(Context c) {
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        CommonParam cp = CommonParam.CommomParamBuilder.getCommonParameters(c);
        postParameters.add(new BasicNameValuePair("locale", cp.locale));
        postParameters.add(new BasicNameValuePair("os", cp.os));
        postParameters.add(new BasicNameValuePair("os_ver", cp.os_Ver));
        postParameters.add(new BasicNameValuePair("app_ver", cp.app_Ver));
        return postParameters;
    }
}
