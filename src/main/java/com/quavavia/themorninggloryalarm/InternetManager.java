/*
 * Downloads the alarm images from the image server, stores them in the app's external files
 * folder, and keeps their paths in shared preferences. It also handles in-app purchases through
 * the Play billing service. A download starts with a JSON request that names a background image
 * and a snooze image. Both are then fetched on a worker thread and written to disk, daily first,
 * because saving a daily image empties the folder. The paths live in two fields mirrored to
 * preferences, where an empty string means no image. Billing binds the service, lists owned items
 * on connect, and unlocks features through the shared features tracker after a purchase or
 * restore.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.example.rashkevych.vtframework.VTRequestManager;
import com.example.rashkevych.vtframework.listeners.VTErrorListener;
import com.example.rashkevych.vtframework.listeners.VTResponseListener;
import com.example.rashkevych.vtframework.requests.VTRequest;
import com.flurry.android.FlurryAgent;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetManager
{
    //region const

    // The image server's address, set by the system property "morningglory.server"
    private static final String ROOT = System.getProperty("morningglory.server", "http://203.0.113.10");
    /**
     * Bundle keys for requests to and replies from the billing service, exposed to callers as
     * public constants.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final int    BILLING_RESPONSE_RESULT_OK = 0;                   // Success
    public static final int    BILLING_RESPONSE_RESULT_USER_CANCELED = 1;        // User pressed back or canceled a dialog
    public static final int    BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;  // Billing API version is not supported for the type requested
    public static final int    BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;     // Requested product is not available for purchase
    public static final int    BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;      // Invalid arguments provided to the API
    public static final int    BILLING_RESPONSE_RESULT_ERROR = 6;                // Fatal error during the API action
    public static final int    BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;   // Failure to purchase since item is already owned
    public static final int    BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;       // Failure to consume since item is not owned

    /**
     * Request code for the purchase flow; onPurchaseResult ignores results that carry any other
     * code.
     */
    private static final int PURCHASE_CODE = 101;

    /**
     * Product ids of the two purchasable items; the purchase calls, checkPurchases and
     * unlockFeature all match against these.
     */
    private static final String SKU_UNLIMITED_ALARMS = "unlock_unlimited_alarms";
    private static final String SKU_ADS = "remove_ads";

    /**
     * Preference file and keys under which saveImagesConfig and loadImagesConfig keep the two
     * image paths.
     */
    public static final String SHARED_IMAGE_PREF = "image_pref";
    public static final String DAILY_IMAGE_PATH = "daily_image_path";
    public static final String SNOOZE_IMAGE_PATH = "snooze_image_path";

    private static final String ADS_DEVELOPER_PAYLOAD = "ads__developer_payload";
    private static final String SNOOZE_DEVELOPER_PAYLOAD = "snooze_developer_payload";

    //endregion

    private Context mContext;
    private VTRequestManager mRequestManager;
    private ConnectivityManager mConnectivityManager;

    /**
     * Absolute path of a saved image, or an empty string when there is none; getImage relies on
     * that empty-string convention.
     */
    private String mDailyImagePath;
    private String mSnoozeImagePath;

    private ServiceConnection mServiceConnection;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    public static InternetManager sInternetManager;
    private IInAppBillingService mService;
    /**
     * Result of bindService; cancelInAppBilling unbinds only when this is true.
     */
    private boolean mIsBound;
    /**
     * Raw JSON purchase records from the last successful checkPurchases, reused by
     * restorePurchases.
     */
    private ArrayList<String> mPurchaseItems;
    private IPurchaseFeatures mIPurchaseFeatures;
    private FeaturesTracker mFeaturesTracker;

    //region public methods

    public static InternetManager getInstance(Context context)
    {
        // Created once: the first caller's context is kept and later contexts are ignored. The
        // stored paths are loaded at creation, so the getters work right away.
        if (sInternetManager == null)
        {
            sInternetManager = new InternetManager(context);
            sInternetManager.loadImagesConfig();

        }
        return sInternetManager;
    }

    private InternetManager(Context context)
    {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mRequestManager = VTRequestManager.getInstance(mContext, ROOT);
        mFeaturesTracker = FeaturesTracker.getInstance(mContext);
    }

    public boolean isNetworkAvailable()
    {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // False when there is no active network; a network that is still connecting counts as
        // available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void setDailyImagePath(String daily)
    {
        // Both paths are written to preferences together, so the snooze path currently in memory
        // is persisted too.
        this.mDailyImagePath = daily;
        saveImagesConfig();
    }

    public String getDailyImagePath()
    {
        return mDailyImagePath;
    }

    public void setSnoozeImagePath(String snooze)
    {
        this.mSnoozeImagePath = snooze;
        saveImagesConfig();
    }

    public String getSnoozeImagePath()
    {
        return mSnoozeImagePath;
    }

    //endregion

    //region reg-backend

    public void downloadDailyImages(final String date, final int count)
    {
        // The date goes into the query map under the same name as the {date} placeholder in the
        // path.
        HashMap<String, String> query = new HashMap<>();
        query.put("date", date);
        VTRequest<String> request = new VTRequest<>(VTRequest.VTMethod.GET, "/api/image/{date}", (Map<String, String>) null, query, new VTResponseListener<String>()
        {
            @Override
            public void onResponse(final String response)
            {
                // The image fetches and file writes block, so they run on a new thread instead of
                // inside the response callback.
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply's background and snooze_image fields are server-relative
                            // paths, and ROOT is prefixed to form full URLs. A missing field
                            // throws JSONException, which is only printed, so no stored path
                            // changes.
                            String daily = (String) jsonObject.get("background");
                            String snooze = (String) jsonObject.get("snooze_image");
                            downloadImagesFromURL(ROOT + daily, ROOT + snooze, date, count);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        Thread.currentThread().interrupt();
                    }
                });
                thread.start();
            }
        }, new VTErrorListener()
        {
            @Override
            public void onError(String errorMsg)
            {
                // Request failures are only logged; nothing here retries.
                Log.i("flow", "error = " + errorMsg);
            }
        });
        mRequestManager.executeRequest(request);
    }

    public void downloadImages(final String date, final int unlimited)
    {
        // Zero selects the date-based endpoint, and any other value asks the random endpoint for
        // that count. In both cases the value also ends up in the saved file names, for example
        // daily_image_D_0 for date D and 0.
        if(unlimited == 0)
        {
            downloadDailyImages(date, unlimited);
        }
        else
        {
            Log.i("flow", "unlimited = " + unlimited);
            downloadUnlimitedImages(date, unlimited);
        }
    }

    public void downloadUnlimitedImages(final String date, final int count)
    {
        HashMap<String, String> query = new HashMap<>();
        // Only the count goes into the query; the date is used just to build the saved file names.
        query.put("count", Integer.toString(count));
        VTRequest<String> request = new VTRequest<>(VTRequest.VTMethod.GET, "/api/day-random/{count}", (Map<String, String>) null, query, new VTResponseListener<String>()
        {
            @Override
            public void onResponse(final String response)
            {
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            String daily = (String) jsonObject.get("background");
                            String snooze = (String) jsonObject.get("snooze_image");

                            downloadImagesFromURL(ROOT + daily, ROOT + snooze, date, count);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        Thread.currentThread().interrupt();
                    }
                });
                thread.start();
            }
        }, new VTErrorListener()
        {
            @Override
            public void onError(String errorMsg)
            {
                Log.i("flow", "error = " + errorMsg);
            }
        });
        mRequestManager.executeRequest(request);
    }

    public static boolean isGif(String url)
    {
        String extension = "";

        // Takes the text after the last dot, case-sensitively. For example, a/b.gif gives gif and
        // returns true, b.GIF gives GIF and returns false, and b.gif?x=1 gives gif?x=1 and returns
        // false. A name with no dot, or with a dot only at index 0, also returns false.
        int i = url.lastIndexOf('.');
        if (i > 0)
        {
            extension = url.substring(i + 1);
        }

        return "gif".equals(extension);
    }

    private void downloadImagesFromURL(String daily, String snooze, String date, int number) throws IOException
    {
        // Trace for date D and number 3: the daily file becomes daily_image_D_3.jpg (or .gif), and
        // saving it empties the folder first. clearSnoozeImagePath then persists the new daily
        // path with an empty snooze path. If the snooze fetch then throws, that state remains: a
        // daily image and no snooze image.
        mDailyImagePath = downloadImageFromURL(daily, "daily_image_" + date + "_" + number);
        // Saving the daily image emptied the folder, so the old snooze image is gone.
        clearSnoozeImagePath();
        // Must come after the daily save, because that save's folder cleanup would delete a snooze
        // file written earlier.
        mSnoozeImagePath = downloadImageFromURL(snooze, "snooze_image_" + date + "_" + number);
        saveImagesConfig();
    }

    private String downloadImageFromURL(String url, String filename) throws IOException
    {
        URL imageUrl = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
        urlConnection.connect();

        byte[] input;
        // The whole response body is read into memory before saving. Try-with-resources closes the
        // stream, and finally releases the connection even when reading fails.
        try (InputStream inputStream = urlConnection.getInputStream())
        {
            input = ByteStreams.toByteArray(inputStream);
        }
        finally
        {
            urlConnection.disconnect();
        }

        // The extension is judged from the URL, so a URL ending in .gif is saved as .gif and
        // anything else as .jpg.
        return saveImage(input, filename, isGif(url));
    }

    private String saveImage(byte[] image, String filename, boolean isGif) throws IOException
    {
        String extRoot = mContext.getExternalFilesDir(null).getAbsolutePath();
        // Images go in a MorningGlory folder under the app's external files directory.
        File myDir = new File(extRoot + File.separator + "MorningGlory");
        String path = "";
        // If the folder is missing and cannot be created, nothing is written and the empty path is
        // returned, which getImage reads as no image.
        if (!myDir.exists() && !myDir.mkdirs())
        {
            Log.i("MorningGlory", "failed to create directory");
        }
        else
        {
            // A daily image starts a new set: everything in the folder, including the previous
            // daily and snooze images, is removed first.
            if(filename.contains("daily_image"))
            {
                FileUtils.cleanDirectory(myDir);
            }

            String fileName = filename + (isGif ? ".gif" : ".jpg");
            File file = new File(myDir, fileName);
            try (FileOutputStream fileOut = new FileOutputStream(file))
            {
                fileOut.write(image);
                fileOut.flush();
            }
            path = file.getAbsolutePath();
        }
        return path;
    }

    //endregion

    //region load/save methods
    public void saveImagesConfig()
    {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_IMAGE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString(DAILY_IMAGE_PATH, mDailyImagePath);
        editor.putString(SNOOZE_IMAGE_PATH, mSnoozeImagePath);
        // commit writes synchronously, so the values are stored when this returns.
        editor.commit();
    }

    public void loadImagesConfig()
    {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_IMAGE_PREF, Context.MODE_PRIVATE);
        // Missing keys load as empty strings, the no-image value used throughout.
        mDailyImagePath = sPref.getString(DAILY_IMAGE_PATH, "");
        mSnoozeImagePath = sPref.getString(SNOOZE_IMAGE_PATH, "");
    }

    //endregion

    //region getImage

    public File getDailyImage()
    {
        return getImage(mDailyImagePath);
    }

    public File getSnoozeImage()
    {
        return getImage(mSnoozeImagePath);
    }

    private File getImage(String path)
    {
        // Returns a File for any non-empty path without checking that the file exists; an empty
        // path gives null.
        return !path.equals("") ? new File(path) : null;
    }

    public boolean isImagesAvailable()
    {
        // True when at least one of the two paths is non-empty.
        return getDailyImage() != null || getSnoozeImage() != null;
    }

    //endregion

    //region clear image

    public void clearDailyImagePath()
    {
        // Only the stored path is reset; the image file stays on disk until the next daily save
        // empties the folder.
        mDailyImagePath = "";
        saveImagesConfig();
    }

    public void clearSnoozeImagePath()
    {
        mSnoozeImagePath = "";
        saveImagesConfig();
    }

    //endregion

    //region in-app billing

    //**********************************************************************************************
    // Service
    //**********************************************************************************************
    private class MorningGloryServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Checking purchases right after binding fills mPurchaseItems and tells the listener
            // whether restore should be offered.
            mService = IInAppBillingService.Stub.asInterface(service);
            checkPurchases();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Billing calls use mService directly, so they work only between connect and
            // disconnect.
            mService = null;
        }
    }

    //**********************************************************************************************
    // In app billing
    //**********************************************************************************************

    public void setIPurchaseFeatures(IPurchaseFeatures iPurchaseFeatures)
    {
        // Must be set before the service connects or a purchase result arrives, since both paths
        // call it.
        mIPurchaseFeatures = iPurchaseFeatures;
    }

    public void initInAppBilling(Context context)
    {
        // The explicit package limits the bind intent to the Google Play Store app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        mServiceConnection = new MorningGloryServiceConnection();
        mIsBound = context.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void cancelInAppBilling(Context context)
    {
        // Unbinds only when a context is given, the service is connected and bindService had
        // succeeded.
        if (context != null && mService != null && mServiceConnection != null)
        {
            if (mIsBound)
            {
                context.unbindService(mServiceConnection);
            }
        }
    }

    public void checkPurchases()
    {
        try
        {
            // Uses API version 3 for in-app items, with a null continuation token so the call
            // reads from the start of the owned list.
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = ownedItems.getInt(RESPONSE_CODE);
            boolean notRestored = false;
            Log.i("flow", "response = " + response);

            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                mPurchaseItems = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                // With no owned items the listener is not called at all. Otherwise notRestored
                // ends true if any owned product still has its feature locked; for example, owning
                // remove_ads while ads are still locked gives true.
                if (mPurchaseItems.size() != 0)
                {
                    for (int i = 0; i < mPurchaseItems.size(); i++)
                    {
                        JSONObject jo = new JSONObject((String) mPurchaseItems.get(i));
                        String sku = jo.getString("productId");

                        if (sku.equals(SKU_UNLIMITED_ALARMS) && mFeaturesTracker.isUnlimitedAlarmsLocked())
                        {
                            notRestored = true;
                        }
                        else
                        if(sku.equals(SKU_ADS) && mFeaturesTracker.isAdsLocked())
                        {
                            notRestored = true;
                        }
                    }
                    mIPurchaseFeatures.onEnableRestore(notRestored);
                }
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void restorePurchases()
    {
        // Does nothing until checkPurchases has stored a list. Each owned product goes through
        // unlockFeature, which skips features already unlocked.
        if(mPurchaseItems != null)
        {
            try
            {
                for (int i = 0; i < mPurchaseItems.size(); i++)
                {
                    JSONObject jo = new JSONObject((String) mPurchaseItems.get(i));
                    String sku = jo.getString("productId");
                    unlockFeature(sku);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void purchaseItem(Activity context, String part, String developerPayload)
    {
        try
        {
            // developerPayload is passed as given; both callers pass null.
            Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(), part, ITEM_TYPE_INAPP, developerPayload);
            Integer response = buyIntentBundle.getInt(RESPONSE_CODE);
            // The purchase screen is launched only on OK, and its result returns to the activity
            // with PURCHASE_CODE. A missing intent ends the call without any message.
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                if (pendingIntent == null)
                {
                    return;
                }
                context.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        PURCHASE_CODE, new Intent(), Integer.valueOf(0),
                        Integer.valueOf(0), Integer.valueOf(0));
            }
            // Already-owned items get a short toast; any other code is dropped without feedback.
            if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
            {
                Toast.makeText(mContext, "You have already bought this item", Toast.LENGTH_SHORT).show();
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (IntentSender.SendIntentException e)
        {
            e.printStackTrace();
        }
    }

    public void purchaseUnlimitedAlarms(Activity context)
    {
        purchaseItem(context, SKU_UNLIMITED_ALARMS, null);
    }

    public void purchaseAds(Activity context)
    {
        purchaseItem(context, SKU_ADS, null);
    }

    private void unlockFeature(String sku)
    {
        // Each feature is unlocked and logged to Flurry only while it is still locked, so a
        // repeated restore or purchase of the same product logs no second event.
        if (sku.equals(SKU_UNLIMITED_ALARMS) && mFeaturesTracker.isUnlimitedAlarmsLocked())
        {
            mFeaturesTracker.unlockUnlimitedAlarms();
            FlurryAgent.logEvent("buy unlimited alarms");
        }
        else
        if(sku.equals(SKU_ADS) && mFeaturesTracker.isAdsLocked())
        {
            mFeaturesTracker.unlockAds();
            FlurryAgent.logEvent("remove ads");
        }
    }

    public void onPurchaseResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled flows and other request codes are ignored. On success, the product id from the
        // purchase JSON unlocks its feature before the listener is told of success. Unreadable
        // JSON reports its message as an error instead.
        if (requestCode == PURCHASE_CODE && resultCode == Activity.RESULT_OK)
        {
            try
            {
                String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                JSONObject jo = new JSONObject(purchaseData);
                String sku = jo.getString("productId");
                unlockFeature(sku);
                mIPurchaseFeatures.onPurchaseSuccess();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                mIPurchaseFeatures.onPurchaseError(e.getMessage());
            }
        }
    }

    //endregion
}
