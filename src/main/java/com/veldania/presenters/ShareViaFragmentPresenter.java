/*
 * Builds the "share via" list from the activities that answer a plain-text ACTION_SEND intent. It
 * keeps one ShareDataViaBean per package, with label and icon, sorted by
 * ShareDataViaBean.appNameComparator. initView asks the view to bind, load and show, in that
 * order. clearAllRefrences drops the view, after which getAllInstalledApp returns an empty list.
 */
package com.veldania.presenters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.veldania.bean.ShareDataViaBean;
import com.veldania.contracters.ShareViaFragmentContracter;
import com.veldania.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the installed apps that can share text, for the "share via" grid of refer and earn.
 */
public class ShareViaFragmentPresenter implements ShareViaFragmentContracter.Presenter {

    private ShareViaFragmentContracter.Views view;

    public ShareViaFragmentPresenter(ShareViaFragmentContracter.Views view) {
        this.view = view;
    }

    /**
     * Binds the views, then loads the app list and shows it.
     */
    @Override
    public void initView(View rootView) {
        view.initViews(rootView);
        view.getAllInstalledApp();
        view.showInstalledAppList();
    }

    /**
     * One entry a package that answers a plain text ACTION_SEND, with its label and icon.
     */
    @Override
    public List<ShareDataViaBean> getAllInstalledApp() {
        List<ShareDataViaBean> list = new ArrayList<>();
        // Without a view or context the result is an empty list, never null.
        Context context = view == null ? null : view.getContextValue();
        if (context == null) {
            return list;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(sendIntent, 0);
            // Packages with several share activities appear once, with the label and icon of the
            // first activity the package manager returns for them.
            Set<String> packages = new HashSet<>();
            for (ResolveInfo info : resolveInfos) {
                String packageName = info.activityInfo.packageName;
                if (!packages.add(packageName)) {
                    continue;
                }
                ShareDataViaBean bean = new ShareDataViaBean();
                bean.packageName = packageName;
                CharSequence label = info.loadLabel(packageManager);
                // A null label falls back to the package name, so each entry has a name the sort
                // can use.
                bean.appName = label == null ? packageName : label.toString();
                bean.drawableIcon = info.loadIcon(packageManager);
                list.add(bean);
            }
            // If anything above throws, the exception is logged and the entries collected so far
            // are returned without the sort.
            Collections.sort(list, ShareDataViaBean.appNameComparator);
        } catch (Exception e) {
            Logger.log(e);
        }
        return list;
    }

    @Override
    public void clearAllRefrences() {
        view = null;
    }
}
