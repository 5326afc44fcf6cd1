/*
 * Checks off the UI thread whether the server offers a version newer than the installed one.
 * doInBackground fetches a one-line JSON array from the update URL, takes verName from its first
 * element and compares it with the local version name. The result is a map with a single true or
 * false key holding the version pair. onPostExecute, on the UI thread, starts CheckVersionTask
 * only for the true entry.
 */
package zalvotia.net.cn.ianemometer.update;

import zalvotia.net.cn.ianemometer.utils.AppUtils;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.NetUtils;
import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result type: the Boolean key says whether to update, and the inner map holds the server and
 * local version names.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, Map<Boolean, Map<String, String>>> {

    private Context context;

    private static final String TAG = "CheckUpdateTask";
    public CheckUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Map<Boolean, Map<String, String>> doInBackground(Void... voids) {
        // The network request must run here, off the UI thread.
        return whetherUpdate(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Map<Boolean, Map<String, String>> map) {
        // whetherUpdate always puts exactly one entry, so this loop runs once.
        if (!map.isEmpty()) {
            for (Map.Entry<Boolean, Map<String, String>> entry : map.entrySet()) {
                L.e(TAG,"是否需要升级："+entry.getKey());
                if (entry.getKey()) {
                    // A true entry is only produced from a non-empty map, so CheckVersionTask
                    // always receives both version names.
                    CheckVersionTask checkVersionTask = new CheckVersionTask(entry.getValue(), context);
                    checkVersionTask.execute();
                }
            }
        }
    }

    /**
     * Returns an empty map when offline, or when either version name is null or empty; otherwise
     * it returns both names.
     */
    private Map<String, String> checkVersion(Context c) {
        Map<String, String> map = new HashMap<>();
        String localVerName =  AppUtils.getVersionName(c);
        L.e(TAG, "checkVersion localVerName = " + localVerName);
        if(NetUtils.isConnected(c)) {
            String jsonUrl = Config.SERVER_URL + Config.UPDATE_URL;
            // Null on any network or parse failure; the isEmpty check below treats null as empty.
            String serverVerName = getServerVerCode(jsonUrl);
            L.e(TAG, "checkVersion jsonUrl = " + jsonUrl);
            L.e(TAG, "checkVersion serverVerName = " + serverVerName);

            if (!TextUtils.isEmpty(localVerName) && !TextUtils.isEmpty(serverVerName)) {
                map.put(Config.SERVER_VER_NAME, serverVerName);
                map.put(Config.LOCAL_VER_NAME, localVerName);
            }

        }

        return map;
    }

    private String getServerVerCode(String jsonUrl) {
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader;
        InputStream inputStream;
        try {
            httpURLConnection = (HttpURLConnection) new URL(jsonUrl).openConnection();
            // Connect and read each wait at most 1.5 seconds; a timeout is caught below and yields
            // null.
            httpURLConnection.setConnectTimeout(1500);
            httpURLConnection.setReadTimeout(1500);
            httpURLConnection.connect();

            inputStream = httpURLConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // Only the first line is read, so the whole array must sit on one line. For example,
            // [{"verName":"1.2.0"}] yields "1.2.0".
            String verJson = bufferedReader.readLine();
            L.e(TAG, "verJson = " + verJson);

            JSONArray array = new JSONArray(verJson);
            // An empty array falls through to the null return below.
            if (array.length() > 0) {
                JSONObject obj = array.getJSONObject(0);
                return obj.getString("verName");
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            L.e(TAG,e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG,e.toString());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return null;
    }

    private Map<Boolean, Map<String, String>> whetherUpdate(Context c) {
        Map<Boolean, Map<String, String>> checkResultMap = new HashMap<>();
        Map<String, String> map = checkVersion(c);
        if (!map.isEmpty()) {
            String localVerName = map.get(Config.LOCAL_VER_NAME);
            String serverVerName = map.get(Config.SERVER_VER_NAME);
            // Only a positive result from compareVersion, with the server name first, produces a
            // true entry.
            if(AppUtils.compareVersion(serverVerName, localVerName)>0){
                L.i(TAG, "localVerName = " + localVerName);
                L.i(TAG, "serverVerName = " + serverVerName);
                checkResultMap.put(true,map);
                return checkResultMap;
            }
        }
        // The false entry still carries the map, which is empty when the check could not get both
        // names.
        checkResultMap.put(false,map);
        return checkResultMap;
    }
}
