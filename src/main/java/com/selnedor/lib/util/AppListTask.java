/*
 * Lists installed packages as AppInfo objects on a background task. The first TaskMessage selects
 * the listing: type 0 adds every non-system package, plus system ones when flag is set. The
 * progress and result overrides pass through reportProgress and deliverApps to the BaseTask
 * versions.
 */
package com.selnedor.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.AppInfo;
import com.selnedor.lib.model.TaskMessage;

import java.util.ArrayList;
import java.util.List;

public class AppListTask extends BaseTask<Pair<Integer, Integer>, TaskMessage, List<AppInfo>> {

    private PackageManager packageManager;

    public AppListTask(Context context, LoadAppsListener< Pair<Integer, Integer>, List<AppInfo>> listener)
    {
        super(listener);
        // The PackageManager is taken once from the context and reused for every query.
        packageManager = context.getPackageManager();
        SdkCore.log("LoadAppsTask()");
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<AppInfo> runInBackground(TaskMessage... taskMessages) throws Exception {
        return queryInstalledApps(taskMessages);
    }

    @Override
    protected void onProgressUpdate(Pair<Integer, Integer>...progress)
    {
        reportProgress(progress);
    }

    @Override
    protected void onResult(List<AppInfo> result) {
        deliverApps(result);
    }

    @Override
    protected void onFailure(Throwable error) {
        super.onFailure(error);
    }

    protected List<AppInfo> queryInstalledApps(TaskMessage... taskMessages) throws Exception{

        // Only the first message is read; calling with none throws ArrayIndexOutOfBoundsException.
        TaskMessage data = taskMessages[0];
        int type = data.type;
        boolean flag = data.flag;

        List<PackageInfo> installedList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);

        // Stays null when the package list is null or empty. Any type other than 0 returns an
        // empty list with full capacity.
        ArrayList<AppInfo> infos = null;

        if(installedList != null && installedList.size() > 0) {
            infos = new ArrayList<AppInfo>(installedList.size());

            switch (type) {
                case 0:
                    for (PackageInfo pkgInfo : installedList) {
                        // system apps are only included when flag is set
                        if (flag || !AppInfoUtil.isSystemApp(pkgInfo)) {
                            addAppInfo(infos, pkgInfo);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return  infos;
    }

    private void addAppInfo(List<AppInfo> list, PackageInfo pkgInfo) {
        list.add(AppInfoUtil.toAppInfo(packageManager, pkgInfo) );
    }

    protected void reportProgress(Pair<Integer, Integer>... progress) {
        super.onProgressUpdate(progress);
    }

    protected void deliverApps(List<AppInfo> data) {
        super.onResult(data);
    }
}
