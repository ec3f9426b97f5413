/*
 * Checks in the background whether a newer release exists and, if so, covers the screen with an
 * update prompt. doInBackground runs on a worker thread and fills the versione and link fields
 * from two remote text files. onPostExecute then runs on the main thread, reads those fields and
 * compares the remote number with the built-in versioneApp. The prompt has no cancel path: its
 * only button stops UpdateService, opens the store page and ends the process.
 */
package com.brilebex.protector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

class checkversion extends AsyncTask<String, Integer, String> {

    private Context mContext;
    private Activity mActivity;
    /**
     * Stays "1" when the first fetch fails, and 1 never exceeds versioneApp, so a network error
     * shows no prompt.
     */
    private String versione = "1";
    private String link = "-";
    /**
     * Version of this build. A remote value counts only when it is strictly greater, so "7" shows
     * nothing and "8" shows the prompt.
     */
    private int versioneApp = 7;

    public checkversion(Context context, Activity activity) {

        mContext = context;
        mActivity = activity;
    }

    @Override
    protected String doInBackground(String... sUrl) {


        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL("http://www.app-backend.example/admin/ans/protector/versione.txt").openStream()))) {

            StringBuilder buffer = new StringBuilder(100);
            String line;
            // readLine drops line breaks, so a two-line answer of "1" then "0" joins into "10",
            // not "1".
            while ((line = reader.readLine()) != null) {

                buffer.append(line);
            }

            versione = buffer.toString();


        } catch (MalformedURLException e) {

        } catch (IOException e) {

        }


        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL("http://www.app-backend.example/admin/ans/protector/storelink.txt").openStream()))) {

            StringBuilder buffer = new StringBuilder(100);
            String line;
            while ((line = reader.readLine()) != null) {

                buffer.append(line);
            }

            link = buffer.toString();


        } catch (MalformedURLException e) {
            // Reset to "-" so that a failed fetch leaves a value the store-prefix check in
            // onPostExecute replaces with the default page.
            link = "-";
        } catch (IOException e) {
            link = "-";
        }


        return versione;

    }

    protected void onProgressUpdate() {

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String result) {
        int web;
        try {
            // Parses the field rather than result, and both hold the same string because
            // doInBackground returns versione. A stray space, for example "8 ", fails parsing and
            // ends the check silently.
            web = Integer.parseInt(versione);
        } catch (NumberFormatException e) {
            // the server answered with something that is not a version number
            return;
        }
        if (web > versioneApp) {

            // Only the store's own page is opened, whatever the answer names.
            if (!link.startsWith("https://play.google.com/")) {
                link = "https://play.google.com/store/apps/details?id=com.brilebex.protector";
            }

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(mContext);
            } else {
                builder = new AlertDialog.Builder(mContext);
            }
            // setCancelable(false) stops the back key and outside taps from dismissing the dialog,
            // so the button is the only way out.
            builder.setTitle("Aggiornamento necessario").setMessage("Aggiorna all'ultima versione")

                    .setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {

                            // The service is stopped and the store page is launched before finish
                            // and System.exit, since nothing after the exit runs.
                            Intent aService = new Intent(mContext, UpdateService.class);

                            mContext.stopService(aService);

                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                            dialog.dismiss();
                            mActivity.finish();
                            System.exit(0);

                        }

                    }).setIcon(android.R.drawable.ic_dialog_alert);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

}
