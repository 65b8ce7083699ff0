/*
 * Reads Umeng online config values and runs the Umeng update check, showing its own dialog instead
 * of the SDK's automatic popup. checkUpdate registers the result listener before calling update,
 * since the outcome only arrives through it. The "forceUpdate" online parameter decides whether
 * the dialog offers a cancel button.
 */
package com.zq.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class UmengUtils {
    /**
     * Returns null for a null context; otherwise it asks for an online config refresh, then reads
     * the key.
     */
    public static String getConfigParams(final Context context,String key) {
        if (context==null) {
            return null;
        }
        MobclickAgent.updateOnlineConfig(context);
        return MobclickAgent.getConfigParams(context, key);
    }

    public static void checkUpdate(final Context context,final boolean istishi){
        // Delta updates and the automatic popup are turned off, so full packages are used and the
        // listener builds the dialog.
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){
                @Override
                public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                    // 0：有更新
                    if (updateStatus == 0) {
                        // Not cancelable, so the back key cannot close it; only the buttons can.
                        AlertDialog.Builder dialog_update = new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setTitle("有新版本"+updateInfo.version)
                            .setMessage("更新日志：\n"+updateInfo.updateLog)
                            .setNegativeButton("立刻更新", new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The UI style is set before either download or install
                                        // starts.
                                        UmengUpdateAgent.setUpdateUIStyle(1);
                                        // A null file means this version has not been downloaded
                                        // yet, so it is fetched; otherwise the stored file is
                                        // installed.
                                        File file = UmengUpdateAgent.downloadedFile(context, updateInfo);
                                        if (file == null) {
                                            //开始下载更新文件
                                            UmengUpdateAgent.startDownload(context, updateInfo);
                                        }else {
                                            //下载完成，可以开始安装
                                            UmengUpdateAgent.startInstall(context, file);
                                        }
                                        ((Activity)context).finish();
                                    }
                                });
                        // When forceUpdate equals the offered version, e.g. both "2.1", no cancel
                        // button is added and the user can only update.
                        if (!getConfigParams(context, "forceUpdate").equals(updateInfo.version)) {
                            dialog_update.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        dialog_update.show();
                    }else if (updateStatus == 1) {
                        // 1：没有更新
                        if (istishi) {
                            ToastUtils.ShowToast(context, "已经是最新版本");    
                        }
                    }
                }
            });
        // Starts the check; the listener set above must already be registered to receive the
        // result.
        UmengUpdateAgent.update(context);
    }
}
