/*
 * Decides after start-up whether a full-screen ad comes before the main screen. doInBackground
 * fetches an on/off flag and an ad unit id from two remote text files into fields. onPostExecute
 * then runs on the main thread and either passes the activity and id to
 * AdmobInterstitial.loadInterstitial or opens MainActivity and finishes the current activity.
 */
package com.brilebex.protector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

class lanciaad extends AsyncTask<String, String, String> {
    private Context mContext;
    private Activity mActivity;
    /**
     * Defaults to "1", so if the flag fetch fails the ad is skipped and MainActivity opens
     * directly.
     */
    private String attivapubsplash = "1";
    /**
     * Kept unchanged when the id fetch fails, and the failure is only logged.
     */
    private String inter = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public lanciaad(Context context, Activity activity) {

        mContext = context;
        mActivity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL("http://www.app-backend.example/admin/ans/protector/attivapubsplash.txt").openStream()))) {

            StringBuilder buffer = new StringBuilder(100);
            String line;
            while ((line = reader.readLine()) != null) {

                buffer.append(line);
            }

            attivapubsplash = buffer.toString();


        } catch (MalformedURLException e) {

        } catch (IOException e) {

        }


        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL("http://www.app-backend.example/admin/ans/protector/adsoprasplash.txt").openStream()))) {
            StringBuilder buffer = new StringBuilder(100);
            String line;
            while ((line = reader.readLine()) != null) {

                buffer.append(line);
            }

            inter = buffer.toString();


        } catch (MalformedURLException e) {
            Log.e("MalformedURLException", "" + e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", "" + e.getMessage());
        }


        return inter;

    }

    protected void onProgressUpdate() {

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(final String result) {

        // Only the exact string "2" enables the ad, so "02", "2 " or an empty answer take the else
        // branch. In the ad branch this class does not open MainActivity itself.
        if (attivapubsplash.equals("2")) {

            AdmobInterstitial.loadInterstitial(mActivity, inter);
        } else {
            mActivity.startActivity(new Intent(mActivity, MainActivity.class));
            mActivity.finish();
        }
    }
}
