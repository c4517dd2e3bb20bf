/*
 * Shows the recommended-games page: a list view wrapped in a StateLayout that switches between
 * loading, empty, error and content views. initView has to run before loadData, because it sets
 * the activity that loadData uses to read the level-1 game types. loadData then posts the page
 * request, and reload and refresh send the same request. Each successful answer parses the
 * rotating images and the item list and sets a fresh header adapter on the list. A false success
 * flag or a network failure shows the error view instead.
 */
package com.example.leyugm.fragment.game;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.adapter.CommonAdapter;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.game.adapter.ChoicenessItemHeaderAdapter;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.model.Game_type;
import com.example.leyugm.model.Web_config;
import com.example.leyugm.util.AvoidOverlappingSubmitUtil;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.QqUtil;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.WebConfigUtil;
import com.example.leyugm.view.StateLayout;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * @DESCRIPTION: 推荐游戏Tabzos中的fragment
 */
public class ChoicenessFragment extends BaseFragment implements StateLayout.OnReloadListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View view_root;
    private String TAG = "AlreadyFragment---";
    private BaseActivity activity;
    private List<Object> list;
    private List<AppIndexImgRotate> list_Index_img_rotate;
    private List<Game_type> typeList;

    private LinearLayoutManager layoutManager;
    /**
     * Holds the most recently parsed data object, which has the keys pageIndexImgRotate and list.
     */
    private Map<String, Object> map;
    private CommonAdapter commonAdapter;
    private PackageManager pManager;
    private ListView framelayout_choiceness_listview;
    private StateLayout stateLayout;
    /**
     * Nothing in this class changes it, so every request asks for page 1 and the pageNumber == 1
     * branch runs on each success.
     */
    private int pageNumber = 1;         // 页码
    private int pageSize = 20;          // 每页显示个数

    @Override
    protected void loadData() {
        list = new ArrayList<Object>();
        list_Index_img_rotate = new ArrayList<AppIndexImgRotate>();
        typeList = GameTypeUtil.getSqlLitGameTypeLev(activity, 1);
        getDate();
    }

    @Override
    protected View initView() {
        pManager = mContent.getPackageManager();
        // The hosting context has to be a BaseActivity; its app field supplies the shared HTTP
        // client used in getDate.
        activity = (BaseActivity) mContent;
        stateLayout = new StateLayout(mContent);
        // The content view is bound first so that showSuccessView, called later from the response
        // handler, has something to show.
        stateLayout.bindSuccessView(getsuccessView());
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        stateLayout.bringToFront();
        return stateLayout;
    }

    private View getsuccessView() {
        view_root = LinearLayout.inflate(getContext(), R.layout.fragment_choiceness,
                null);
        layoutManager = new LinearLayoutManager(getActivity());
        framelayout_choiceness_listview = (ListView) view_root.findViewById(R.id.framelayout_choiceness_listview);
        FloatingActionButton fab = (FloatingActionButton) view_root.findViewById(R.id.fab);
        // The button is tied to the list's scrolling, so it reacts as the list moves.
        fab.attachToListView(framelayout_choiceness_listview);
        fab.setOnClickListener(this);


        return view_root;
    }

    @Override
    public void onReload() {
        getDate();
    }

    public void onRefresh() {

        // Passes the list view and 2000 to AvoidOverlappingSubmitUtil.disabledView before sending
        // the same request again.
        AvoidOverlappingSubmitUtil.disabledView(framelayout_choiceness_listview, 2000);
        getDate();
        isRefreshShow();
    }

    private void isRefreshShow() {
    }



    private void getDate() {

        // pageNumber and pageSize are sent as string form fields.
        AjaxParams params = new AjaxParams();
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageSize", String.valueOf(pageSize));
        // The callback gets a new Handler made on the calling thread, and its result methods below
        // drive the state layout.
        activity.app.getFianlHttp().post(
                "http://appserver.example:80/app/game/choiceness.html", params,
                new HttpAjaxCallBack(mContent, new Handler()) {
                    @Override
                    public void onSuccess(Object o) {
                        JSONObject object = JSON.parseObject(o.toString());
                        if (object.getBoolean("success")) {
                            String data = object.getString("data");
                            // The data string is parsed a second time into a generic map.
                            map = (Map<String, Object>) JSON.parse(data);        //此方法将字符串data转换为Map
                            if(pageNumber == 1){
                                // The image entry is serialized back to JSON text and then parsed
                                // as a typed list, because the map only holds generic values.
                                list_Index_img_rotate =JSON.parseArray(JSON.toJSONString
                                        (map.get("pageIndexImgRotate")), AppIndexImgRotate
                                        .class);
                                // The items stay untyped Objects and are handed to the header
                                // adapter as they are.
                                list = JSON.parseArray(map.get("list").toString(), Object.class);
                            }
                            if (list.isEmpty()) {
                                stateLayout.showEmptyView();
                            } else {
                                // A new adapter is set on every success. It is built from the
                                // items, the rotating images and the type list loaded in loadData.
                                framelayout_choiceness_listview.setAdapter(new ChoicenessItemHeaderAdapter(activity, list, list_Index_img_rotate, typeList));
                                stateLayout.showSuccessView();
                            }
                        } else {
                            // When success is false, the server's msg is shown as a toast and the
                            // error view offers a reload.
                            ToastUtil.show(mContent, object.getString("msg"));
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {

                        // The error view lets the user trigger onReload, which posts the same
                        // request again.
                        stateLayout.showErrorView();
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
        // Runs right after the post is queued, not when the answer arrives.
        isRefreshShow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                //加入群聊
                Web_config web = WebConfigUtil.getSqlLitWebConFig(mContent);
                // When no config is stored locally, the click does nothing. Otherwise its kfqq
                // value goes to QqUtil.joinQQ.
                if (web != null) {
                    QqUtil.joinQQ(web.getKfqq(), mContent);
                }
                break;
        }
    }

}
