/*
 * Shows a list of AppInfo entries (icon, name, package, version and size) using the same list and
 * row layouts as the download screen, with the download controls hidden. initView wraps the
 * inflated list in a StateLayout that shows loading, and loadData then picks either the empty
 * view, with its own message and image, or the bound adapter. Each row's delete button is
 * relabeled and launches the Intent held by its AppInfo.
 */
package com.example.leyugm.fragment.appmanage;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.adapter.CommonAdapter;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.holder.ViewHolder;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.AppInfo;
import com.example.leyugm.view.DownloadProgressButton;
import com.example.leyugm.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

public class UpdateFragment extends BaseFragment implements StateLayout.OnReloadListener {
	private View view_root;
	private LinearLayout download_manage_tv_lin;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	/**
	 * Set only in loadData, where it is created empty, so the empty view is what loadData shows.
	 */
	private List<AppInfo> mlistAppInfo;
	private StateLayout stateLayout;
	private CommonAdapter commonAdapter;
	private BaseActivity activity;
	private String TAG = "UpdateFragment---";

	@Override
	protected void loadData() {
		mlistAppInfo = new ArrayList<>();
		if (mlistAppInfo.isEmpty()) {
			// The empty view gets its own message and image instead of the default one.
			stateLayout.showEmptyView("您安装的游戏都是最新的哦！",R.mipmap.gongxi);
		} else {
			commonAdapter = getCommonAdapter(mlistAppInfo);
			recyclerView.setAdapter(commonAdapter);
			stateLayout.showSuccessView();
		}
	}

	@Override
	protected View initView() {
		activity = (BaseActivity) mContent;
		stateLayout = new StateLayout(mContent);
		stateLayout.bindSuccessView(getsuccessView());
		stateLayout.showLoadingView();
		stateLayout.setOnReloadListener(this);
		stateLayout.bringToFront();
		return stateLayout;
	}

	private View getsuccessView() {
		view_root = LinearLayout.inflate(getContext(),
				R.layout.download_manage_recycler, null);
		download_manage_tv_lin = (LinearLayout) view_root.findViewById(R.id.download_manage_tv_lin);
		recyclerView = (RecyclerView) view_root.findViewById(R.id.download_manage_recycler);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		// The header bar of the shared layout is hidden, and this screen sets no header click
		// handlers.
		download_manage_tv_lin.setVisibility(View.GONE);
		return view_root;
	}

	@Override
	public void onReload() {

	}

	private CommonAdapter getCommonAdapter(List<AppInfo> appInfos) {

		return new CommonAdapter<AppInfo>(mContent, R.layout.item_app_manage, appInfos) {
			@Override
			public void convert(final ViewHolder holder, final AppInfo appInfo) {
				ImageView item_app_manage_image = (ImageView) holder.getView(R.id.item_app_manage_image);
				TextView item_app_manage_title = (TextView) holder.getView(R.id.item_app_manage_title);
				TextView item_app_manage_versions = (TextView) holder.getView(R.id.item_app_manage_versions);
				TextView item_app_manage_downsize = (TextView) holder.getView(R.id.item_app_manage_downsize);
				TextView item_app_manage_filesize = (TextView) holder.getView(R.id.item_app_manage_filesize);
				TextView item_app_manage_zuokuohao = (TextView) holder.getView(R.id.item_app_manage_zuokuohao);
				TextView item_app_manage_youkuohao = (TextView) holder.getView(R.id.item_app_manage_youkuohao);
				TextView item_app_manage_zuoxiegang = (TextView) holder.getView(R.id.item_app_manage_zuoxiegang);
				TextView item_app_manage_pro = (TextView) holder.getView(R.id.item_app_manage_pro);
				DownloadProgressButton down_btn = (DownloadProgressButton) holder.getView(R.id.item_app_manage_down_but);
			    Button delete = (Button) holder.getView(R.id.item_app_manage_delete_but);

				// The delete button is relabeled and, below, given the AppInfo intent instead of a
				// confirmation dialog.
				delete.setText(getString(R.string.delete_app));
                //隐藏下载进度条 和其他相关空间
				down_btn.setVisibility(View.GONE);
				item_app_manage_filesize.setVisibility(View.GONE);
				item_app_manage_pro.setVisibility(View.GONE);
				item_app_manage_zuokuohao.setVisibility(View.GONE);
				item_app_manage_youkuohao.setVisibility(View.GONE);
				item_app_manage_zuoxiegang.setVisibility(View.GONE);

				// The icon drawable comes straight from AppInfo, with no image loading from a URL.
				item_app_manage_image.setImageDrawable(appInfo.getAppIcon());
				item_app_manage_title.setText(appInfo.getAppName());
				// The versions view shows the package name on this screen.
				item_app_manage_versions.setText(appInfo.getPkgName());
				// With the file-size, progress, bracket and slash views hidden, this one text
				// carries version, version name and size, e.g. 12, 1.2 and 35 give "12(1.2) 35MB".
				item_app_manage_downsize.setText(appInfo.getVersion() + "(" + appInfo.getVersionName()
						+ ") " + appInfo.getSize() + "MB");

				delete.setOnClickListener(v -> {
					// Starts the Intent the AppInfo carries, from the hosting activity.
					activity.startActivity(appInfo.getIntent());
				});

			}
		};
	}


}
