/*
 * Checks a SOAP service for the latest app version, offers an update, downloads the package with a
 * progress dialog and starts the system installer. checkVersion queries on a new thread and posts
 * the reply to mHandler, whose success branch parses it and opens the notice dialog. Choosing
 * update opens the progress dialog and starts the download thread, which reports progress and
 * completion through the same handler. One dialog field serves all three dialogs, and progress,
 * mSavePath and cancelUpdate are shared between threads.
 */
package com.belvovio.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvovio.entity.Version;
import com.belvovio.venue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;

    /**
     * These only need to differ from DOWNLOAD and DOWNLOAD_FINISH, since all four codes go through
     * mHandler.
     */
    private final int VERSION_FAILURE = 291;
    private final int VERSION_SUCCESS = 292;

    private String UPDATE_SERVERAPK = "VenueSummary.apk";
    /* 更新进度条 */
    private ProgressBar mProgress;
    /* 进度值 */
    private int progress;
    /* 取消更新 */
    private boolean cancelUpdate = false;
    /* 上下文 */
    private Context mContext;
    /* 对话框 */
    private Dialog dialog;
    /* 安装包保存路径 */
    private String mSavePath;
    private Version version;
    /**
     * When false, a check that finds the same version shows no dialog at all.
     */
    private boolean isHint = true;
    /**
     * Set only when an update is offered; the TextView shows it after the download finishes.
     */
    private String newVersion;
    private TextView tv;

    public UpdateManager(Context context, TextView tv, boolean isHint) {
        this.mContext = context;
        this.tv = tv;
        this.isHint = isHint;
    }

    /**
     * Built with the no-argument constructor, so messages from the worker threads are handled on
     * the looper of the thread that creates this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // mProgress is assigned in showDownloadDialog before the download thread
                    // starts, so it is set by the time this runs.
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    // Installs first, then shows in the label the name stored when the update was
                    // offered.
                    installApk();
                    if (tv != null) {
                        tv.setText("当前版本：V" + newVersion);
                    }
                    break;
                case VERSION_SUCCESS:
                    String vResult = (String) msg.obj;

                    try {
                        // The reply is a JSON array and only its first object is read; a parse
                        // failure breaks out silently and no dialog is shown.
                        JSONObject json = new JSONArray(vResult).getJSONObject(0);
                        version = new Version();
                        version.setVersionId(json.getInt("VersionID"));
                        version.setVersionName(json.getString("VersionName"));
                        version.setUpdateUrl(json.getString("UpdateURL"));
                        version.setUpdateTime(json.getString("UpdateTime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                    // Any difference counts as an update, for example server 1.10 against
                    // installed 1.9, and so does a server name lower than the installed one.
                    if (isUpdate(version.getVersionName())) {
                        showNoticeDialog(Global.SERVICEADD2
                                + version.getUpdateUrl());
                        newVersion = version.getVersionName();
                    } else {
                        if (isHint) {
                            showHintDialog();
                        }
                    }
                    break;
                case VERSION_FAILURE:
                    break;
                default:
                    break;
            }
        }
    };

    public void checkVersion() {
        new Thread() {
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    // This fixed VersionID is sent as a JSON string in the single parameter named
                    // str.
                    json.put("VersionID", "2");
                    String result = WebServiceUtils.callWebService("str", json.toString(), "SearchVersionInfo", "SearchVersionInfoResult");
                    // An empty result posts VERSION_FAILURE, which the handler ignores, so the
                    // user sees nothing.
                    if (Tool.isEmpty(result)) {
                        mHandler.sendEmptyMessage(VERSION_FAILURE);
                    } else {

                        Message msg = mHandler.obtainMessage();
                        msg.obj = result;
                        msg.what = VERSION_SUCCESS;
                        mHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 检查软件是否有更新版本
     *
     * @return
     */
    private boolean isUpdate(String versionName) {
        // 获取当前软件版本
        String currentCode = Tool.getVersion(mContext);
        // 比较版本
        return !versionName.equals(currentCode);
    }

    /**
     * 显示软件更新对话框
     *
     * @param url
     */
    private void showNoticeDialog(final String url) {
        // Non-cancelable dialog: update dismisses it and opens the download dialog with the same
        // URL, while later only dismisses it.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_software_update, null);
        Button btnUpdate = (Button) layout.findViewById(R.id.btnUpdate);
        Button btnLater = (Button) layout.findViewById(R.id.btnLater);

        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.show();
        // The content is replaced after show() because AlertDialog installs its own layout when
        // first shown, and that would override a view set earlier.
        dialog.getWindow().setContentView(layout);

        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDownloadDialog(url);
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showHintDialog() {
        // Same pattern as the notice dialog, with one button that only dismisses.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_software_update_2, null);
        Button btnOK = (Button) layout.findViewById(R.id.btnOK);

        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(layout);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showDownloadDialog(final String url) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        // Kept in the field so the DOWNLOAD branch can update it; the download starts only after
        // this assignment.
        mProgress = (ProgressBar) layout.findViewById(R.id.update_progress);
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(layout);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The download loop checks this flag after each chunk, so it stops within one read
                // and closes the file without installing.
                cancelUpdate = true;
            }
        });
        downloadApk(url);
    }

    private void downloadApk(String url) {
        new downloadApkThread(url).start();
    }

    /**
     * Saves the package as download/VenueSummary.apk under external storage, and only when that
     * storage is mounted. When it ends, whether finished, cancelled or failed, it dismisses
     * whichever dialog is current.
     */
    private class downloadApkThread extends Thread {
        private String apkUrl;

        public downloadApkThread(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + File.separator;
                    mSavePath = sdpath + "download";
                    URL url = new URL(apkUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, UPDATE_SERVERAPK);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        int numread = is.read(buf);
                        // Example: with a length of 1,024,000 bytes, after 512,000 bytes
                        // count/length is 0.5 and progress becomes 50.
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // read returns -1 at the end of the stream, which posts DOWNLOAD_FINISH. A
                        // cancel ends the loop without that message, so nothing is installed.
                        if (numread <= 0) {
                            // 下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 取消下载对话框显示
            dialog.dismiss();
        }
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Uses the same mSavePath and file name as the download thread, and returns without action
        // if the file is absent.
        File apkfile = new File(mSavePath, UPDATE_SERVERAPK);
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
