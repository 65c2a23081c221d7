package com.example.rashkevych.vtframework;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.rashkevych.vtframework.requests.VTRequest;

/**
 * Core class to send requests to the server.<br />
 * It holds the root URL for all requests and the request queue that executes {@link VTRequest}s.
 */
public class VTRequestManager {

    private RequestQueue mRequestQueue;
    private Context mContext;

    /**
     * Single shared instance. The context given to the first getInstance call is kept for the life
     * of the request queue.
     */
    private static VTRequestManager sRequestManager;
    /** Root URL for all requests */
    private static String sRoot;

    /**
     * Main constructor of the {@link VTRequestManager}.<br />
     * Creates a new RequestQueue.<br />
     * Sets the root URL for all requests.
     * @param context
     * @param root
     */
    private VTRequestManager(Context context, String root) {
        mContext = context;
        sRoot = root;
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * Returns the single instance, creating it on the first call
     * @param context
     * @param root
     * @return the request manager
     */
    public static VTRequestManager getInstance(Context context, String root) {
        // Only the first call creates the manager. Later calls return it unchanged and ignore both
        // arguments, so use setRoot to change the root afterwards.
        if (sRequestManager == null) {
            sRequestManager = new VTRequestManager(context, root);
        }

        return sRequestManager;
    }

    /**
     * Sets the root URL of all requests
     * @param root
     */
    public static void setRoot(String root) {
        // This is static, so it affects every VTRequest constructed afterwards. Requests already
        // constructed keep the URL they built.
        VTRequestManager.sRoot = root;
    }

    /**
     * Returns a root URL of all requests
     * @return root
     */
    public static String getRoot() {
        return VTRequestManager.sRoot;
    }

    /**
     * Creates and executes the request on the server
     * @param request
     */
    public void executeRequest(VTRequest request) {
        Request volleyRequest = request.getRequest();
        // Every request gets the same tag, so all of them can be cancelled together by that tag.
        volleyRequest.setTag("App");
        Log.i("flow", "execute request");
        mRequestQueue.add(volleyRequest);

    }

}
