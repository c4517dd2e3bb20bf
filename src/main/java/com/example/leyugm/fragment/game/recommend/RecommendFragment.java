/*
 * Loads a paged list of recommended entries into a ListView, wrapped in a StateLayout that
 * switches between loading, empty, error and list views. initView builds the layout and resets the
 * list state through getsuccessView. loadData, pull-to-refresh, stopping the scroll on the last
 * row and the reload button all call getData. getData posts the current page and, on success,
 * appends the rows and advances pageNumber; pageNumber and list are shared by every path.
 */
package com.example.leyugm.fragment.game.recommend;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.game.adapter.RecommendAdapter;
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

@SuppressWarnings("unused")
public class RecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
, AbsListView.OnScrollListener,StateLayout.OnReloadListener{

	private List<AppIndexImgRotate> list;
	private RecommendAdapter adapter;
	private int pageNumber = 1, pageSize = 10;
	private StateLayout stateLayout;
	private SwipeRefreshLayout swipelayout;
	private MyApp app;

	@Override
	protected void loadData() {
		getData();
	}

	private void getData() {
		
		// onRefresh raises the refreshing flag before calling here, and that flag is what marks a
		// restart. The reset therefore has to happen before pageNumber is copied into the request.
		if (swipelayout.isRefreshing()) {
			list.clear();// 清空数据
			adapter.notifyDataSetChanged();
			pageNumber=1;// 页码归1
		}		
		AjaxParams params = new AjaxParams();
		params.put("pageNumber", String.valueOf(pageNumber));
		// Captures the page this request asks for, so that the callback can compare it with
		// pageNumber once the answer arrives.
		final int requested = pageNumber;
		params.put("pageSize", String.valueOf(pageSize));
		
		app.getFianlHttp().post("http://gamehub.example:80/app/recommend.html", params,
				new HttpAjaxCallBack(mContent,new Handler()) {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object o) {
						// an answer for another page than the one due (a repeated request, or one sent
						// before a refresh) is dropped
						if (requested != pageNumber) return;
						JSONObject object = JSON.parseObject(o.toString());
						if (object.getBoolean("success")) {
							
							List<AppIndexImgRotate> list_Index_img_rotate = JSON.parseArray(
									object.get("data").toString(), AppIndexImgRotate.class);
							//数据
							list.addAll(list_Index_img_rotate);
							adapter.notifyDataSetChanged();
							
							// pageNumber advances on every successful answer, even an empty one.
							// For example, an empty page 3 still moves it to 4. A failed page is
							// not advanced, so the next load asks for it again.
							pageNumber++;
							//状态设置，暂无数据
							if (list.isEmpty())	stateLayout.showEmptyView();
							else	stateLayout.showSuccessView();
							
						} else {
							ToastUtil.show(mContent, object.getString("msg"));
							stateLayout.showErrorView();
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						//状态设置，错误时回调
						stateLayout.showErrorView();
						super.onFailure(t, errorNo, strMsg);
					}
		});
		
		// The spinner is hidden right after the request is sent, not when the answer comes back.
		isRefreshShow();

	}

	@Override
	protected View initView() {
		//状态初始化管理
		stateLayout=new StateLayout(mContent);
		stateLayout.bindSuccessView(getsuccessView());
		stateLayout.showLoadingView();
		stateLayout.setOnReloadListener(this);
		return stateLayout;
	}

	/**绑定 布局 */
	public View  getsuccessView() {
		// The adapter is given this same list object, so clearing or appending to list and then
		// calling notifyDataSetChanged is what updates the rows.
		pageNumber = 1;
		list = new ArrayList<>();
		app=(MyApp) mContent.getApplicationContext();
		adapter = new RecommendAdapter(mContent, list);
		View view_rec = View.inflate(getContext(), R.layout.view_recommend, null);
		ListView listView = (ListView) view_rec.findViewById(R.id.view_rec_listview);
		swipelayout=(SwipeRefreshLayout)view_rec.findViewById(R.id.view_rec_swipe);
		//设置 SwipeRefreshLayout 监听器
		swipelayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipelayout.setOnRefreshListener(this);
		// 监听器和适配
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
		return view_rec;
	}

	@Override
	public void onRefresh() {
		//下拉刷新
		swipelayout.setRefreshing(true);
		getData();
		
		isRefreshShow();
		
		
	}
	/** 隐藏刷新图标 */
	private void isRefreshShow() {
		if (swipelayout.isRefreshing()) swipelayout.setRefreshing(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) {
		//上拉加载更多数据
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			  if (view.getLastVisiblePosition() == view.getCount() - 1) {
				  // Clearing the flag first makes getData append the next page instead of treating
				  // this load as a refresh.
				  swipelayout.setRefreshing(false);
				  getData();
			  }
			break;

		default:
			break;
		}
		
		
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	/**点击重新加载重新请求数据*/
	@Override
	public void onReload() {
		getData();
	}
	
	

}
