/*
 * Adds a banner ad to the current screen when a remote flag allows it. doInBackground reads the
 * flag and a banner unit id from two remote text files into fields, and it swallows any network
 * error so the defaults stay. onPostExecute then runs on the main thread and builds the banner
 * from those fields.
 */
package com.brilebex.protector;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

class lanciaad2 extends AsyncTask<String, String, String> {
    private Context mContext;
    private Activity mActivity;
    /**
     * The default "1" means a failed fetch shows no banner.
     */
    private String attivabanner = "1";
    private String banner="YOUR_BANNER_AD_UNIT_ID";

    public lanciaad2(Context context, Activity activity) {

        mContext = context;
        mActivity=activity;
    }

    @Override
    protected String doInBackground(String... params) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL("http://www.app-backend.example/admin/ans/protector/attivabanner.txt").openStream()))) {

            StringBuilder buffer = new StringBuilder(100);
            String line;
            while ((line = reader.readLine()) != null) {

                buffer.append(line);
            }

            attivabanner = buffer.toString();


        } catch (MalformedURLException e) {

        } catch (IOException e) {

        }


        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL("http://www.app-backend.example/admin/ans/protector/adbanner.txt").openStream()))) {
            StringBuilder buffer = new StringBuilder(100);
            String line;
            while ((line = reader.readLine()) != null) {

                buffer.append(line);
            }

            // An empty answer replaces the default with an empty id.
            banner = buffer.toString();


        } catch (MalformedURLException e) {

        } catch (IOException e) {

        }


        return banner;

    }

    protected void onProgressUpdate() {

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(final String result) {

        // Needs an exact match on "2". Anything else, including an empty answer, leaves the screen
        // without a banner.
        if (attivabanner.equals("2")) {
            // Size and unit id are set before loadAd, because the ads library needs both before a
            // request.
            AdView mAdView = new AdView(mActivity);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                mAdView.loadAd(adRequest);
            }
            // The activity's layout must contain a LinearLayout with id adView, otherwise
            // findViewById returns null and addView throws.
            LinearLayout lay = mActivity.findViewById(R.id.adView);
            lay.addView(mAdView);
        }
    }
}
