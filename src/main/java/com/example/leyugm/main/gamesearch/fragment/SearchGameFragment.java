/*
 * Shows paged game search results in a pull-to-refresh list, wrapped in a state layout that
 * switches between loading, empty, error and content views. The first load, pull-down refresh,
 * pull-up load-more and the reload action all go through getDate, which posts the search term with
 * the current page number. pageNumber is the shared state: a refresh resets it to 1, and each
 * non-empty answer advances it, so the next load-more asks for the following page. The first
 * non-empty page replaces the list's contents, and later pages are appended.
 */
package com.example.leyugm.main.gamesearch.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import cn.lemon.view.RefreshRecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.sort.adapter.SortGameRecordAdapter;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Game;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.StateLayout;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class SearchGameFragment extends BaseFragment implements StateLayout.OnReloadListener{

	private String TAG = "ExclusiveFragment---";
	private SortGameRecordAdapter sortGameRecordAdapter;
	private RefreshRecyclerView mRecyclerView;
	private StateLayout stateLayout;
	private BaseActivity activity;
	/**
	 * Next page to request, starting at 1; only a non-empty successful answer advances it, and a
	 * refresh resets it.
	 */
	private int pageNumber = 1;

	@Override
	protected View initView() {
		activity = (BaseActivity) mContent;
		stateLayout = new StateLayout(mContent);
		// The list is built and bound first; the layout then shows loading until getDate's
		// callback picks the empty, error or success view.
		stateLayout.bindSuccessView(getsuccessView());
		stateLayout.showLoadingView();

		stateLayout.setOnReloadListener(this);
		stateLayout.bringToFront();
		return stateLayout;
	}

	private View getsuccessView() {
		View view_root = LinearLayout.inflate(getContext(), R.layout.my_recyclerview, null);
		

		sortGameRecordAdapter = new SortGameRecordAdapter(activity);
		mRecyclerView = (RefreshRecyclerView) view_root.findViewById(R.id.recycler_view);
		
		mRecyclerView.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContent));
		mRecyclerView.setAdapter(sortGameRecordAdapter);
		
		final FloatingActionButton fab = (FloatingActionButton) view_root
				.findViewById(R.id.view_list_fab);
		fab.setVisibility(View.VISIBLE);
		fab.attachToRecyclerView(mRecyclerView.getRecyclerView());
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRecyclerView.getRecyclerView().scrollToPosition(0);
			}
		});
		
		//	下拉刷新
		mRecyclerView.addRefreshAction(() ->	{
			// Old results are not cleared here but in onSuccess once page 1 arrives, so the list
			// stays visible while the refresh runs.
			pageNumber = 1;
			getDate();
		});
		//	上拉加载
		mRecyclerView.setLoadMoreAction(this::getDate);
	
		return view_root;
	}


	@Override
	public void onReload() {
		getDate();
	}
	@Override
	protected void loadData() {
		getDate();
	}
	private void isRefreshShow(){
		mRecyclerView.dismissSwipeRefresh();
	}

	private void getDate(){
		Bundle bundle = getArguments();
		assert bundle != null;
		String name = bundle.getString("name");
		/*每页条数*/
		int pageSize = 30;

		AjaxParams params = new AjaxParams();
		params.put("seachKey",name);
		params.put("pageNumber", String.valueOf(pageNumber));
		// Captures the page that was sent, so the callback can compare it with pageNumber when the
		// answer arrives.
		final int requested = pageNumber;
		params.put("pageSize", String.valueOf(pageSize));
		activity.app.getFianlHttp().post("http://gamesite.example:80/app/game/seachGame.html", params, new HttpAjaxCallBack(mContent, new Handler()){
			@Override
			public void onSuccess(Object o) {
				// an answer for another page than the one due (a repeated request, or one sent
				// before a refresh) is dropped
				if (requested != pageNumber) return;
				JSONObject object = JSON.parseObject(o.toString());
				if(object.getBoolean("success")){
					String data = object.getString("data");
					List<Game> games = JSON.parseArray(data, Game.class);
					// An empty first page means nothing matched; an empty later page means the
					// list already holds everything, e.g. 30 games followed by an empty page 2
					// shows the no-more footer.
					if(games.isEmpty() && pageNumber == 1){
						stateLayout.showEmptyView();
					}else if(games.isEmpty()){
						stateLayout.showSuccessView();
						mRecyclerView.showNoMore();
					}else{
						pageNumber = pageNumber +1;
						stateLayout.showSuccessView();
						// pageNumber is 2 only right after page 1 was applied: page 1 with 30
						// games moves it from 1 to 2 and replaces the old list instead of
						// appending to it.
						if(pageNumber == 2){
							sortGameRecordAdapter.clear();
							mRecyclerView.getRecyclerView().scrollToPosition(0);
						}
						sortGameRecordAdapter.addAll(games);
					}
				}else{
					ToastUtil.show(mContent,object.getString("msg"));
					stateLayout.showErrorView();
				}
				// The swipe spinner is dismissed after every answer that is not dropped, whichever
				// view was chosen.
				isRefreshShow();
			}
			

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// pageNumber is unchanged here, so the error view's reload retries the same page.
				stateLayout.showErrorView();
				isRefreshShow();
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
		
	}

}
