/*
 * Holds the description of one request: URL, form params, headers, callback and a
 * show-network-error flag, along with a context, an activity and a message. Every setter returns
 * this so calls can be chained. Of these, NetworkManagement.sendStringRequest reads the URL,
 * params, headers, callback and flag.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class NetworkModel {

    private Context context;
    /**
     * Defaults to false, so a model that never calls setShowNetworkError reads as false.
     */
    private Boolean showNetworkError = false;
    private String message;
    private String URL;
    /**
     * The map is stored by reference and read again when Volley builds the request, so changes
     * made after this setter but before sending are included.
     */
    private HashMap<String,String> headerParams;
    private HashMap<String,String> params;
    /**
     * Must be set before the model reaches sendStringRequest, which calls it on both success and
     * failure.
     */
    private NetworkManagement.VolleyCallback volleyCallback;
    private Activity activity;

    /**
     * Only the context is set here; the other fields stay null, and the flag stays false, until
     * their setters run.
     */
    public NetworkModel(Context context) {
        this.context = context;
    }

    public Activity getActivity() {
        return activity;
    }

    public NetworkModel setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public NetworkModel setContext(Context context) {
        this.context = context;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public NetworkModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getURL() {
        return URL;
    }

    public NetworkModel setURL(String URL) {
        this.URL = URL;
        return this;
    }

    public HashMap<String, String> getHeaderParams() {
        return headerParams;
    }

    public NetworkModel setHeaderParams(HashMap<String, String> headerParams) {
        this.headerParams = headerParams;
        return this;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public NetworkModel setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public NetworkManagement.VolleyCallback getVolleyCallback() {
        return volleyCallback;
    }

    public NetworkModel setVolleyCallback(NetworkManagement.VolleyCallback volleyCallback) {
        this.volleyCallback = volleyCallback;
        return this;
    }

    public Boolean isShowNetworkError() {
        return showNetworkError;
    }

    public NetworkModel setShowNetworkError(Boolean showNetworkError) {
        this.showNetworkError = showNetworkError;
        return this;
    }
}
