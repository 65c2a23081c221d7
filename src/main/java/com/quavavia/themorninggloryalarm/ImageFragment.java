/*
 * Shows the day's downloaded alarm image in one ImageView that fills the screen. Each time the
 * fragment resumes, it reloads the stored image paths and the alarm settings. It then shows the
 * daily image if a path is recorded, otherwise the snooze image. It clears the path it just
 * showed, so that image is not shown again on a later resume. GIF files are loaded as animations
 * and other files as bitmaps.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class ImageFragment extends Fragment
{
    private MorningGloryAlarmManager mMorningGloryAlarmManager;
    private ImageView mMorningGloryImage;
    /**
     * Set in onAttach only when the host is a TapAndHoldActivity; onCreate hands it to the three
     * singletons.
     */
    private Activity mActivity;
    private InternetManager mInternetManager;
    private FeaturesTracker mFeaturesTracker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mActivity is already assigned here whenever the cast
        // in onAttach succeeded.
        mInternetManager = InternetManager.getInstance(mActivity);
        mMorningGloryAlarmManager =  MorningGloryAlarmManager.getInstance(mActivity);
        mFeaturesTracker = FeaturesTracker.getInstance(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        mMorningGloryImage = (ImageView) view.findViewById(R.id.morningGloryImage);
        mMorningGloryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paths are re-read from shared preferences, so setImage sees what saveImagesConfig last
        // wrote, including paths cleared on an earlier resume.
        mInternetManager.loadImagesConfig();
        mMorningGloryAlarmManager.loadAlarmConfig();
        setImage();
    }

    private void setImage()
    {
        if(mInternetManager.isImagesAvailable())
        {
            File daily = mInternetManager.getDailyImage();
            File snooze = mInternetManager.getSnoozeImage();

            // Daily takes priority. With both paths set, the first resume shows the daily image
            // and clears its path, and the next resume finds only the snooze path and shows that.
            // Only the stored path is cleared; the file itself stays on disk.
            if (daily != null)
            {
                mMorningGloryImage.setBackgroundColor(getResources().getColor(R.color.white));
                // Saved files always end in .gif or .jpg, so the extension check on the absolute
                // path tells animated images apart.
                if (InternetManager.isGif(daily.getAbsolutePath()))
                {
                    // DiskCacheStrategy.SOURCE keeps the original GIF bytes in Glide's disk cache
                    // rather than a decoded form.
                    Glide.with(this).load(daily).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mMorningGloryImage);
                }
                else
                {
                    Glide.with(this).load(daily).asBitmap().into(mMorningGloryImage);
                }
                mInternetManager.clearDailyImagePath();
            } else if (snooze != null)
            {
                mMorningGloryImage.setBackgroundColor(getResources().getColor(R.color.white));
                if (InternetManager.isGif(snooze.getAbsolutePath()))
                {
                    Glide.with(this).load(snooze).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mMorningGloryImage);
                }
                else
                {
                    Glide.with(this).load(snooze).asBitmap().into(mMorningGloryImage);
                }
                mInternetManager.clearSnoozeImagePath();
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mActivity = (TapAndHoldActivity) activity;
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
    }
}
