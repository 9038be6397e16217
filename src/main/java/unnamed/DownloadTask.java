/*
 * Manages one download record in three ways: start resumes a partly fetched file with an HTTP
 * Range request, enqueue writes a fresh database row and downloads from scratch, and cancel
 * deletes the row and both files. The network work runs on DownloadExecutor through
 * ResumeDownloadTask or FullDownloadTask. Each streams into a temp file named after the uri under
 * DownloadConfig.tempDir, and copyFile then copies it to info.savePath. DownloadHandler polls
 * progress on the main looper every 800 ms and delivers the completion message. The info, listener
 * and cancelled fields are shared by the calling thread, the worker and the handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tv.ghost.application.APPGlobal;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;

public class DownloadTask {

    // 下载任务对应的数据库中的记录
    public DownloadInfo info;
    // 数据操作句柄
    public DownloadDatabase database;
    // 回调接口
    public DownloadListener listener;
    /**
     * Created in the constructor. Workers post message 1 to start progress polling, and copyFile
     * posts message 2 when the copy succeeds.
     */
    public DownloadHandler handler;
    // 是否支持断点续传
    public boolean supportsResume;
    // 是否取消该任务
    public volatile boolean cancelled = false;

    // 1、创建任务
    public DownloadTask(DownloadInfo info, DownloadDatabase database) {

        this.info = info;
        this.database = database;
        this.supportsResume = info.resumable;

        handler = new DownloadHandler();
    }


    public interface DownloadListener {

    }


    // 2、 启动任务（断点续传）
    public DownloadTask start(final DownloadListener listener) {

        // Reloads the record by uri so that status and nowBytes come from the stored row; if no
        // row is found, info becomes null and start returns null.
        if (info != null && database != null)
            info = database.query(info.uri);
        if (info == null)
            return null;

        this.listener = listener;

        // Only a stored status of 1002 can be resumed; any other status returns null without
        // touching files.
        if (info.status != 1002) {
            return null;
        }
        try {
            // The temp name is the last path segment of the uri, so a uri ending in "/a/app.apk"
            // gives tempDir + "app.apk".
            String localPath = DownloadConfig.tempDir + getFileName(info.uri);
            File file = new File(localPath);
            // If the temp file is gone, it is recreated empty and nowBytes is reset to 0, so the
            // worker will send "bytes=0-". If creation fails, the listener gets refresh and start
            // returns null.
            if (!file.exists()) {
                File parent = file.getParentFile();
                parent.mkdirs();
                boolean createFile = false;
                try {
                    createFile = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!createFile) {
                    if (listener != null) {
                        ((DownloadManager.DownloadCallbacks) listener).refresh();
                    }
                    return null;
                }
                info.nowBytes = 0;
            }

            // Status 1001 is persisted before queueing, so a second start on the same record sees
            // a status other than 1002 and returns null.
            info.status = 1001;
            if (database != null) {
                database.update(info);
            }
            cancelled = false;

            // 交给线程池处理
            DownloadExecutor.getInstance().execute(new ResumeDownloadTask(info.uri,listener));       // 加入线程池

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    // 3、 从头下载文件
    public DownloadTask enqueue(final DownloadListener listener) {

        // Returns null and does no network work when the finished file already exists at savePath.
        File file = new File(info.savePath);
        if (file.exists()) {
            Log.e("test","file exists");
            return null;
        }
        info.status = 1001;
        cancelled = false;
        if (database != null) {
            SQLiteDatabase db = database.helper.getWritableDatabase();
            // Writes the whole record, with begindate taken from SQLite's CURRENT_TIMESTAMP;
            // "insert or replace" overwrites a conflicting row instead of failing, and text values
            // go through database.quote.
            db.execSQL(" insert or replace into downloads ( uri , appid , iconuri , name , package , savePath , totalbytes , nowbytes , begindate , status , versionname , versioncode ) values  ( "
                    + database.quote(info.uri) + " , " + database.quote(info.appId) + " , " + database.quote(info.iconUri) + " , "
                    + database.quote(info.name) + " , " + database.quote(info.packageName) + " , " + database.quote(info.savePath) + " , "
                    + info.totalBytes + " , " + info.nowBytes + " , CURRENT_TIMESTAMP  , " + info.status
                    + " , " + database.quote(info.versionName) + " , " + info.versionCode + " ) ");
        }
        // 交给线程池处理
        DownloadExecutor.getInstance().execute(new FullDownloadTask(info,listener));
        // Returns at once; the download runs later on an executor thread.
        return this;
    }

    // 4、 取消下载， 删除任务数据，清除临时文件和安装文件
    public boolean cancel() {
        try {
            // Status 1002 is set on the in-memory record even though its row is deleted next.
            info.status = 1002;
            if (database != null) {
                SQLiteDatabase db = database.helper.getWritableDatabase();
                db.delete("downloads", "uri = ?", new String[] { info.uri });
            }
            // The worker sees this at its next read and returns; stopUpdates halts the progress
            // polling chain.
            cancelled = true;
            handler.stopUpdates();
            // Removes both the partial temp file and the finished file; any exception here makes
            // cancel return false.
            deleteFile(DownloadConfig.tempDir + getFileName(info.uri));
            deleteFile(info.savePath);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 5、断点续传下载
    public class ResumeDownloadTask implements Runnable {

        public String url;
        public DownloadTask.DownloadListener listener;

        public ResumeDownloadTask(String url, DownloadTask.DownloadListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            // Pending progress messages are cleared before a new one is posted, so only one 800 ms
            // polling chain runs.
            handler.stopUpdates();
            handler.handler.sendEmptyMessage(1);
            try {
                // If openConnection throws, conn stays null, failure is reported, and the rest of
                // run is skipped by the conn != null guard.
                conn = (HttpURLConnection) new URL(url).openConnection();
            } catch (Exception e2) {
                e2.printStackTrace();
                handler.stopUpdates();
                if (DownloadTask.this.listener != null) {
                    ((DownloadManager.DownloadCallbacks) DownloadTask.this.listener).onDownloadFailed(info.uri,info.name);
                }
            }
            if (conn != null) {
                // Asks only for the bytes not yet stored; for example, nowBytes 5000 sends
                // "bytes=5000-".
                conn.addRequestProperty("Range", "bytes=" + info.nowBytes + "-");

                // The extra headers are added only for uris with this prefix; their values come
                // from AppHeaders.
                if (info.uri.startsWith("http://apps.mirror.example")) {
                    conn.addRequestProperty("Referer", "http://app.market.example");
                    conn.addRequestProperty("X-Device", AppHeaders.device);
                    conn.addRequestProperty("X-VersionName", AppHeaders.versionName);
                    conn.addRequestProperty("X-VersionCode", AppHeaders.versionCode);
                    conn.addRequestProperty("X-Channel", AppHeaders.channel);
                }
                // An IOException while reading the status leaves code at 0, which then fails the
                // 206 check below.
                int code = 0;
                try {
                    code = conn.getResponseCode();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Only 206 Partial Content is accepted. A 200 reply (the server ignored the Range)
                // or any error is reported as a failure and the connection is closed.
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    conn.disconnect();
                    handler.stopUpdates();
                    if (DownloadTask.this.listener != null) {
                        ((DownloadManager.DownloadCallbacks) DownloadTask.this.listener).onDownloadFailed(info.uri,info.name);
                    }
                    return;
                }
                String localPath = DownloadConfig.tempDir + getFileName(info.uri);
                // 临时文件，存无后缀的文件
                File file = new File(localPath);

                // 待安装文件，存为安装文件
                File downloadFile = new File(info.savePath);
                // Any earlier finished file is removed so that copyFile writes a fresh one.
                try {
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RandomAccessFile tempFile = null;
                int nowLength = (int) info.nowBytes;
                try {
                    tempFile = new RandomAccessFile(file, "rw");
                    // Seeking to nowBytes makes new bytes land after those already stored in the
                    // temp file.
                    tempFile.seek(nowLength);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                InputStream is = null;
                try {
                    int len = conn.getContentLength();
                    // For a 206 reply the Content-Length is the remaining length. For example,
                    // 3000 remaining after 5000 stored gives a total of 8000; a missing header
                    // returns -1, which gives 4999.
                    info.totalBytes = len + nowLength;
                    is = conn.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeAll(tempFile);
                }

                if (is != null) {
                    // Reads up to 102400 bytes per chunk.
                    byte[] temp = new byte[102400];
                    int readBytes = -1;
                    try {
                        while ((readBytes = is.read(temp)) != -1) {
                            // Checked after every read, so cancel takes effect within one chunk.
                            // The task returns without a failure callback or a database update.
                            if (cancelled) {
                                is.close();
                                if (tempFile != null) {
                                    tempFile.close();
                                }
                                handler.stopUpdates();
                                return;
                            }
                            tempFile.write(temp, 0, readBytes);
                            nowLength += readBytes;
                            // nowBytes grows after each chunk so the main-thread progress messages
                            // see it; the database is written only after the copy.
                            info.nowBytes = nowLength;
                        }

                        // Status 1003 is set before copying. A failed copy throws into the catch
                        // below, which reports failure and skips the database update.
                        info.status = 1003;

                        if (!copyFile(info.uri, file, downloadFile)) {
                            throw new IOException("copy failed: " + downloadFile);
                        }
                        if (database != null) {
                            database.update(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (DownloadTask.this.listener != null) {
                            ((DownloadManager.DownloadCallbacks) DownloadTask.this.listener).onDownloadFailed(info.uri,info.name);
                        }
                    }
                    // Both streams are closed after success or failure; the early return for
                    // cancel closes them itself.
                    if (tempFile != null) {
                        try {
                            tempFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 6、 删除单个文件
    public final void deleteFile(String sPath) {
        // Deletes only an existing regular file; a null or empty path, or a directory, is ignored,
        // and every exception is swallowed.
        try {
            // 路径为文件且不为空则进行删除
            if (!TextUtils.isEmpty(sPath)) {
                File file = new File(sPath);
                if (file.isFile() && file.exists()) {
                    file.delete();
                    Log.d("update", "删除单个文件 " + sPath + " 成功！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据地址获取文件名 根据本地实际情况获取
     */
    public static String getFileName(String path) {
        // A path with no slash is returned whole, since lastIndexOf gives -1 and -1 + 1 = 0; a
        // trailing slash gives an empty name.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Each non-null item is closed and its exception ignored, so one failure does not stop the
     * rest from closing.
     */
    public final void closeAll(Closeable... closeables) {

        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 拷贝文件
     *
     * @param uri 下载地址
     * @param file 被拷贝文件
     * @param toFile 目标文件
     * @return 是否拷贝成功
     */
    public final boolean copyFile(String uri, File file, File toFile) {

        boolean isSuccess = false;

        try {
            // Creates missing parent directories of the target; a failure here is only logged.
            if (!toFile.getParentFile().exists()) {
                toFile.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The copy runs unless toFile is an existing directory; in that case isSuccess stays
        // false.
        if (!toFile.exists() || !toFile.isDirectory()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel inputChannel = null;
            FileChannel outputChannel = null;
            try {
                fis = new FileInputStream(file);
                fos = new FileOutputStream(toFile);
                inputChannel = fis.getChannel();
                outputChannel = fos.getChannel();

                // Copies with transferFrom in steps of at most 100 KB at offset bytesWritten. For
                // example, 250 KB goes as 100, 100 and 50 KB; a step that moves 0 bytes ends the
                // loop.
                long total = inputChannel.size();
                final long stepSize = 100 * 1024;
                long bytesWritten = 0;
                while (bytesWritten < total) {
                    long transferred = outputChannel.transferFrom(inputChannel, bytesWritten, ((total - bytesWritten) > stepSize ? stepSize : (total - bytesWritten)));
                    if (transferred == 0)
                        break;
                    bytesWritten += transferred;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Channels and streams are closed in the reverse order they were opened, on both
                // success and exception.
                closeAll(outputChannel, fos, inputChannel, fis);
            }
            // Success means the source and target lengths are equal after the copy.
            isSuccess = file.length() == toFile.length();
        }

        if (isSuccess) {
            // The temp file is deleted only after a verified copy. Message 2 then makes the main
            // thread call onDownloadComplete.
            file.delete();

            handler.handler.sendEmptyMessage(2);

            try {
                // With no SD card, the file gets mode 644 (owner read/write, everyone else
                // read-only).
                if (APPGlobal.sdCardAvailable == false) {    //没有Sdcard
                    Runtime.getRuntime().exec(new String[] {"chmod", "644", toFile.getAbsolutePath()});
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    // 7、 更新进度条
    public class DownloadHandler {

        /**
         * Bound to the main looper, so progress and completion callbacks run on the UI thread.
         */
        public Handler handler;

        public DownloadHandler() {
            handler = new Handler(Looper.getMainLooper()) {
                @SuppressLint("HandlerLeak")
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Reports progress, then posts itself again after 800 ms until nowBytes
                        // equals a nonzero totalBytes or stopUpdates removes it.
                        case 1:
                            if (listener != null) {
                                DownloadInfo container = DownloadTask.this.info;
                                ((DownloadManager.DownloadCallbacks) listener).onProgress(container,
                                        (int) container.nowBytes, (int) container.totalBytes);
                            }

                            // 下载完成后停止刷新进度
                            DownloadInfo current = DownloadTask.this.info;
                            if (current != null) {
                                long now = current.nowBytes;
                                // The nonzero test keeps polling alive while both values are still
                                // 0, before any size is known.
                                if (now == current.totalBytes && now != 0) {
                                    stopUpdates();
                                    return;
                                }
                            }

                            sendEmptyMessageDelayed(1, 800);
                            break;

                        // Posted only by copyFile after a successful copy.
                        case 2:
                            if (listener != null) {
                                ((DownloadManager.DownloadCallbacks) listener).onDownloadComplete(DownloadTask.this.info);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        /**
         * Removes only pending progress messages; a queued message 2 is still delivered.
         */
        public void stopUpdates() {
            handler.removeMessages(1);
        }

    }

    // 8、 全新下载一个文件
    public class FullDownloadTask implements Runnable {

        public DownloadInfo info;
        public DownloadListener listener;

        public FullDownloadTask(DownloadInfo info, DownloadListener listener) {
            this.info = info;
            this.listener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            // Replaces the outer task's info and listener with this runnable's, so the handler
            // callbacks and cancel act on this record.
            DownloadTask.this.info = info;
            DownloadTask.this.listener = listener;
            try {
                conn = (HttpURLConnection) new URL(DownloadTask.this.info.uri).openConnection();



                if (DownloadTask.this.info.uri.startsWith("http://apps.mirror.example")) {
                    conn.addRequestProperty("Referer", "http://app.market.example");
                    conn.addRequestProperty("X-Device", AppHeaders.device);
                    conn.addRequestProperty("X-VersionName", AppHeaders.versionName);
                    conn.addRequestProperty("X-VersionCode", AppHeaders.versionCode);
                    conn.addRequestProperty("X-Channel", AppHeaders.channel);
                }
            } catch (MalformedURLException e2) {
                if (listener != null) {
                    ((DownloadManager.DownloadCallbacks) listener).onDownloadFailed(DownloadTask.this.info.uri,DownloadTask.this.info.name);
                }
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
                if (listener != null) {
                    ((DownloadManager.DownloadCallbacks) listener).onDownloadFailed(DownloadTask.this.info.uri,DownloadTask.this.info.name);
                }
            }
            if (conn != null) {

                int code = 0;
                try {
                    code = conn.getResponseCode();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // A full download accepts only 200 OK; anything else is reported as failure after
                // the connection is closed.
                if (code != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    if (listener != null) {
                        ((DownloadManager.DownloadCallbacks) listener).onDownloadFailed(DownloadTask.this.info.uri,DownloadTask.this.info.name);
                    }
                    return;
                }

                // The Content-Length is stored as the total and persisted with nowBytes 0 before
                // streaming; a missing header makes it -1.
                int len = conn.getContentLength();
                info.totalBytes = len;
                info.nowBytes = 0;

                if (database != null) {
                    database.update(info);
                }

                String localPath = DownloadConfig.tempDir + getFileName(DownloadTask.this.info.uri);
                // 临时文件，存无后缀的文件
                File file = new File(localPath);

                // 待安装文件，存为安装文件
                File downloadFile = new File(DownloadTask.this.info.savePath);
                try {
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Polling restarts only after totalBytes is known, so the first progress report
                // already has the real size.
                handler.stopUpdates();
                handler.handler.sendEmptyMessage(1);

                // For a record whose notifyFlag is 1, ResourceUtil.setAppState is called with this
                // package name before the file is written.
                if (info != null && info.notifyFlag == 1) {
                    ResourceUtil.setAppState(false, null, 0, info.packageName);
                }

                File parent = file.getParentFile();
                parent.mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                RandomAccessFile tempFile = null;

                try {
                    tempFile = new RandomAccessFile(file, "rw");

                    // Pre-sizes the temp file to the announced length; each chunk is then written
                    // in place at its offset.
                    tempFile.setLength(len);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                InputStream is = null;
                try {
                    is = conn.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeAll(tempFile);
                }

                if (is != null) {
                    byte[] temp = new byte[100 * 1024];
                    int readBytes = -1;
                    int nowLength = 0;
                    try {
                        Log.e("test", "real download...");
                        while ((readBytes = is.read(temp)) != -1) {
                            if (cancelled) {
                                is.close();
                                if (tempFile != null) {
                                    tempFile.close();
                                }
                                handler.stopUpdates();
                                return;
                            }

                            // Seeking to nowLength before each write keeps chunks contiguous; if
                            // the file could not be opened, bytes are still counted but not
                            // stored.
                            if (tempFile != null) {
                                tempFile.seek(nowLength);
                                tempFile.write(temp, 0, readBytes);
                            }
                            nowLength += readBytes;
                            info.nowBytes = nowLength;
                        }

                        // Status 1003 is set before copyFile; a copy failure throws into the catch
                        // below, so no database update is made and failure is reported.
                        info.status = 1003;
                        if (!copyFile(info.uri, file, downloadFile)) {
                            throw new IOException("copy failed: " + downloadFile);
                        }

                        if (database != null) {
                            database.update(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            ((DownloadManager.DownloadCallbacks) listener).onDownloadFailed(DownloadTask.this.info.uri,DownloadTask.this.info.name);
                        }
                    }
                    if (tempFile != null) {
                        try {
                            tempFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
