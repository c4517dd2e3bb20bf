/*
 * Shows a game's server-opening entries in a paged, pull-to-refresh list and lets the user set or
 * cancel an opening reminder for servers not yet opened. initView wraps the list view in a
 * StateLayout, and loadData reads the game uuid, opens the local database and requests the first
 * page. getData posts uuid, page number and page size, then appends the returned ykf and wkf
 * arrays to one shared list. Pull-to-refresh clears that list and restarts at page 1, and
 * scrolling to the last item requests the next page until an empty page arrives. Reminders are
 * OpenRemind rows keyed by openid: row binding reads them, and clicks write or delete them.
 */
package com.example.leyugm.fragment.game.details;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.adapter.CommonAdapter;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.holder.ViewHolder;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.model.Game_open;
import com.example.leyugm.model.OpenRemind;
import com.example.leyugm.util.FormatCurrentData;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NumberUtil;
import com.example.leyugm.util.OpenRemindUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 游戏开服
 * 
 */
public class OpenFragment extends BaseFragment implements StateLayout.OnReloadListener,
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Shared by all pages and handed to each new adapter; refresh clears it in place.
	 */
	private List<Game_open> list;
	private CommonAdapter commonAdapter;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipelayout;
	private StateLayout stateLayout;
	private LinearLayoutManager layoutManager;
	private View view_root;
	/**
	 * Next page to request; reset to 1 on refresh and raised by one after each accepted answer.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Set when a page has both arrays empty; blocks scroll paging until a pull-to-refresh clears
	 * it.
	 */
	private boolean isNoData =false;// 判断是否有数据
	/**
	 * Set by initView, so loadData does its setup only once the views exist.
	 */
	private boolean isLoadData =false;// 判断是否加载
	private String uuid;
	private MyApp app;

	private GameDetailsActivity activity;

	private FinalDb finalDb;
	private FinalBitmap finalBitmap;

	@Override
	protected View initView() {
		isLoadData = true;
		// mContent must be a GameDetailsActivity, or this cast throws ClassCastException.
		activity = (GameDetailsActivity) mContent;
		activity.showRightDow();
		app = (MyApp) mContent.getApplicationContext();
		stateLayout = new StateLayout(mContent);
		stateLayout.bindSuccessView(getsuccessView());
		// The loading view stays until the first answer switches to the success, empty or error
		// view.
		stateLayout.showLoadingView();
		stateLayout.setOnReloadListener(this);
		return stateLayout;
	}

	private View getsuccessView() {

		view_root = LinearLayout.inflate(getContext(), R.layout.recycler_refresh, null);
		swipelayout = (SwipeRefreshLayout) view_root.findViewById(R.id.view_rec_swipe);
		swipelayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipelayout.setOnRefreshListener(this);

		recyclerView = (RecyclerView) view_root.findViewById(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		recyclerView.setHasFixedSize(true);// 固定大小
		recyclerViewTou();
		return view_root;
	}

	private void recyclerViewTou() {

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						// Stays -1 for an unknown layout manager, which matches itemCount - 1 only
						// when the list is empty.
						int lastPosition = -1;

						if (newState == RecyclerView.SCROLL_STATE_IDLE) {

							RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
							if (layoutManager instanceof GridLayoutManager) {

								lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
							} else if (layoutManager instanceof LinearLayoutManager) {

								lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
							} else if (layoutManager instanceof StaggeredGridLayoutManager) {

								int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
								((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
								// Staggered layouts report one last position per span, reduced
								// here to a single position by NumberUtil.findMax.
								lastPosition = NumberUtil.findMax(lastPositions);
							}

							// 时判断界面显示的最后item的position
							// 是否等于itemCount总数-1也就是最后一个item的
							if (lastPosition == recyclerView.getLayoutManager().getItemCount() -1) {

								// 还有数据时加载下一页
								if (!isNoData) {

									// Refreshing is cleared first because getData treats a
									// refreshing spinner as a pull-to-refresh and would empty the
									// list and restart at page 1.
									swipelayout.setRefreshing(false);
									getData();
								}

							}
						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
					}
				});

	}

	@Override
	protected void loadData() {
		if(isLoadData) {
			// The fragment arguments must carry "uuid"; without it get returns null and toString
			// throws.
			uuid = getArguments().get("uuid").toString();
			list = new ArrayList<>();
			finalDb = FinalDb.create(mContent);
			finalBitmap =MyApp.createFinalBitmap();

			getData();
		}
	}

	// 重新加载数据
	@Override
	public void onReload() {
		// Retries with the current pageNumber, so the page that failed is requested again.
		getData();
	}

	// 下拉获取数据
	@Override
	public void onRefresh() {
		// Clearing isNoData and showing the spinner before getData makes getData reset the list
		// and page, so paging works again after the refresh.
		isNoData = false;
		swipelayout.setRefreshing(true);
		getData();
		isRefreshShow();
	}

	private void isRefreshShow() {
		if (swipelayout.isRefreshing()) {
			swipelayout.setRefreshing(false);
		}
	}

	public void getData() {


		// A showing spinner is how a refresh is recognised; scroll paging clears it beforehand so
		// pages append.
		if (swipelayout.isRefreshing()) {

			list.clear();
			// 重置 开始加载页面
			pageNumber = 1;
		}
		// 请求获取数据
		AjaxParams params = new AjaxParams();
		params.put("uuid", uuid);
		params.put("pageNumber", String.valueOf(pageNumber));
		// Captured so that onSuccess can tell whether this answer is still for the page due next.
		final int requested = pageNumber;
		params.put("pageSize", String.valueOf(pageSize));
		String url = "http://games.example:80/app/gameopen/gameopen.html";

		app.getFianlHttp().post(url, params, new HttpAjaxCallBack(mContent,new Handler()) {
					@Override
					public void onSuccess(Object o) {
						// an answer for another page than the one due (a repeated request, or one sent
						// before a refresh) is dropped
						if (requested != pageNumber) return;
						JSONObject object = JSON.parseObject(o.toString());
						if (object.getBoolean("success")) {
                            // 解析data
							JSONObject objectData = JSON.parseObject(object.get("data").toString());

							// 解析已开服和未开服列表
							List<Game_open> game_opens_ykf = JSON.parseArray(objectData.get("ykf").toString(), Game_open.class);
							List<Game_open> game_opens_wkf = JSON.parseArray(objectData.get("wkf").toString(), Game_open.class);
							// Within each page, ykf entries come before wkf entries in the list.
							list.addAll(game_opens_ykf);
							list.addAll(game_opens_wkf);

							// Raised even for an empty page, so after an empty page 3 pageNumber
							// is 4 and isNoData is true.
							pageNumber++;

							if (game_opens_ykf.isEmpty()&&game_opens_wkf.isEmpty()) {
								// 没有更多数据 不需要再加载
								isNoData = true;
							}
                            // Empty only when no page so far has returned any entries; after
                            // earlier pages an empty page still shows the success view.
                            if (list.isEmpty()) {
                            	// 没有数据显示空布局
								stateLayout.showEmptyView();
							}else{
								// A new adapter over the same shared list is built and set after
								// every accepted page.
								commonAdapter =getCommonAdapter(list);
								recyclerView.setAdapter(commonAdapter);
								stateLayout.showSuccessView();
							}
						} else {
							ToastUtil.show(mContent,object.getString("msg"));
							stateLayout.showErrorView();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						stateLayout.showErrorView();
						super.onFailure(t, errorNo, strMsg);
					}
				});

		// Runs right after the request is sent, not when the answer arrives, so the spinner hides
		// before the data loads.
		isRefreshShow();

	}

	private CommonAdapter getCommonAdapter(final List<Game_open> gameOpens) {

		return new CommonAdapter<Game_open>(mContent,
				R.layout.item_game_open, gameOpens) {
			@Override
			public void convert(ViewHolder holder,
								final Game_open game_open) {
				// 游戏图片 游戏名 服务器名 距离开服 开服时间 类型 返利 算符 角标
				ImageView image = holder.getView(R.id.item_gameopen_image);
				TextView item_gameopen_gamename = holder.getView(R.id.item_gameopen_gamename);
				TextView item_gameopen_openname = holder.getView(R.id.item_gameopen_openname);
				TextView item_gameopen_julitime = holder.getView(R.id.item_gameopen_julitime);
				TextView item_gameopen_soufa = holder.getView(R.id.item_gameopen_soufa);
				TextView item_gameopen_libao = holder.getView(R.id.item_gameopen_libao);
				TextView item_gameopen_leixin = holder.getView(R.id.item_gameopen_leixin);
				TextView item_gameopen_fanli = holder.getView(R.id.item_gameopen_fanli);
				TextView item_gameopen_size = holder.getView(R.id.item_gameopen_size);
				item_gameopen_size.setVisibility(View.GONE);
				TextView item_gameopen_opentime = holder.getView(R.id.item_gameopen_opentime);
				TextView item_gameopen_tixing = holder.getView(R.id.item_gameopen_tixing);

				// The image address is the host prefix joined to gameheadimg, passed through
				// UrlUtil.encodeUrl before loading.
				finalBitmap.display(image,
						UrlUtil.encodeUrl("http://games.example:80"+
								game_open.getGameheadimg()));
				item_gameopen_gamename.setText(game_open.getGamename().trim());
				item_gameopen_openname.setText(game_open.getServicename().trim());

				String opentime =SystemHelper.dateToString(game_open.getOpentime());
				String type =GameTypeUtil.getGameTypeNameOne(mContent, game_open.getGametype());
				item_gameopen_leixin.setText(type);
				// The fanli view is hidden only when the type name equals the wfl string.
				if(TextUtils.equals(mContent.getString(R.string.wfl),
						type)){
					item_gameopen_fanli.setVisibility(View.GONE);
				}else{
					item_gameopen_fanli.setVisibility(View.VISIBLE);
				}
				item_gameopen_opentime.setText(SystemHelper.dateToString(game_open.getOpentime(), "MM-dd HH:mm"));
				// The sign of the day distance decides the branch: negative takes the ykf label,
				// zero or more takes the reminder toggle.
				Long isOpen =SystemHelper.getDistanceDays(opentime);
				if(isOpen<0){ // 说明已开服

					item_gameopen_julitime.setText(FormatCurrentData.getTimeRange(opentime));
					item_gameopen_tixing.setText(mContent.getString(R.string.ykf));
					item_gameopen_tixing.setTextColor(mContent.getResources().getColor(R.color.black));
					item_gameopen_tixing.setBackgroundColor(mContent.getResources().getColor(R.color.transparent));

				}else if(isOpen>=0) { // 说明未开服
					item_gameopen_julitime.setText(FormatCurrentData.getTimeRangeOut(opentime));

					// Whether any OpenRemind row exists for this entry's id picks between the txw
					// and qxtx labels.
					List<OpenRemind> openReminds =finalDb.findAllByWhere(OpenRemind.class,"openid="+game_open.getId());
					if(openReminds.isEmpty()){ // 说明数据库没有开服提醒
						item_gameopen_tixing.setText(mContent.getString(R.string.txw));
						item_gameopen_tixing.setBackgroundColor(mContent.getResources().getColor(R.color.zhutise_two));
					}else{
						item_gameopen_tixing.setText(mContent.getString(R.string.qxtx));
						item_gameopen_tixing.setBackgroundColor(mContent.getResources().getColor(R.color.jiaqun));
					}
					// The tag carries the bound entry so onClick can build or delete its reminder
					// row.
					item_gameopen_tixing.setTag(game_open);
					item_gameopen_tixing.setOnClickListener(OpenFragment.this);
				}



			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.item_gameopen_tixing:


				TextView textView =(TextView) v;
				// The action comes from the label text: txw adds a reminder, qxtx cancels it, and
				// any other text does nothing.
				String text =textView.getText().toString().trim();
				Game_open game_open =(Game_open)textView.getTag();

				List<OpenRemind> openReminds =finalDb.findAllByWhere(OpenRemind.class,"openid="+game_open.getId());
				if(TextUtils.equals(text,mContent.getString(R.string.txw))){
                   	// The check skips saving a second row when one already exists for this openid.
                   	if(openReminds.isEmpty()) {
						OpenRemind openRemind = new OpenRemind();
						openRemind.setOpenid(game_open.getId());
						openRemind.setGameImage(game_open.getGameheadimg());
						openRemind.setServicename(game_open.getServicename());
						openRemind.setUuid("" +game_open.getUuid());
						openRemind.setOpentime(game_open.getOpentime());
						openRemind.setGameName(game_open.getGamename());
						openRemind.setGameType(game_open.getGametype());
						openRemind.setSize(game_open.getSize());
						openRemind.setIsrebate(game_open.getIsrebate());

						try {
							// If saving throws, the OpenRemind table is dropped, which removes
							// every saved reminder, and the save is tried once more; a second
							// failure leaves onClick with the exception.
							finalDb.save(openRemind);
						} catch (Exception e) {
							// 保存失败 删除表后再保存一次
							finalDb.dropTable(OpenRemind.class);
							finalDb.save(openRemind);

						}


					}

				    // 开启服务
					OpenRemindUtil.startService(mContent);
					// The label and color switch to the same qxtx state that convert shows when a
					// row exists, and the reminder service is started even if the row was already
					// saved.
					textView.setText(mContent.getString(R.string.qxtx));
					textView.setBackgroundColor(mContent.getResources().getColor(R.color.jiaqun));
					ToastUtil.show(mContent,mContent.getString(R.string.txcg));

				}else if(TextUtils.equals(text,mContent.getString(R.string.qxtx))) {

					// Removes every OpenRemind row with this openid, then restores the txw label
					// and color.
					finalDb.deleteByWhere(OpenRemind .class,"openid="+game_open.getId());
					textView.setText(mContent.getString(R.string.txw));
					textView.setBackgroundColor(mContent.getResources().getColor(R.color.zhutise_two));
					ToastUtil.show(mContent,mContent.getString(R.string.qxcg));
				}

				break;
		}
	}
}
