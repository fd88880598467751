/*
 * Downloads an APK on a background thread and then opens the system installer for it.
 * Builder.create(url).build(context) puts the URL into the start intent, and onStartCommand reads
 * it back and starts the download thread. Every download writes the same update.apk in the cache
 * directory. When the thread finishes it calls stopSelf with its own start id, which stops the
 * service only if no later start request has arrived.
 */
package me.weltarix.updateapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 后台下载新版本安装包，下载完成后打开安装界面
 */
public class UpdateService extends Service {
    private static final String EXTRA_URL = "download_url";

    public static class Builder {
        private final String downloadUrl;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            return new Builder(downloadUrl);
        }

        public void build(Context context) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(EXTRA_URL, downloadUrl);
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra(EXTRA_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = new File(getCacheDir(), "update.apk");
                try {
                    download(url, apk);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // A Service has no activity task of its own, so the installer activity needs
                    // NEW_TASK.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    Log.e("UpdateService", "download failed: " + url, e);
                }
                // Reached after success and after an IOException alike, so the service stops
                // either way.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the service is not restarted and the download is not retried.
        return START_NOT_STICKY;
    }

    private static void download(String url, File file) throws IOException {
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
