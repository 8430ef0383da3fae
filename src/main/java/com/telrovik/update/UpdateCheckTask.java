/*
 * Checks a remote XML feed for a newer app version and shows an update dialog when one is found.
 * execute(url) runs doInBackground, which posts the progress dialog to the handler thread, then
 * fetches and parses the feed. onPostExecute dismisses the progress dialog and decides whether to
 * prompt. The task, its listeners and the progress runnable share the activity, dialog,
 * updateInfo, silent and cancelled fields; the listeners read the dialog and updateInfo that
 * onPostExecute sets before attaching them. silent suppresses the progress dialog and the toasts
 * about errors, a missing SD card or no new version.
 */
package com.telrovik.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.telrovik.model.UpdateInfo;
import com.telrovik.ui.ProgressDialog;
import com.telrovik.ui.ToastUtil;
import com.pridelin.record.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UpdateCheckTask extends AsyncTask {

    /**
     * Created in the constructor, so it posts to the looper of the constructing thread; the task
     * must be built on a thread that has a looper, normally the main thread.
     */
    Handler handler;
    Activity activity;
    ProgressDialog progressDialog;
    UpdateInfo updateInfo;
    AlertDialog dialog;

    boolean silent = true; // 是否静默

    /** Whether the user cancelled the progress dialog of the update check. */
    boolean cancelled = false;

    public UpdateCheckTask(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
        this.handler = new Handler();
    }

    protected final Object doInBackground(Object[] params) {

        String urlString = (String) params[0]; // 只取出第一个参数(url)

        // 先显示进度框，结束后隐藏进度框。
        cancelled = false;
        // Posting is needed because doInBackground runs on a worker thread, while the dialog has
        // to be created on the handler's thread.
        handler.post(new ShowProgressRunnable(this));

        return fetchUpdateInfo(this.activity, urlString);
    }



    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute(obj);

        UpdateInfo info = (UpdateInfo) obj;
        if (progressDialog != null)
            progressDialog.dismiss();

        // A null result means the fetch or parse failed or the feed had no Version element; a
        // cancelled check is dropped even when it succeeded.
        if (info == null || cancelled) {
            return;
        }

        SharedPreferences.Editor localEditor = activity.getSharedPreferences("com_telrovik", 0)
                .edit();
        // Stored before any throttling, so RecordSettings.isForceUpdate reflects the latest feed
        // even when no dialog is shown.
        localEditor.putBoolean("key_forceupdate", info.forceUpdate);
        localEditor.commit();

        if (!info.forceUpdate) {

            long lasttime = activity.getSharedPreferences("share_tag", Context.MODE_PRIVATE)
                    .getLong("lastupdatetime", 0);
            // Non-forced prompts are throttled to one per day (86,400,000 ms) after a button
            // press: with lasttime 10 hours ago the method returns here, with 25 hours ago it
            // continues, and a forced update skips this check.
            long time = DateUtils.DAY_IN_MILLIS;

            if (System.currentTimeMillis() - lasttime < time) {
                return;
            }
        }

        String currentVersionName = "null";
        PackageInfo pi = null;
        PackageManager pm = activity.getPackageManager();
        try {
            pi = pm.getPackageInfo(activity.getPackageName(), 0);
            currentVersionName = pi.versionName;

            // Without mounted external storage no dialog is shown; otherwise a server version not
            // newer than the installed one ends the check with an optional not-new toast.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!silent) {
                    ToastUtil.show(activity, activity.getResources().getString(R.string.no_sdcard));
                }
            } else if (compareVersions(info.versionName, currentVersionName) <= 0) {
                if (!silent) {
                    ToastUtil.show(activity, activity.getResources().getString(R.string.not_new));
                }
            } else {
                // Only a non-empty server version strictly newer than the installed one goes on to
                // the dialog.
                if (TextUtils.isEmpty(info.versionName)
                        || !(compareVersions(info.versionName, currentVersionName) > 0)) {
                    return;
                }

                // Kept in a field because the dialog's listeners read downloadUrl and forceUpdate
                // from the task.
                updateInfo = info;
                try {
                    // A finishing activity gets no dialog, and any failure while building the
                    // dialog is swallowed, leaving no prompt.
                    if (!activity.isFinishing()) {
                        // The dialog is shown first and then given the custom layout; back and
                        // outside touches cannot cancel it, so one of the two buttons must close
                        // it.
                        AlertDialog popupDialog = new AlertDialog.Builder(activity).show();
                        popupDialog.setCancelable(false);
                        popupDialog.setCanceledOnTouchOutside(false);
                        popupDialog.setContentView(R.layout.dialog);

                        TextView updateNow = (TextView) popupDialog.findViewById(R.id.update);
                        updateNow.setOnClickListener(new UpdateClickListener(this));

                        TextView updateLater = (TextView) popupDialog.findViewById(R.id.unupdate);
                        updateLater.setOnClickListener(new LaterClickListener(this));

                        this.dialog = popupDialog;
                    }
                } catch (Exception e1) {
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

    }


    /** Compares dotted version names part by part, as numbers where both parts are digits. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Example: 1.10 vs 1.9 compares 10 with 9 as numbers and returns a positive value; 1.2a vs
        // 1.10 falls back to string order, where 2a sorts after 10, also positive. BigInteger
        // avoids overflow on long digit runs.
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? new BigInteger(x[i]).compareTo(new BigInteger(y[i])) : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        // When all shared parts are equal, the longer name is newer: 1.2 vs 1.2.0 returns -1.
        return x.length - y.length;
    }

    private UpdateInfo fetchUpdateInfo(Context context, String urlString) {
        HttpParams params = new BasicHttpParams();

        // Connection and read timeouts of 5 seconds each bound how long the check can stall.
        int timeoutConnection = 5000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

        int timeoutSocket = 5000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        HttpClient httpClient = new DefaultHttpClient(params);
        FeedbackClient.applyWapProxy(context, httpClient);

        HttpGet httpGet = new HttpGet(urlString);

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Any status other than 200 falls through to return null with no toast.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse
                        .getEntity().getContent()));
                // Parsing happens inside the try, so the response is read in full before the
                // finally block shuts the connection manager down.
                return parseUpdateInfo(reader);
            }
        } catch (ClientProtocolException e) {
            if (!silent) {
                ToastUtil.show(context, context.getResources().getString(R.string.error_network));
            }
        } catch (IOException e) {
            if (!silent) {
                ToastUtil.show(context, context.getResources().getString(R.string.error_network));
            }
        } catch (Exception e) {
            if (!silent) {
                ToastUtil.show(context, context.getResources().getString(R.string.error_network));

            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    private UpdateInfo parseUpdateInfo(Reader reader) {
        UpdateInfo info = null;

        try {

            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlPullParserFactory.newPullParser();
            parser.setInput(reader);
            int event = parser.getEventType();
            String tagName = "";
            // A Version start tag begins a fresh UpdateInfo, and Url, VersionName and forceupdate
            // fill the current one, so they must follow a Version tag; a later Version replaces
            // everything before it. Tag names are matched case-sensitively.
            for (; event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                tagName = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("Version".equals(tagName)) {
                        info = new UpdateInfo();

                    } else if ("Url".equals(tagName)) {
                        info.downloadUrl = parser.nextText();

                    } else if ("VersionName".equals(tagName)) {

                        info.versionName = parser.nextText();

                        // The feed's version name is saved at once under key_version_name, which
                        // VersionChecker compares with the installed version.
                        SharedPreferences.Editor localEditor = activity.getSharedPreferences(
                                "com_telrovik", 0).edit();
                        localEditor.putString("key_version_name", info.versionName);
                        localEditor.commit();
                    } else if ("forceupdate".equals(tagName)) {
                        boolean b;
                        String str = parser.nextText();

                        try {
                            // Only the exact text 1 turns forceUpdate on; any other text leaves it
                            // false.
                            if (str.equals("1")) {
                                b = true;
                            } else {
                                b = false;
                            }

                        } catch (Exception localException) {
                            b = false;
                        }
                        info.forceUpdate = b;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error, the partly filled object, or null, is still returned.
            if (!silent) {
                ToastUtil.show(activity, activity.getResources().getString(R.string.error_network));
            }
        } catch (IOException e) {
            if (!silent) {
                ToastUtil.show(activity, activity.getResources().getString(R.string.error_network));
            }
        }
        return info;
    }

}
