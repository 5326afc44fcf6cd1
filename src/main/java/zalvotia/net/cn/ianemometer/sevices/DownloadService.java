/*
 * Downloads an update APK for the version named in the start intent and shows its progress in a
 * single notification. Once the file carries this app's package name and signing certificates, the
 * service opens the package installer on it. onStartCommand builds the notification before it
 * starts the download, because the download callbacks write through mBuilder and
 * notificationManager, which createNotification sets. The static mHandler marks a download in
 * flight for isDownloading and is stopped in onDestroy. A failed or rejected download deletes the
 * file and posts a failure notice.
 */
package zalvotia.net.cn.ianemometer.sevices;

import zalvotia.net.cn.ianemometer.MainActivity;
import zalvotia.net.cn.ianemometer.R;
import zalvotia.net.cn.ianemometer.utils.Config;
import zalvotia.net.cn.ianemometer.utils.FileProvider7;
import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownloadService extends Service {

    /**
     * Status codes for setNotificationContent: IS_DOWNLOADING reports progress, while the other
     * two end the service.
     */
    private static final int IS_DOWNLOADING = 0;
    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_FAILED = -1;
    private static final String CHANNEL_ID = "download";
    private NotificationCompat.Builder mBuilder;
    private Notification notification;
    private PendingIntent pendingIntent;
    /**
     * Every notify and cancel uses this one id, so each update replaces the previous notification
     * instead of adding another.
     */
    private int notification_id = 0;
    /**
     * Limits the ticker to the first progress update of a download; the success and failure
     * branches reset it to true.
     */
    private boolean isFirst = true;
    /**
     * Static so that isDownloading can be queried without an instance; it is non-null from the
     * start of the download until onDestroy clears it.
     */
    private static HttpHandler<?> mHandler;
    private NotificationManager notificationManager;
    private String serverVerName = null;//服务器上最新apk版本名


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(DownloadService.class, "onStartCommand");
        // The caller puts the server version name here, and it becomes part of the download URL
        // built in downloadApk.
        serverVerName = intent.getStringExtra(Config.SERVER_VER_NAME);
        L.i(DownloadService.class, "serverVerName = " + serverVerName);
        createNotification();
        downloadApk(serverVerName);
        // If the process is killed, the service is not recreated, so an interrupted download is
        // not restarted on its own.
        return START_NOT_STICKY;
    }

    private void downloadApk(String serverVerName) {
        FinalHttp fHttp = new FinalHttp();
        File downloadDir = new File(Config.APK_UPDATE_DIRECTORY);
        // The target file lives in this directory, so the directory must exist before the download
        // writes to it.
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // The URL is the server base, then the update name prefix, then the server version name,
        // then the file extension.
        String updateUrl = Config.SERVER_URL + Config.APP_UPDATE_NAME + serverVerName + Config.APP_FILE_TYPE;
        L.i(DownloadService.class, "fHttp updateUrl = " + updateUrl);
        // The returned handler is kept so that onDestroy can stop the transfer and isDownloading
        // can report it.
        mHandler = fHttp.download(updateUrl, Config.APK_UPDATE_DIRECTORY + Config.APP_NAME, true, new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // Converts to double before dividing, so the percentage is not truncated to 0. For
                // example, current 512000 of count 2048000 gives 0.25, times 100, which casts to
                // 25.
                int progress = (int) ((double) current / (double) count * 100);
                L.i(DownloadService.class, "count = " + count + " current = " + current + " 百分比：" + progress + "%");
                setNotificationContent(IS_DOWNLOADING, R.string.is_downloading, progress);
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                String apk = (t == null) ? "null" : t.getAbsoluteFile().toString();
                L.i(DownloadService.class, apk);
                // Checks the fixed target path rather than t, so the file that is verified is the
                // same file that getUpdateIntent and update hand to the installer.
                String path = Config.APK_UPDATE_DIRECTORY + Config.APP_NAME;
                // The APK is rejected when its package name or its signatures differ from the
                // installed app. It is deleted so that the next version check finds no file and
                // offers a new download.
                if (!isSignedLikeThisApp(path)) {
                    deleteDownloadedApk(path);
                    setNotificationContent(DOWNLOAD_FAILED, R.string.download_failed, 0);
                    return;
                }
                setNotificationContent(DOWNLOAD_SUCCESS, R.string.download_success, 100);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                String path = Config.APK_UPDATE_DIRECTORY + Config.APP_NAME;
                // Removes any partial file, so CheckVersionTask later sees no APK and returns a
                // download status instead of trying to install it.
                deleteDownloadedApk(path);
                setNotificationContent(DOWNLOAD_FAILED, R.string.download_failed, 0);
            }
        });

    }

    /**
     * Reads the archive's signatures, requires the archive's package name to equal this app's,
     * then compares its signature array element by element, in order, with the installed package's
     * array. A null archive, a missing or empty archive signature list, or any exception gives
     * false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            return archiveSigs != null && archiveSigs.length > 0 && installedSigs != null
                    && Arrays.equals(archiveSigs, installedSigs);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A missing file is a no-op; deletion errors are printed and swallowed, so callers go on to
     * post the failure notice.
     */
    private void deleteDownloadedApk(String path) {
        try {
            File downloadedApk = new File(path);
            if (downloadedApk.exists()) {
                boolean delete = downloadedApk.delete();
                L.i(DownloadService.class, "删除成功：" + delete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static handler makes isDownloading return false once the service is gone.
        mHandler.stop();
        mHandler = null;
    }

    private void createNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android O on; the channel must be registered before
        // notifications posted under CHANNEL_ID can appear there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // Tapping opens MainActivity, reusing it if it is already on top. Ongoing keeps the user
        // from swiping the notice away while the first build is shown.
        mBuilder.setContentIntent(getDefaultIntent()).setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notification = mBuilder.build();

        // A progress of -1 marks the initial state: the ticker below uses the raw string instead
        // of formatting it with a number.
        setNotificationContent(IS_DOWNLOADING, R.string.downloading, -1);

    }

    /**
     * Sets the title and ticker for the given status, sets the progress bar, then rebuilds and
     * posts under notification_id. The success and failure states call stopSelf; success then
     * launches the installer through update.
     */
    private void setNotificationContent(int downloadStatus, int resId, int progress) {

        switch (downloadStatus) {
            case IS_DOWNLOADING://正在下载
                // The title string is used as a format with the progress value, so, for example,
                // 25 fills in the percentage of the downloading text.
                mBuilder.setContentTitle(String.format(getResources().getString(resId), progress));

                if (isFirst) {
                    if (progress == -1) {
                        mBuilder.setTicker(getResources().getString(resId));
                    } else {
                        mBuilder.setTicker(String.format(getResources().getString(resId), progress));
                    }
                    isFirst = false;
                }

                break;
            case DOWNLOAD_SUCCESS://apk下载成功
                mBuilder.setContentTitle(getString(resId));
                mBuilder.setContentIntent(getUpdateIntent());
                mBuilder.setTicker(String.format(getResources().getString(resId), progress));
                isFirst = true;
                // stopSelf asks the system to stop the service; the rest of this method, including
                // the update call below, still runs in this call.
                stopSelf();
                break;

            case DOWNLOAD_FAILED://apk下载失败
                mBuilder.setContentTitle(getString(resId));
                mBuilder.setTicker(String.format(getResources().getString(resId), progress));
                isFirst = true;
                stopSelf();
                break;
        }

        // The maximum is 100, so the progress is a percentage. Failure passes 0, success passes
        // 100, and the initial call passes -1.
        mBuilder.setProgress(100, progress, false);

        notification = mBuilder.build();
        // Assigning the flags instead of OR-ing them replaces those the builder set, including the
        // ongoing flag from setOngoing, so the posted notice carries only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(notification_id, notification);

        //当apk下载成功后，开始升级app
        if (downloadStatus == DOWNLOAD_SUCCESS) {
            // Only a verified download reaches this point, because rejected files take the
            // DOWNLOAD_FAILED branch.
            update();
        }
    }

    /**
     * intent for notification bar
     *
     * @return pending intent
     */
    private PendingIntent getDefaultIntent() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From Android S on, a mutability flag must be given when creating a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        }
        return pendingIntent;
    }

    private PendingIntent getUpdateIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The content URI points at the same directory and name that the download wrote to, and
        // the read grant lets the installer open it.
        intent.setDataAndType(FileProvider7.getUriForFile(this, new File(Config.APK_UPDATE_DIRECTORY, Config.APP_NAME)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }
        return pendingIntent;
    }


    /**
     * Static, so any caller sees whether some instance holds a running download handler.
     */
    public static boolean isDownloading() {
        if (mHandler != null) {
            return true;
        }

        return false;
    }

    private void update() {
        L.i(DownloadService.class, "DownloadService.update");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider7.getUriForFile(this, new File(Config.APK_UPDATE_DIRECTORY, Config.APP_NAME)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Removes the progress notice before handing control to the installer.
        notificationManager.cancel(notification_id);
        startActivity(intent);
        stopSelf();
    }
}
