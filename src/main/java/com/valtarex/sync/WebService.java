/*
 * Wraps one Apache DefaultHttpClient bound to a single URL, with ApiKey and site set as public
 * fields before calls. webInvoke builds a POST with a Gson JSON body when methodName is exactly
 * "POST" and a GET for any other value, adds the optional headers, and reads the whole body as
 * UTF-8.
 */
package com.valtarex.sync;

import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * One client per URL. webInvoke sends a GET, or a POST with data as JSON, carrying ApiKey and
 * site as headers, and returns the response body. A failed connection returns "{}", which
 * callers report as no server communication.
 */
public class WebService {
    public DefaultHttpClient httpClient;
    public String ApiKey;
    public String site;

    String webServiceUrl;
    Gson gson = new Gson();

    public WebService(String url) {
        httpClient = new DefaultHttpClient();
        webServiceUrl = url;
    }

    public String webInvoke(String methodName, Object data) {
        HttpRequestBase request;

        try {
            if (methodName.equals("POST")) {
                HttpPost post = new HttpPost(webServiceUrl);
                post.setEntity(new StringEntity(gson.toJson(data), "UTF-8"));
                post.setHeader("Content-Type", "application/json");
                request = post;
            } else {
                // For a GET the data argument is not sent.
                request = new HttpGet(webServiceUrl);
            }

            request.setHeader("Accept", "application/json");

            // A null field leaves its header out.
            if (ApiKey != null) request.setHeader("ApiKey", ApiKey);
            if (site != null) request.setHeader("site", site);

            HttpResponse response = httpClient.execute(request);

            // The body is returned whatever the HTTP status, so a server error page comes back as
            // its text rather than as "{}".
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            return "{}";
        }
    }
}
