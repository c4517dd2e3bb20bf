/*
 * Hosts the main screen, where a bottom radio-button bar swaps fragments in one container through
 * FragmentManagerHelper. Each fragment is created on its first selection and kept for later
 * switches. Top-bar buttons open search, settings, an app-management screen, or a QR scanner after
 * a camera-permission check. The scanned text is routed to a game detail page, a web page or an
 * error toast. On creation the screen may forward a game passed in the launching intent to the
 * detail screen, and it fetches a start image that it shows and caches in the local database.
 */
package com.example.leyugm.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.fragment.game.main.GameMainFragment;
import com.example.leyugm.fragment.gameopen.main.GameOpenMainFragment;
import com.example.leyugm.fragment.gift.main.GiftMainFragment;
import com.example.leyugm.fragment.my.MyFragment;
import com.example.leyugm.fragment.sort.main.SortMainFragment;
import com.example.leyugm.main.gamesearch.SearchActivity;
import com.example.leyugm.main.setting.SettingActivity;
import com.example.leyugm.model.StartImage;
import com.example.leyugm.util.AvoidOverlappingSubmitUtil;
import com.example.leyugm.util.FragmentManagerHelper;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.view.NumImageView;
import com.yzq.testzxing.zxing.android.CaptureActivity;

import net.tsz.afinal.http.AjaxParams;

