/*
 * Asks the server whether a newer app version exists and, when one does and the response allows
 * it, shows an update dialog. Confirming either installs an APK already saved for that version or
 * starts UpdateVersionService to download it, and a broadcast receiver then relabels the dialog's
 * button on success or failure. Fields filled from the response (version, desc, title,
 * downloadurl, savePath) are read later by the dialog callbacks, so showDownloadDialog only makes
 * sense after getVersionInfo has succeeded.
 */
package com.lorvorix.xianzhi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.SupportActivity;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.lorvorix.xianzhi.MyApplication;
import com.lorvorix.xianzhi.dialog.CheckVersionDialog;
import com.lorvorix.xianzhi.entity.DownloadItemBean;
import com.lorvorix.xianzhi.network.MyJsonHttpRequestCallback;
import com.lorvorix.xianzhi.network.MyRequestParams;
import com.lorvorix.xianzhi.service.UpdateVersionService;

import indi.shengl.util.BaseCommon;

import java.io.File;

public class Version {

    String version = "", desc = "", downloadurl = "", savePath = "", title = "";
    int filesize = 0;
    /**
     * Latest cloud version from the most recent check; static, so it can be read without a Version
     * instance.
     */
    public  static String versionNew="";
    private SupportActivity context;
    private CheckVersionDialog tipdialog;
    private boolean isForced;

    /**
     * Handed to the response callback and also decides whether the already-latest toast appears.
     */
    private boolean isShowf = false;
    HttpCycleContext cycleContext;

    public Version(SupportActivity ctx, HttpCycleContext cycleContext, boolean isShow) {
        this.context = ctx;
        isShowf = isShow;
        this.cycleContext = cycleContext;
    }

    public void getVersionInfo() {

        MyRequestParams params = new MyRequestParams(context, cycleContext);
        params.addFormDataPart("os", "android");
        params.addFormDataPart("currentVer", AppUtils.getVersionName(context));
        params.md5Sign();
        HttpRequest.post("https://api.appservice.example/check/version", params, new MyJsonHttpRequestCallback(context, isShowf) {

            @Override
            protected void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);

                // Non-200 codes, missing data, or any exception while parsing end with at most a
                // printed stack trace.
                try {
                    if (jsonObject.getInteger("code") == 200) {
                        if (!BaseCommon.empty(jsonObject.getJSONObject("data"))) {
                            JSONObject jsonObjeData = jsonObject.getJSONObject("data");
                            version = jsonObjeData.getString("cloudVer");
                            versionNew = version;
                            desc = jsonObjeData.getString("des");
                            title = jsonObjeData.getString("title");
                            downloadurl = jsonObjeData.getString("fileUrl");
                            // The file name carries the cloud version, so each version gets its
                            // own APK path; showDownloadDialog checks that path to choose between
                            // installing and downloading.
                            savePath = MyApplication.FILE_PATH_TEMP + "xianzhi." + version + ".apk";
                            Boolean isNew = false;
                            // Dots are stripped from the local version name and the digits
                            // compared as integers with cloudVer: local "1.2.3" becomes 123, so
                            // cloudVer "124" counts as newer. A value that is not a number throws
                            // and ends in the catch below.
                            if (Integer.valueOf(AppUtils.getVersionName(context).replace(".","")) < Integer.valueOf(versionNew)) {
                                isNew = true;
                            }
                            if (isNew) {
                                if (1 == jsonObjeData.getInteger("force")) {
                                    isForced = true;
                                } else {
                                    isForced = false;
                                }
                                // The dialog appears only when alert is 1; a newer version with
                                // any other alert value shows nothing.
                                if (jsonObjeData.getInteger("alert") == 1) {
                                    showDownloadDialog();
                                }

                            } else {
                                if(isShowf){
                                    BaseCommon.tip(context, "当前已是最新版本", Toast.LENGTH_SHORT);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 提示对话框
     */

    public void showDownloadDialog() {

        tipdialog = new CheckVersionDialog(context);
        tipdialog.isForceUpdata(isForced);
        tipdialog.setTitle(title);
        tipdialog.setMsg(desc.toString());
        // onConfirm checks this file again on every tap, so an APK that appears after the dialog
        // opens is installed on the next tap.
        final File file = new File(savePath);
        if (file.exists()) {
            tipdialog.setConfirmButtonText("立即安装");
        } else {
            tipdialog.setConfirmButtonText("立即更新");
        }
        tipdialog.setClickCallback(new CheckVersionDialog.IClickCallback() {
            @Override
            public void onCancel() {
                tipdialog.dismiss();
            }

            @Override
            public void onConfirm() {
                if (file.exists()) {
                    SpocketHelper.openApk(file, context);
                    // In forced mode the dialog stays open after installing or after starting the
                    // download.
                    if (!isForced) {
                        tipdialog.dismiss();
                    }
                } else {
                    DownloadItemBean download = new DownloadItemBean();
                    download.title = "闲之" + version + "版本升级";
                    download.save_path = savePath;
                    download.total_size = filesize;
                    download.url = downloadurl;
                    // The download description reaches the service as an Intent extra under the
                    // key download.
                    Intent intent = new Intent(context, UpdateVersionService.class);
                    intent.putExtra("download", download);
                    context.startService(intent);
                    tipdialog.setConfirmButtonText("正在下载...");
                    if (!isForced) {
                        tipdialog.dismiss();
                    }
                }
            }

            @Override
            public void onNeglect() {
                // Saves the skipped cloud version in the preferences file version_info under the
                // same key before dismissing.
                SharedPreferences sp = context.getSharedPreferences("version_info", context.MODE_PRIVATE);
                sp.edit().putString("version_info", version).commit();
                tipdialog.setNeglectBackgound(true);
                tipdialog.dismiss();
            }
        });
        // A fresh receiver is registered on each call; it relabels the tipdialog assigned above.
        registerMessageReceiver();

        tipdialog.show();


    }

    public void registerMessageReceiver() {
        NotificationReceiver notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MessageRecieveManager.UPDATE_SUCCESS_ACTION);
        filter.addAction(MessageRecieveManager.UPDATE_FAIL_ACTION);
        context.registerReceiver(notificationReceiver, filter);
    }

    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Success relabels the button to install and failure to retry; onConfirm still chooses
            // its action by whether the saved file exists.
            if (MessageRecieveManager.UPDATE_SUCCESS_ACTION.equals(action)) {
                showInstallDialog(true);
            }
            if (MessageRecieveManager.UPDATE_FAIL_ACTION.equals(action)) {
                showInstallDialog(false);
            }
        }

    }

    /**
     * Only changes the button text and does not reopen a dialog that was already dismissed.
     */
    private void showInstallDialog(boolean isOk) {
        if (isOk) {
            tipdialog.setConfirmButtonText("立即安装");
        } else {
            tipdialog.setConfirmButtonText("重试");
        }
    }
}
