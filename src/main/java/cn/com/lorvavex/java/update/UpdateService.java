/*
 * onStartCommand runs the work on a new thread: getApkUrl blocks on the version request, download
 * saves the file, and a broadcast scoped to this package carries its path. Any failure is logged
 * and turned into a toast on the main thread; either way the thread ends with stopSelf for its own
 * start id.
 */
package cn.com.lorvavex.java.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.lorvavex.net.RetrofitManager;

/**
 * 后台下载新版本 APK：向服务器取新版本的下载地址（object.url），下载到应用自己的目录，
 * 然后发广播 包名 + ".installApk.RECEIVER"（installApkPath 为文件路径）交给 MainActivity 安装。
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    /**
     * Fixed name, so each download overwrites the previous file.
     */
    private static final String APK_NAME = "update.apk";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // onStartCommand is called on the main thread, where the blocking request and download
        // cannot run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = download(getApkUrl());
                    Intent broadcast = new Intent(getPackageName() + ".installApk.RECEIVER");
                    // Setting the package limits delivery to this app's receivers.
                    broadcast.setPackage(getPackageName());
                    broadcast.putExtra("installApkPath", apk.getAbsolutePath());
                    sendBroadcast(broadcast);
                } catch (Exception e) {
                    Log.e(TAG, "update failed", e);
                    // The worker thread has no Looper, so the toast is posted to the main one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Stops the service only if no later start request has arrived; overlapping starts
                // each run their own thread.
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    /**
     * 版本接口返回 {"resultCode":200,"object":{"status":版本号,"url":APK 地址}}
     */
    private String getApkUrl() throws Exception {
        // blockingFirst waits for the first emitted item and rethrows an error, which the catch in
        // onStartCommand handles.
        JSONObject json = new JSONObject(RetrofitManager.service.getVersion().blockingFirst());
        // A missing resultCode reads as 0 and counts as a failure.
        if (json.optInt("resultCode", 0) != 200) {
            throw new IllegalStateException("version: " + json.optString("resultMsg", ""));
        }
        String url = json.getJSONObject("object").optString("url", "");
        if (url.isEmpty()) {
            throw new IllegalStateException("version: no url");
        }
        return url;
    }

    private File download(String apkUrl) throws Exception {
        // Null when external storage is unavailable; the internal cache dir is the fallback.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getCacheDir();
        }
        File apk = new File(dir, APK_NAME);
        HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        try {
            // Anything but 200 aborts before the file is opened, so the old file stays.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("download: HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        return apk;
    }
}
