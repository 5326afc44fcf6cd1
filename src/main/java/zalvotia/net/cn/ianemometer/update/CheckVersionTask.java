/*
 * Using the local and server version names, decides in the background whether an APK already at
 * the update path can be installed directly, must be downloaded, or needs nothing. It then shows a
 * dialog on the UI thread that can only be closed with its buttons. The download button starts
 * DownloadService with the server version name; the install button opens the installer on the
 * stored file. Working out the status can delete the stored APK as a side effect.
 */
package zalvotia.net.cn.ianemometer.update;

import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.sevices.DownloadService;
import zalvotia.net.cn.ianemometer.utils.AppUtils;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.FileProvider7;
import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CheckVersionTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "CheckVersionTask";
    /**
     * Keyed by Config.LOCAL_VER_NAME and Config.SERVER_VER_NAME, as filled in by CheckUpdateTask.
     */
    private Map<String, String> map;
    private Context context;
    /**
     * Result codes of getUpdateStatus; for DIRECT_UPDATE and DOWNLOAD_UPDATE, showTipDialog adds a
     * confirm button.
     */
    private static final int NO_NEED_UPDATE = -1;
    private static final int DIRECT_UPDATE = 0;
    private static final int DOWNLOAD_UPDATE = 1;

    public CheckVersionTask(Map<String, String> map, Context context) {
        this.map = map;
        this.context = context;

    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return getUpdateStatus(map, context);
    }


    @Override
    protected void onPostExecute(Integer updateStatus) {
        String localVerName = map.get(Config.LOCAL_VER_NAME);
        String serverVerName = map.get(Config.SERVER_VER_NAME);
        if (updateStatus == NO_NEED_UPDATE) {
            return;
        }

        // Only DIRECT_UPDATE and DOWNLOAD_UPDATE reach this point, so the dialog always has a
        // confirm button.
        AlertDialog tipDialog = showTipDialog(updateStatus, localVerName, serverVerName, context);
        tipDialog.show();

    }


    /**
     * With no stored APK it returns DOWNLOAD_UPDATE. An unreadable or foreign-signed APK is
     * deleted and returns DOWNLOAD_UPDATE. For example, with local 1.0 and server 1.2, a stored
     * 1.2 returns DIRECT_UPDATE, while a stored 1.1 is deleted and returns DOWNLOAD_UPDATE.
     */
    private int getUpdateStatus(Map<String, String> map, Context context) {
        if (!map.isEmpty()) {
            String localVerName = map.get(Config.LOCAL_VER_NAME);
            String serverVerName = map.get(Config.SERVER_VER_NAME);
            String apkPath = Config.APK_UPDATE_DIRECTORY + Config.APP_NAME;

            boolean isExists = apkIsExists(apkPath);
            if (!isExists) {
                L.i(TAG, "apk不存在");
                return DOWNLOAD_UPDATE;
            } else {
                L.i(TAG, "apk存在");
                Map<String, String> downloadedApk = getDownloadedApkInfo(apkPath, context);
                String appName = downloadedApk.get(Config.APP_NAME);
                String downloadVerName = downloadedApk.get(Config.DOWNLOAD_VER_NAME);


                if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(downloadVerName)
                        && isSignedLikeThisApp(apkPath, context)) {
                    // The app-name check applies only to this branch; a stored version newer than
                    // the server's with a different label matches none of the branches and ends at
                    // NO_NEED_UPDATE.
                    if (appName.equals(AppUtils.getAppName(context)) && AppUtils.compareVersion(downloadVerName, serverVerName) > 0) {
                        L.i(TAG, "立即升级");
                        return DIRECT_UPDATE;
                    } else if (AppUtils.compareVersion(downloadVerName, serverVerName) < 0) {
                        L.i(TAG, "删除apk并下载升级");
                        // If the delete fails, the method falls through to NO_NEED_UPDATE, so no
                        // download is offered for a path that is still occupied.
                        if (deleteDownloadedApk(apkPath)) {
                            return DOWNLOAD_UPDATE;
                        }
                    } else if (AppUtils.compareVersion(downloadVerName, serverVerName) == 0) {
                        if (AppUtils.compareVersion(downloadVerName, localVerName) > 0) {
                            L.i(TAG, "直接升级");
                            return DIRECT_UPDATE;
                        } else {
                            L.i(TAG, "删除apk");
                            // The stored file is the server version but is not newer than the
                            // installed one, so it is removed and no dialog is shown.
                            deleteDownloadedApk(apkPath);
                        }

                    }
                } else { //apk已下载但未完成

                    L.i(TAG, "apk未下载完成删除重新下载升级");
                    if (deleteDownloadedApk(apkPath)) {
                        return DOWNLOAD_UPDATE;
                    }
                }
            }


        }

        return NO_NEED_UPDATE;
    }

    /**
     * Returns the label and version name of the archive, or an empty map when the archive cannot
     * be parsed; the caller then sees null values.
     */
    private Map<String, String> getDownloadedApkInfo(String apkPath, Context context) {
        Map<String, String> map = new HashMap<>();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing the source directory at the archive lets getApplicationLabel read the label
            // from the downloaded file.
            appInfo.publicSourceDir = apkPath;
            String appName = packageManager.getApplicationLabel(appInfo).toString();
            String packageName = packageInfo.packageName;
            String verName = packageInfo.versionName;

            map.put(Config.APP_NAME, appName);
            map.put(Config.DOWNLOAD_VER_NAME, verName);
            L.i(TAG, "appName = " + appName);
            L.i(TAG, "packageName = " + packageName);
            L.i(TAG, "verName = " + verName);
        }

        return map;
    }

    /**
     * Same check as in DownloadService: the package names must match and the two signature arrays
     * must be equal element by element; nulls, an empty archive list or any exception give false.
     */
    private boolean isSignedLikeThisApp(String apkPath, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            return archiveSigs != null && archiveSigs.length > 0 && installedSigs != null
                    && Arrays.equals(archiveSigs, installedSigs);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean apkIsExists(String apkPath) {
        try {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                return true;
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * True only when the file existed and was deleted; a missing file also returns false, which
     * makes getUpdateStatus return NO_NEED_UPDATE.
     */
    private boolean deleteDownloadedApk(String path) {
        try {
            File downloadedApk = new File(path);
            if (downloadedApk.exists()) {
                boolean isDeleted = downloadedApk.delete();
                L.i(TAG, "删除成功：" + isDeleted);
                return isDeleted;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The message joins the current-version text, the local name, the new-version text, the server
     * name and the question text.
     */
    public AlertDialog showTipDialog(final int updateStatus, String localVerName, final String serverVerName, final Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(context.getResources().getString(R.string.current_version))
                .append(localVerName).append(context.getResources().getString(R.string.new_version))
                .append(serverVerName).append(context.getResources().getString(R.string.whether_update));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update_title)
                .setMessage(sb.toString())
                .setCancelable(false)
                .setNegativeButton(R.string.update_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                });
        switch (updateStatus) {
            case DIRECT_UPDATE:
                builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                doUpdate(context);
                                di.dismiss();
                            }
                        }
                );
                break;
            case DOWNLOAD_UPDATE:
                builder.setPositiveButton(R.string.download_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                Intent serviceIntent = new Intent(context, DownloadService.class);
                                // The server version name is what DownloadService uses to build
                                // its download URL.
                                serviceIntent.putExtra(Config.SERVER_VER_NAME, serverVerName);
                                context.startService(serviceIntent);
                                di.dismiss();
                            }
                        }
                );
                break;
        }

        return builder.create();
    }

    /**
     * Opens the installer on the stored APK through a content URI with a read grant, as
     * DownloadService.update does.
     */
    private void doUpdate(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider7.getUriForFile(context, new File(Config.APK_UPDATE_DIRECTORY, Config.APP_NAME)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

}
