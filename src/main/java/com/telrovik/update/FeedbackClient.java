/*
 * Posts user feedback as JSON to a fixed server URL with Apache HttpClient. It reports success
 * only when the reply is HTTP 200 with a body of exactly 1. Both sendFeedback and UpdateCheckTask
 * route their clients through applyWapProxy, which turns on a carrier proxy when the active
 * network's extra info mentions wap. sendFeedback blocks on the network, so it belongs off the
 * main thread.
 */
package com.telrovik.update;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submit feedback to internet server.
 */
public final class FeedbackClient {

    public static String feedbackUrl = "http://feedback.example/index.php/index/index";

    public static Boolean sendFeedback(Activity context, String content) {
        boolean result = false;

        // Connection and read timeouts are each 6 seconds, so an unreachable server fails in about
        // that time rather than hanging.
        HttpParams httpParams = new BasicHttpParams();
        int timeoutConnection = 6 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        int timeoutSocket = 6 * 1000;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        applyWapProxy(context, httpClient);

        HttpPost httpPost = new HttpPost(feedbackUrl);

        try {

            // The body takes the form
            // {"datas":{"id":"8","intro":content,"model":...,"system":...}}, with the device model
            // and Android release filled in from Build.
            JSONObject json = new JSONObject();
            json.put("id", "8");
            json.put("intro", content);
            json.put("model", Build.MODEL);
            json.put("system", Build.VERSION.RELEASE);

            JSONObject paraJson = new JSONObject();
            paraJson.put("datas", json);

            StringEntity entity = new StringEntity(paraJson.toString(), "UTF-8");
            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));
                String nextLine;
                // Lines are joined without separators, so a body of 1 followed by a newline still
                // compares equal to 1.
                while ((nextLine = reader.readLine()) != null) {
                    builder.append(nextLine);
                }
                reader.close();
                nextLine = builder.toString();
                Log.e("star", nextLine);
                if ("1".equals(nextLine)) {
                    Log.e("star", "success");
                    result = true;
                } else {
                    Log.e("star", "failed");
                }
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("urlget", e.toString());
        }

        return result;
    }

    /** Routes the client through the carrier proxy when the active network is a WAP connection. */
    public static void applyWapProxy(Context context, HttpClient httpClient) {
        // A missing or unavailable active network leaves the client untouched, as does network
        // extra info that lacks wap in any letter case.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isWap = false;
        if ((networkInfo != null) && (networkInfo.isAvailable())) {
            if (networkInfo.getExtraInfo() != null
                    && networkInfo.getExtraInfo().toLowerCase().contains("wap"))
                isWap = true;
        }

        if ((isWap) && ("10.0.0.172".trim().length() > 0)) {
            // Sets HttpClient's default-proxy route parameter, so every request from this client
            // goes through the fixed carrier proxy on port 80.
            HttpHost proxy = new HttpHost("10.0.0.172", 80);
            httpClient.getParams().setParameter("http.route.default-proxy", proxy);
        }
    }
}
