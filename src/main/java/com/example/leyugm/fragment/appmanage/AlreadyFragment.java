/*
 * Lists the apps installed on the device that are not system apps and not this app itself, and
 * lets the user open the system uninstall screen for each one. getDate scans PackageManager on a
 * background thread and posts the rows to myHandler. The handler swaps those rows into
 * mlistAppInfo on the main thread and binds a new CommonAdapter. Pull-to-refresh and the state
 * layout's reload both run that scan again. Each bound delete button is tagged with its package
 * name and kept in buttonList, and a package-removed receiver on the host activity matches removed
 * packages against those tags. getDate relies on stateLayout and activity set in initView, so
 * initView has to run before loadData.
 */
package com.example.leyugm.fragment.appmanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.adapter.CommonAdapter;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.holder.ViewHolder;
import com.example.leyugm.main.AppManageActivity;
import com.example.leyugm.model.AppInfo;
import com.example.leyugm.util.AppInfoUtil;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.DownloadProgressButton;
import com.example.leyugm.view.StateLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AlreadyFragment extends BaseFragment implements StateLayout.OnReloadListener, SwipeRefreshLayout.OnRefreshListener {
    private String TAG="AlreadyFragment---";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StateLayout stateLayout;
    /**
     * The host activity, cast from mContent in initView. It is used for package queries,
     * registering the receiver, starting uninstalls and the load indicator.
     */
    private AppManageActivity activity;
    /**
     * The rows currently shown. The handler, the receiver and onRefresh change it, all on the main
     * thread.
     */
    private List<AppInfo> mlistAppInfo;
    private CommonAdapter commonAdapter;
    private SwipeRefreshLayout swipelayout;
    private View view_root;
    private List<Button> buttonList;
    @Override
    protected void loadData() {
        // Both lists must exist before getDate's result reaches the handler, which clears and
        // fills them.
        mlistAppInfo=new ArrayList<>();
        buttonList=new ArrayList<>();
        getDate();
    }

    @Override
    protected View initView() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity= (AppManageActivity) mContent;
        stateLayout = new StateLayout(mContent);
        stateLayout.bindSuccessView(getsuccessView());
        // The loading view stays up until getDate switches to the success view.
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        stateLayout.bringToFront();
        return stateLayout;

    }
    private View getsuccessView() {
        view_root= LinearLayout.inflate(getContext(), R.layout.recycler_refresh_0margin,null);
        swipelayout= (SwipeRefreshLayout) view_root.findViewById(R.id.view_rec_swipe);
        swipelayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipelayout.setOnRefreshListener(this);
        recyclerView= (RecyclerView) view_root.findViewById(R.id.recyclerView);
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // PACKAGE_REMOVED broadcasts carry data such as package:com.foo.bar, so the filter needs
        // the "package" scheme or it matches none of them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        activity.registerReceiver(broadcast, intentFilter);
        return view_root;
    }
    @Override
    public void onDestroy() {
        try {
            // Exceptions are ignored here, such as the IllegalArgumentException thrown when the
            // receiver was never registered because getsuccessView did not run.
            activity.unregisterReceiver(broadcast);
        }catch (Exception e){}
        super.onDestroy();
    }
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For data package:com.foo.bar, the scheme-specific part is com.foo.bar.
            String packageName = intent.getData().getSchemeSpecificPart();
                // Only rows that have been bound have a tagged button, so an app removed before
                // its row was bound stays listed until the next scan. A toast is shown once for
                // each button that matches.
                for (Button button : buttonList) {
                    if (TextUtils.equals(button.getTag().toString(), packageName)) {
                        // Only the first row with that package is removed. Package names are
                        // unique within one scan.
                        for (int i=0;i<mlistAppInfo.size();i++) {
                            if (TextUtils.equals(mlistAppInfo.get(i).getPkgName(),packageName)){
                                mlistAppInfo.remove(mlistAppInfo.get(i));
                                break;
                            }
                        }
                        commonAdapter.notifyDataSetChanged();
                        ToastUtil.show(mContent,"卸载成功！");
                    }
                }
        }
    };

    private CommonAdapter getCommonAdapter(List<AppInfo> appInfos) {
        return new CommonAdapter<AppInfo>(mContent, R.layout.item_app_manage, appInfos) {
            @Override
            public void convert(ViewHolder holder, AppInfo appInfo) {
                ImageView item_app_manage_image=holder.getView(R.id.item_app_manage_image);
                TextView item_app_manage_title=holder.getView(R.id.item_app_manage_title);
                TextView item_app_manage_versions=holder.getView(R.id.item_app_manage_versions);
                TextView item_app_manage_downsize=holder.getView(R.id.item_app_manage_downsize);
                TextView item_app_manage_filesize=holder.getView(R.id.item_app_manage_filesize);
                TextView item_app_manage_zuokuohao=holder.getView(R.id.item_app_manage_zuokuohao);
                TextView item_app_manage_youkuohao=holder.getView(R.id.item_app_manage_youkuohao);
                TextView item_app_manage_zuoxiegang=holder.getView(R.id.item_app_manage_zuoxiegang);
                TextView item_app_manage_pro=holder.getView(R.id.item_app_manage_pro);
                DownloadProgressButton down_btn=holder.getView(R.id.item_app_manage_down_but);
                Button delete=holder.getView(R.id.item_app_manage_delete_but);
                delete.setText(getString(R.string.delete_app));
                // The row layout also has download parts (progress button, file size, brackets,
                // slash, progress), which this list hides.
                down_btn.setVisibility(View.GONE);
                item_app_manage_filesize.setVisibility(View.GONE);
                item_app_manage_pro.setVisibility(View.GONE);
                item_app_manage_zuokuohao.setVisibility(View.GONE);
                item_app_manage_youkuohao.setVisibility(View.GONE);
                item_app_manage_zuoxiegang.setVisibility(View.GONE);
                item_app_manage_image.setImageDrawable(appInfo.getAppIcon());
                item_app_manage_title.setText(appInfo.getAppName());
                // The versions view holds the package name. The version is shown in the size view
                // below.
                item_app_manage_versions.setText(appInfo.getPkgName());
                // For example, versionCode 12, versionName "1.2" and strSize "3.5" give "12(1.2)
                // 3.5MB".
                item_app_manage_downsize.setText(appInfo.getVersion()+"("+appInfo.getVersionName()+") "+appInfo.getStrSize()+"MB");
                // This only opens the system uninstall confirmation through the ACTION_DELETE
                // intent from getDate. The outcome reaches the receiver if the app is actually
                // removed.
                delete.setOnClickListener(v -> activity.startActivity(appInfo.getIntent()));
                // The receiver uses this tag as the key to find the row.
                delete.setTag(appInfo.getPkgName());
                // Every bound delete button is recorded once (a recycled row keeps its button) so
                // that the receiver can look rows up by tag.
                if (!buttonList.contains(delete)) buttonList.add(delete);
            }
        };



    }
    /**
     * 重新加载数据事件监听
     */
    @Override
    public void onReload() {
        // A reload runs the same scan as the first load.
        getDate();
    }

    @Override
    public void onRefresh() {
        activity.showLoad();
        // Stale rows disappear at once while the new scan runs.
        mlistAppInfo.clear();
        if (commonAdapter != null) commonAdapter.notifyDataSetChanged();
        swipelayout.setRefreshing(true);
        getDate();
        // getDate returns before its thread finishes, so the swipe spinner stops right away. The
        // activity's indicator from showLoad stays until the handler calls disLoad.
        isRefreshShow();
    }
    private void isRefreshShow() {
        if (swipelayout.isRefreshing())
            swipelayout.setRefreshing(false);
    }


    /**
     * The handler is created together with the fragment on the main thread, so messages are
     * handled there. Only what == 1 is acted on.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The scan's own list replaces the shown one here, on the main thread. If no
                    // removable apps are found, the empty view replaces the success view that
                    // getDate() showed. Otherwise a fresh adapter is bound each time.
                    mlistAppInfo.clear();
                    // the rows shown so far go with this scan, and so do their delete buttons
                    buttonList.clear();
                    // msg.obj is the list named found that getDate posts.
                    mlistAppInfo.addAll((List<AppInfo>) msg.obj);
                    if (mlistAppInfo.isEmpty()){
                        stateLayout.showEmptyView();
                    }else {
                        // Each scan gets a new adapter over the same list object rather than a
                        // notify on the old one.
                        commonAdapter=getCommonAdapter(mlistAppInfo);
                        recyclerView.setAdapter(commonAdapter);
                    }
                    // This resets the activity's load flag and hides the indicator that onRefresh
                    // showed.
                    activity.isLoad=false;
                    activity.disLoad();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void getDate(){
        // The success view appears before the scan starts. The handler may later switch to the
        // empty view.
        stateLayout.showSuccessView();
        new Thread() {

            @Override
            public void run(){
                super.run();
                PackageManager pManager = activity.getPackageManager();
                // the rows are gathered apart from the shown list, which only the main thread changes
                List<AppInfo> found = new ArrayList<>();
                List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);

                for(int i=0;i<packages.size();i++) {
                    BigDecimal apkSize = null;
                    PackageInfo packageInfo = packages.get(i);
                    // This fetches the full application list again on every outer iteration,
                    // including packages uninstalled with their data kept. It is used only to find
                    // this package's APK path.
                    List<ApplicationInfo> applicationInfoList = pManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                    for (ApplicationInfo applicationInfo : applicationInfoList) {
                        if (applicationInfo.packageName.equals(packageInfo.packageName)) {
                            String dir = applicationInfo.publicSourceDir;
                            // The size is the length in bytes of the APK at publicSourceDir. Its
                            // parsed value is shown followed by "MB" in convert.
                            int size = (int) new File(dir).length();
                            apkSize = AppInfoUtil.parseApkSize(size);
                            break;
                        }
                    }
                    // If no application entry matched, the size falls back to the parse of 0
                    // bytes.
                    if (apkSize == null) {
                        apkSize = AppInfoUtil.parseApkSize(0);
                    }
                    AppInfo tmpInfo = new AppInfo();
                    tmpInfo.setAppName(packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());
                    tmpInfo.setPkgName(packageInfo.packageName);
                    tmpInfo.setVersionName(packageInfo.versionName);
                    tmpInfo.setVersion(packageInfo.versionCode);
                    tmpInfo.setSize(apkSize);
                    tmpInfo.setStrSize(apkSize.toString());
                    tmpInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(activity.getPackageManager()));
                    // An app is kept only if its flags lack FLAG_SYSTEM and it is not this app.
                    // For example, a system app with that bit set is skipped, and so is this app's
                    // own package.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !activity.getApplicationInfo().packageName.equals(tmpInfo.getPkgName())) {
                        // The URI has the form package:com.foo.bar, which is what ACTION_DELETE
                        // expects to name the app to uninstall.
                        Uri packageURI = Uri.parse("package:" + tmpInfo.getPkgName());
                        Intent uninstallIntent =new Intent(Intent.ACTION_DELETE, packageURI);
                         tmpInfo.setIntent(uninstallIntent);
                         found.add(tmpInfo);
                    }
                }
                Message message = new Message();
                message.what = 1;
                message.obj = found;
                // The list is passed to myHandler because the views and mlistAppInfo are changed
                // only on the main thread.
                myHandler.sendMessage(message);

            }
        }.start();

    }
}