/**
 * 主页
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private RadioButton b_nav_game, b_nav_sort, b_nav_gift, b_nav_opengm,
			b_nav_my;
	private FragmentManagerHelper mFragmentHelper;
	private GiftMainFragment giftFragment;
	private MyFragment myFragment;
	private SortMainFragment sortMainFragment;
	private GameOpenMainFragment gameOpenFragment;
	private NumImageView image_num;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
	 * the first press always show the hint.
	 */
	Long exitTime = 0L;
	private ImageView shezhi, main_saoma;
	private LinearLayout main_top_lin, main_geren_lin;
	private TextView main_search;
	private GameMainFragment gameMainFragment;
	private ImageView main_gone_image;

	/**
	 * FEATURE_CONTENT_TRANSITIONS exists only from API 21, hence the Lollipop requirement.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws,
		// so these two calls must stay above it.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {
		b_nav_game = (RadioButton) findViewById(R.id.b_nav_game);
		b_nav_sort = (RadioButton) findViewById(R.id.b_nav_sort);
		b_nav_gift = (RadioButton) findViewById(R.id.b_nav_gift);
		b_nav_opengm = (RadioButton) findViewById(R.id.b_nav_opengm);
		b_nav_my = (RadioButton) findViewById(R.id.b_nav_my);
		shezhi = (ImageView) findViewById(R.id.shezhi);
		image_num = (NumImageView) findViewById(R.id.dow);
		main_saoma = (ImageView) findViewById(R.id.main_saoma);
		main_top_lin = (LinearLayout) findViewById(R.id.main_top_lin);
		main_geren_lin = (LinearLayout) findViewById(R.id.main_geren_lin);
		main_search = (TextView) findViewById(R.id.main_search);
		main_gone_image = (ImageView)findViewById(R.id.main_gone_image);
		main_saoma.setOnClickListener(this);
		// The game tab starts checked to match the game fragment that is added as the first
		// content below.
		b_nav_game.setChecked(true);

		b_nav_game.setOnClickListener(this);
		b_nav_sort.setOnClickListener(this);
		b_nav_gift.setOnClickListener(this);
		b_nav_opengm.setOnClickListener(this);
		image_num.setOnClickListener(this);
		b_nav_my.setOnClickListener(this);

		shezhi.setOnClickListener(this);
		main_search.setOnClickListener(this);
		// Every later switchFragment call swaps content inside the R.id.mainfragment container
		// managed by this helper.
		mFragmentHelper = new FragmentManagerHelper(getSupportFragmentManager(),
				R.id.mainfragment);
		gameMainFragment = new GameMainFragment();
		mFragmentHelper.add(gameMainFragment);
		app.setMainActivity(this);

		String intent_uuid = getIntent().getStringExtra("uuid");
		String intent_gameimg = getIntent().getStringExtra("gameImage");
		// Both extras must be non-empty; if either is missing the main screen simply stays open
		// with no forwarding.
		if (!TextUtils.isEmpty(intent_uuid)&&!TextUtils.isEmpty(intent_gameimg)) {
			startGameDetailsActivity(intent_uuid,intent_gameimg);
		}
		initStartImage();
	}

	private void startGameDetailsActivity(String uuid,String gameImage) {
		Intent intent = new Intent(MainActivity.this,GameDetailsActivity.class);
		intent.putExtra("uuid", uuid);
		// The incoming gameImage is a server-relative path, so the host prefix is prepended here;
		// the QR path in onActivityResult passes its value unchanged.
		intent.putExtra("gameImage","http://gamehub.example:80" + gameImage);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		// Refreshing on every resume lets the badge reflect counts changed while another screen,
		// such as AppManageActivity, was in front.
		setNumnerImage();
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
   /**
    * Reads the count from NumImageView's static getter; it is public so other code can refresh the
    * badge.
    */
   public void setNumnerImage(){
	   int number = NumImageView.getNumber();
	   image_num.setNum(number);
   }

	/**
	 * Switches to the gift tab from code and checks its radio button so the bar matches. Unlike
	 * the click path, it leaves the top-bar visibility as it was.
	 */
	public void selectGift() {
		b_nav_gift.setChecked(true);
		if (giftFragment == null) {
			giftFragment = new GiftMainFragment();
		}
		mFragmentHelper.switchFragment(giftFragment);
	}

	@Override
	public void onClick(View v) {
		// Every tab case creates its fragment lazily. The "my" tab hides the shared top bar and
		// shows the personal header, and the other tabs do the reverse.
		switch (v.getId()) {
		case R.id.b_nav_game:
			if (gameMainFragment == null) {
				gameMainFragment = new GameMainFragment();
			}
			main_top_lin.setVisibility(View.VISIBLE);
			main_geren_lin.setVisibility(View.GONE);
			mFragmentHelper.switchFragment(gameMainFragment);
			break;
		case R.id.b_nav_gift:
			if (giftFragment == null) {
				giftFragment = new GiftMainFragment();
			}
			main_top_lin.setVisibility(View.VISIBLE);
			main_geren_lin.setVisibility(View.GONE);
			mFragmentHelper.switchFragment(giftFragment);
			break;
		case R.id.b_nav_my:
			if (myFragment == null) {
				myFragment = new MyFragment();
			}
			main_top_lin.setVisibility(View.GONE);
			main_geren_lin.setVisibility(View.VISIBLE);
			mFragmentHelper.switchFragment(myFragment);
			break;
		case R.id.b_nav_opengm:
			if (gameOpenFragment == null) {
				gameOpenFragment = new GameOpenMainFragment();
			}
			main_top_lin.setVisibility(View.VISIBLE);
			main_geren_lin.setVisibility(View.GONE);
			mFragmentHelper.switchFragment(gameOpenFragment);
			break;
		case R.id.b_nav_sort:
			if (sortMainFragment == null) {
				sortMainFragment = new SortMainFragment();
			}
			main_top_lin.setVisibility(View.VISIBLE);
			main_geren_lin.setVisibility(View.GONE);
			mFragmentHelper.switchFragment(sortMainFragment);
			break;
		case R.id.dow:
			// Disables the badge for 1000 ms so a quick double tap does not open the management
			// screen twice.
			AvoidOverlappingSubmitUtil.disabledView(image_num,
					1000);

			Intent intent = new Intent(this, AppManageActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);

			break;

		case R.id.main_saoma:
			boolean canScan = false;
			// 版本兼容23
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// From API 23 camera access is a runtime permission. Without it a request with
				// code 1001 is made, and scanning resumes in onRequestPermissionsResult. Below 23
				// the permission is granted at install.
				int cameraPermission = ContextCompat.checkSelfPermission(
						MainActivity.this, Manifest.permission.CAMERA);
				// 判断权限
				if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
					// 当没有授权时，请求授权
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.CAMERA },
							1001);
				} else {

					canScan = true;
				}
			} else {

				canScan = true;
			}

			if (canScan == true) {
				Intent intentCap = new Intent(MainActivity.this,
						CaptureActivity.class);
				// The scan result comes back through onActivityResult, which branches on result
				// code 1000 rather than on this request code.
				startActivityForResult(intentCap, 1000);
			}
			break;
		case R.id.main_search:
			Intent intentSearch = new Intent(this, SearchActivity.class);
			startActivity(intentSearch);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.shezhi:
			Intent intentSetting = new Intent(this, SettingActivity.class);
			startActivity(intentSetting);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results carrying code 1000 are handled; any other result, such as a cancelled scan,
		// is ignored.
		if (resultCode == 1000) {
			String codedContent = data.getStringExtra("codedContent");
			Log.e("MainActivity获取到的二维码内容:", codedContent);
			// The "uuid" check runs first, so text containing both "uuid" and "http" opens the
			// game detail page rather than the web view.
			if (codedContent.contains("uuid")) {
				Intent intent = new Intent(MainActivity.this,
						GameDetailsActivity.class);
				String uuid = UrlUtil.getValueByName(codedContent, "uuid");
				String gameImage = UrlUtil.getValueByName(codedContent, "gameImage");
				intent.putExtra("uuid", uuid);
				intent.putExtra("gameImage",gameImage);
				// These flags start the detail screen as a new task that is kept out of the
				// recent-apps list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			} else if (codedContent.contains("www")
					|| codedContent.contains("http")
					|| codedContent.contains(".c")) {
				// Any text containing "www", "http" or ".c" is treated as an address and passed as
				// the url to WebActivity with a fixed title.
				Intent intentWeb = new Intent(MainActivity.this,
						WebActivity.class);
				intentWeb.putExtra("title", "网页内容");
				intentWeb.putExtra("url", codedContent);
				startActivity(intentWeb);

			} else {
				ToastUtil.show(MainActivity.this, "无法识别此二维码");
			}

		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1001:
			// Code 1001 matches the request made in onClick. grantResults can be empty when the
			// request is interrupted, and only index 0 is checked because only CAMERA was asked
			// for.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intentCap = new Intent(MainActivity.this,
						CaptureActivity.class);
				startActivityForResult(intentCap, 1000);
			} else {
				ToastUtil.show(MainActivity.this, getString(R.string.app_name)
						+ "无摄像权限,请手动打开权限");
			}

			break;

		default:
			break;
		}
	}

	/**
	 * setStatusBarColor exists only from API 21, so on older devices the call is skipped.
	 */
	private void setTopColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(color));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat events produced by holding the key down.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Example: a press at 10000 ms shows the hint and stores 10000. A press at 11500 ms
			// gives a gap of 1500, which is within the window, so the app exits. A press at 12500
			// ms instead gives 2500, which shows the hint again and resets the time.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.show(this, "再按一次退出" + getString(R.string.app_name));
				exitTime = System.currentTimeMillis();
			} else {
				// 退出程序
				System.exit(0);
			}
		}

		return false;
	}
 
	/**
	 * Posts an empty request. On success it parses "data" into a StartImage, shows its image in
	 * main_gone_image, and replaces all cached StartImage rows with this one, so only the newest
	 * stays in the database.
	 */
	private void initStartImage() {
		AjaxParams ajaxParams = new AjaxParams();
		app.getFianlHttp().post("http://gamehub.example:80/app/game/openImg.html", ajaxParams,
				new HttpAjaxCallBack(this, new Handler()) {
					@Override
					public void onSuccess(Object o) {
						JSONObject obj = JSON.parseObject(o.toString());
						if (obj.getBoolean("success")) {
							String data = obj.getString("data");
							StartImage startImage = JSON.parseObject(data, StartImage.class);
							if (startImage!=null) {
								// The image path is relative, so the host is prepended before
								// UrlUtil.encodeUrl builds the address to load.
								finalBitmap.display(main_gone_image, UrlUtil.encodeUrl("http://gamehub.example:80"+startImage.getGameImg()));
								finalDb.deleteAll(StartImage.class);
								finalDb.save(startImage);
							}	
						}
					}
				});
	}
}
