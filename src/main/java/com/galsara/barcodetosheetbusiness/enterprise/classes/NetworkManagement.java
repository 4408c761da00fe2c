/*
 * Keeps one Volley request queue for the whole process and sends form-encoded POST requests
 * described by a NetworkModel. getInstance must run first: it stores the Context that
 * getRequestQueue and isNetworkConnected later read. sendStringRequest reads the URL, form params,
 * headers and callback from the model. It builds a StringRequest whose success and error listeners
 * forward to that callback, then hands it to addToRequestQueue, which turns off retries and
 * caching before queueing. isNetworkConnected asks the connectivity service for the active network
 * and also stores the answer in the public isConnected field.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class NetworkManagement {

    /**
     * The single shared instance, created by the first getInstance call and kept for as long as
     * the class stays loaded.
     */
    private static NetworkManagement mInstance;
    private RequestQueue mRequestQueue;
    /**
     * Static, so it holds the Context from the first getInstance call; contexts passed to later
     * calls are ignored.
     */
    private static Context mContext;
    /**
     * The last answer of isNetworkConnected; it stays false until that method has run once.
     */
    public boolean isConnected;

    private NetworkManagement(Context context) {
        mContext = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * two instances.
     */
    public static synchronized NetworkManagement getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkManagement(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context so the queue is not tied to whichever Activity or
            // Fragment called first.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // With -1 as the maximum retry count, Volley never retries: after the first failure the
        // retry count is 1, already past -1, so the error goes straight to the error listener.
        req.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Each request goes to the network; Volley neither answers it from its cache nor stores
        // the response there.
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public Boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no default network. A network that is still
        // connecting also counts, so true can come before traffic actually flows.
        isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }


    /**
     * For each request sent by sendStringRequest, Volley calls one of these on the main thread.
     */
    public interface VolleyCallback {
        void onSuccessCallBack(String response);

        void onFailureCallBack(VolleyError error);
    }

    /**
     * The model must carry a URL and a non-null callback, because both listeners call the callback
     * without checking it.
     */
    public void sendStringRequest(NetworkModel model) {

        String url = model.getURL();

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        model.getVolleyCallback().onSuccessCallBack(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    if (!model.isShowNetworkError()) {
                    }
                } else if (error instanceof TimeoutError) {
                    if (!model.isShowNetworkError()) {
                    }
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {
                }
                // Every error, whatever its subtype, reaches the caller's failure callback.
                model.getVolleyCallback().onFailureCallBack(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the model's map is read as it
                // stands at send time; a null map sends an empty form.
                Map<String, String> params = new HashMap<>();
                if (model.getParams() != null) {
                    params.putAll(model.getParams());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Model headers go in first, so the two fixed headers put below replace any with
                // the same name. For example, a model Content-Type of application/json is sent as
                // form-urlencoded.
                Map<String, String> headers = new HashMap<>();
                if (model.getHeaderParams() != null) {
                    headers.putAll(model.getHeaderParams());
                }
                Long time = System.currentTimeMillis() / 1000;
                String jvalue = time.toString();
                headers.put("app_version_code", "1");
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }
        };

        addToRequestQueue(strReq);
    }
}
