/*
 * Shows paged gift search results in a pull-to-refresh list inside a state layout with loading,
 * empty, error and content views. The first load, refresh, load-more and reload all call getDate,
 * which posts the search term and pageNumber and advances the page on each non-empty answer.
 * Unlike the game search page, a pull-down refresh empties the list at once, before page 1 is
 * requested. Each request also sets a 20 second timeout on the HTTP client taken from the
 * activity's app before posting.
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
import com.example.leyugm.fragment.gift.adapter.GiftGameRecordAdapter;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Gift;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.view.StateLayout;
import com.melnykov.fab.FloatingActionButton;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class SearchGiftFragment extends BaseFragment implements StateLayout.OnReloadListener{

	private String TAG = "SearchGiftFragment---";
	private GiftGameRecordAdapter giftGameRecordAdapter;
	private RefreshRecyclerView mRecyclerView;
	private StateLayout stateLayout;
	private BaseActivity activity;
	/**
	 * Next page to request, starting at 1; only a non-empty successful answer advances it, and a
	 * refresh resets it.
	 */
	private int pageNumber = 1;
	@Override
	protected void loadData() {
		getDate();
	}
	@Override
	protected View initView() {
		activity = (BaseActivity) mContent;
		stateLayout = new StateLayout(mContent);
		// The list is built and bound first; the layout then shows loading until the callback
		// picks the empty, error or success view.
		stateLayout.bindSuccessView(getsuccessView());
		stateLayout.showLoadingView();

		stateLayout.setOnReloadListener(this);
		stateLayout.bringToFront();
		return stateLayout;
	}
	private View getsuccessView() {
		View view_root = LinearLayout.inflate(getContext(), R.layout.my_recyclerview, null);
		
		giftGameRecordAdapter = new GiftGameRecordAdapter(activity);
		mRecyclerView = (RefreshRecyclerView) view_root.findViewById(R.id.recycler_view);
		
		mRecyclerView.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContent));
		mRecyclerView.setAdapter(giftGameRecordAdapter);
		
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
		mRecyclerView.addRefreshAction(() -> {
			pageNumber = 1;
			// The list is cleared before the request, so it stays empty while page 1 loads; if
			// that request fails, the error view is shown over an empty list.
			giftGameRecordAdapter.clear();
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
		FinalHttp fianlHttp = activity.app.getFianlHttp();
		// configTimeout takes milliseconds, so 20000 is 20 seconds; it is set again on every
		// request.
		fianlHttp.configTimeout(20000);
		fianlHttp.post("http://gamesite.example:80/app/game/seachGift.html", params, new HttpAjaxCallBack(mContent, new Handler()){
			@Override
			public void onSuccess(Object o) {
				// an answer for another page than the one due (a repeated request, or one sent
				// before a refresh) is dropped
				if (requested != pageNumber) return;
				JSONObject object = JSON.parseObject(o.toString());
				if(object.getBoolean("success")){
					String data = object.getString("data");
					List<Gift> giftList = JSON.parseArray(data, Gift.class);
					// An empty first page shows the empty view; an empty later page keeps the list
					// and shows the no-more footer, e.g. 30 gifts followed by an empty page 2.
					if(giftList.isEmpty() && pageNumber == 1){
						stateLayout.showEmptyView();
					}else if(giftList.isEmpty()){
						stateLayout.showSuccessView();
						mRecyclerView.showNoMore();
					}else{
						pageNumber = pageNumber +1;
						stateLayout.showSuccessView();
						// Page 1 here only scrolls to the top; old items were already removed by
						// the refresh action, so the new gifts are appended to an empty list.
						if(pageNumber == 2){
							mRecyclerView.getRecyclerView().scrollToPosition(0);
						}
						giftGameRecordAdapter.addAll(giftList);
					}
				}else{
					ToastUtil.show(mContent,object.getString("msg"));
					stateLayout.showErrorView();
				}
				// The spinner is dismissed after every answer that is not dropped, whichever view
				// was chosen.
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
