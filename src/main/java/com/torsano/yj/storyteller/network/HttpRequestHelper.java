/*
 * Sends the app's API calls as HTTP requests to the api_url string with the action name appended,
 * each on a new thread, and hands the parsed JSON reply back on the main thread. init must run
 * before any call: it sets the server URL, the listener and GET or POST for the calls that follow.
 * Each call copies these settings as it starts, so a later init does not redirect a request
 * already under way. The instance is shared, so whichever screen called init last receives the
 * replies.
 */
package com.torsano.yj.storyteller.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.model.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the app's API server, whose address is the string resource api_url. Each call sends one
 * request off the main thread; the listener given to the init before it gets the reply on the main
 * thread: onSuccessResponse with the reply's JSON, or onError with the HTTP status (0 when no
 * connection was made) and then onFailResponse.
 */
public class HttpRequestHelper {

    /**
     * Only a 200 reply whose body parses as a JSON object reaches onSuccessResponse; any other
     * status, a parse failure or an exception leads to onError and then onFailResponse(null).
     */
    public interface OnParseResponseListener {
        void onSuccessResponse(JSONObject response) throws JSONException;
        void onFailResponse(JSONObject response);
        boolean onError(int networkResponse);
    }

    private static HttpRequestHelper instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mServerUrl;
    private OnParseResponseListener mListener;
    private boolean bPost;

    /**
     * Synchronized, so two threads asking at the same moment cannot create two instances.
     */
    public static synchronized HttpRequestHelper getInstance() {
        if (instance == null)
            instance = new HttpRequestHelper();
        return instance;
    }

    /**
     * bPost sends the parameters as a POST form; otherwise they go in a GET query.
     */
    public void init(Context context, OnParseResponseListener listener, boolean bPost) {
        mServerUrl = context.getString(R.string.api_url);
        mListener = listener;
        this.bPost = bPost;
    }

    public void getAppData() {
        request("getAppData");
    }

    public void getCauseList() {
        request("getCauseList");
    }

    public void getCountryList() {
        request("getCountryList");
    }

    public void getOrganizationTopicList(String org_id, String cause_id, String country_id) {
        request("getOrganizationTopicList", "org_id", org_id, "cause_id", cause_id, "country_id", country_id);
    }

    public void getQuestionsByTopic(String topic_id) {
        request("getQuestionsByTopic", "topic_id", topic_id);
    }

    public void saveResponse(String email, ResponseInfo info) {
        request("saveResponse", "email", email, "question_id", info.question_id, "video_url", info.video_url,
                "photo_url", info.photo_url, "response_text", info.response_text);
    }

    /**
     * params holds names and values in turn.
     */
    private void request(String action, final String... params) {
        // Copied into finals now, because the thread runs later and init may have changed the
        // fields by then.
        final OnParseResponseListener listener = mListener;
        final String url = mServerUrl + action;
        final boolean post = bPost;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                JSONObject reply = null;
                try {
                    StringBuilder query = new StringBuilder();
                    // Params are read as name and value pairs; a trailing name with no value is
                    // dropped. A null value is sent empty, so saveResponse with a null photo_url
                    // sends photo_url=.
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        if (query.length() > 0)
                            query.append('&');
                        query.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                    }
                    // For GET the query follows a question mark: getQuestionsByTopic("7") requests
                    // api_url followed by getQuestionsByTopic?topic_id=7. For POST the same string
                    // is written as the body.
                    HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (post) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    // Reading the status sends the request; status stays 0 if connecting or
                    // writing throws first.
                    status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; )
                            body.write(buffer, 0, n);
                        in.close();
                        // A body that is not a JSON object throws here, which leaves reply null
                        // even though status is 200.
                        reply = new JSONObject(body.toString("UTF-8"));
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int code = status;
                final JSONObject result = reply;
                // Listeners update views, so delivery is posted to the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, code, result);
                    }
                });
            }
        }).start();
    }

    /**
     * A JSONException thrown by the listener while it reads the reply is only printed;
     * onFailResponse is not called for it.
     */
    private void deliver(OnParseResponseListener listener, int status, JSONObject reply) {
        if (listener == null)
            return;
        if (reply == null) {
            listener.onError(status);
            listener.onFailResponse(null);
            return;
        }
        try {
            listener.onSuccessResponse(reply);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
