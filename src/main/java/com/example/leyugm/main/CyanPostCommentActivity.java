/*
 * Builds, entirely in code, a full-screen comment composer for one topic. It has a top bar with
 * close and submit buttons, a multi-line text field, and an optional bottom bar with a faces
 * panel, a picture attachment and a star rating, each turned on by CyanSdk.config.comment flags.
 * Submitting calls submitComment, then fetches user info, returns the comment fields in a Bundle
 * through setResult, refreshes the app's CommentFragment and finishes. A not-logged-in error at
 * any step opens either a login popup or the configured login activity, and that activity's return
 * dismisses the popup. A picked picture is uploaded first, and its returned URL goes with the
 * comment as the attachment.
 */
package com.example.leyugm.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.leyugm.R;
import com.example.leyugm.fragment.game.details.CommentFragment;
import com.sohu.cyan.android.sdk.api.Config;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.AttachementResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;
import com.sohu.cyan.android.sdk.ui.cmtpost.BorderLayout;
import com.sohu.cyan.android.sdk.ui.cmtpost.FaceRelativeLayout;
import com.sohu.cyan.android.sdk.ui.cmtpost.LoginMenu;
import com.sohu.cyan.android.sdk.ui.cmtpost.ResizeLayout;
import com.sohu.cyan.android.sdk.util.StringUtil;
import com.sohu.cyan.android.sdk.util.UnicodeUtil;
import com.sohu.cyan.android.sdk.util.WidgetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("WrongConstant")
public class CyanPostCommentActivity extends BaseActivity implements Handler.Callback{
	
	
	/**
	 * Ids for the views created in code, so RelativeLayout rules (BELOW, ABOVE, RIGHT_OF,
	 * ALIGN_RIGHT) and findViewById can refer to them; they must stay distinct.
	 */
	private static int PIC_BTN = 1234;
	private static int DEL_BTN = 1235;
	private static int FACE_BTN = 1236;
	private static int TOP_BAR = 1237;
	private static int BOTTOM_BAR = 1238;
	public static int EDIT_VIEW = 1239;
	
	private long topicId;
	private long replyId; // 0为主回复
	private long user_id;
	/**
	 * Star count from the rating bar; it stays 0 when no rating bar is shown, and is both
	 * submitted and returned in the result.
	 */
	private int score;
	private boolean getPic = false; //判断是否已经上传图片
	/**
	 * URL returned by the attachment upload; it is null when no picture is attached or after the
	 * picture is removed, and is passed to submitComment as it stands.
	 */
	private String attachUrl;
	private String replyNick; // 回复的用户
	private ResizeLayout layout;
	private InputMethodManager inputManager;
	private int keyboardHeight = 0; //记录键盘的高度
	private int editviewHeight = 0; //记录editview的初始高度
	private FaceRelativeLayout faceLayout;
	
	/**
	 * Static, so it always refers to the button of the most recently created instance.
	 */
	public static TextView checkBtn;
	/**是否为匿名评论*/
	public static boolean anonymous = false;
	/**
	 * Set by popLogin and dismissed in onActivityResult when the login activity returns.
	 */
	public static PopupWindow loginWindow;
	
	private ImageButton faceBtn;
	private RelativeLayout picBack;
	private RelativeLayout toptoolbar;
	private RelativeLayout bottomtoolbar;
	private LinearLayout bottomLayout;
	
	private EditText editview;
	
	@SuppressLint("WrongConstant")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras fall back to 0; a replyId above 0 switches the hint to a reply to
		// replyNick.
		topicId = getIntent().getLongExtra("topic_id", 0);
		replyId = getIntent().getLongExtra("reply_id", 0);
		replyNick = getIntent().getStringExtra("reply_nick");
		user_id = getIntent().getLongExtra("user_id", 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Root view; its resize callback reports the shrink caused by the soft keyboard under the
		// ADJUST_RESIZE mode set below.
		layout = new ResizeLayout(this);
		layout.setOnResizeListener(resizeListener);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		initTop();
		
		// When all three flags are off, bottomLayout, faceLayout and faceBtn are never created,
		// which is why face-related code checks useFace before touching them.
		if(CyanSdk.config.comment.showScore || CyanSdk.config.comment.uploadFiles || CyanSdk.config.comment.useFace){
			initBottom();
			layout.addView(bottomLayout);
		}
		initEditView();
		editview.post(new Runnable() {
			public void run() {
				// Height before any keyboard opens; reCountHeight uses it as the base it subtracts
				// from.
				editviewHeight = editview.getHeight();
			}
		});//否则初始高度为0
		layout.addView(toptoolbar);
		layout.addView(editview);
		
		// ADJUST_RESIZE shrinks the window when the keyboard opens, which is what fires
		// resizeListener.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 输入模式
		setContentView(layout);
	}
	
	private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// Only a shrink after the first layout counts: oldw/oldh of 0 mark the first measure,
			// and growth (keyboard closing) keeps the last value; e.g. 1800 to 1100 px gives
			// keyboardHeight 700.
			if(oldw!=0&&oldh!=0 && h<oldh){
				keyboardHeight = oldh - h;
				if(CyanSdk.config.comment.useFace)
					reCountHeight();
			}
		}
	};
	
	/**
	 * Does nothing until a keyboard shrink has been seen; then it resets the faces panel to 241dp
	 * and sets the text field to its initial height minus the keyboard, e.g. 1500 - 700 = 800 px.
	 */
	private void reCountHeight(){
		if (keyboardHeight != 0) {
			setfaceViewHeight();
			LayoutParams params = editview.getLayoutParams();
			params.height = editviewHeight - keyboardHeight;
			editview.setLayoutParams(params);
		}
	}
	private void setfaceViewHeight() {
		LayoutParams faceParams = faceLayout.getLayoutParams();
		faceParams.height = WidgetUtil.dip2px(this, 241);
		faceLayout.setLayoutParams(faceParams);
	}
	
	/**
	 * A back press first closes an open faces panel and restores the face icon; only when the
	 * panel is closed does back leave the screen.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public void onBackPressed() {
		if(CyanSdk.config.comment.useFace ){
			if(faceLayout.getVisibility() == View.VISIBLE){
				faceLayout.setVisibility(View.GONE);
				faceBtn.setImageBitmap(CyanSdk.ico32);
				faceBtn.setBackgroundResource(0);
				return;
			}
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	/**
	 * 初始化顶栏
	 */
	private void initTop() {
		toptoolbar = new BorderLayout(this, 3);
		toptoolbar.setId(TOP_BAR);
		toptoolbar.setPadding(WidgetUtil.dip2px(this, 15), WidgetUtil.dip2px(this, 5), WidgetUtil.dip2px(this, 15), WidgetUtil.dip2px(this, 5));
		toptoolbar.setBackgroundColor(CyanSdk.config.ui.toolbar_bg);
		
		ImageButton crossBtn = new ImageButton(this);
		checkBtn = new TextView(this);
		
		RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(WidgetUtil.dip2px(this, 38), WidgetUtil.dip2px(this, 38));
		crossParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		crossBtn.setLayoutParams(crossParams);
		crossBtn.setAdjustViewBounds(true);
		crossBtn.setPadding(WidgetUtil.dip2px(this, 7), WidgetUtil.dip2px(this, 7), WidgetUtil.dip2px(this, 7), WidgetUtil.dip2px(this, 7));
		crossBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(WidgetUtil.dip2px(this, 53), WidgetUtil.dip2px(this, 38));
		checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkBtn.setLayoutParams(checkParams);
		checkBtn.setPadding(WidgetUtil.dip2px(this, 7), WidgetUtil.dip2px(this, 7), WidgetUtil.dip2px(this, 7), WidgetUtil.dip2px(this, 7));
		
		crossBtn.setImageDrawable(getResources().getDrawable(R.mipmap.zuojian));
		crossBtn.setBackgroundResource(0);
		checkBtn.setText("完成");
		checkBtn.setTextSize(18);
		checkBtn.setTextColor(getResources().getColor(R.color.white));
		checkBtn.setBackgroundResource(0);
		
		crossBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(inputManager.isActive())
					inputManager.hideSoftInputFromWindow(editview.getWindowToken(), 0);
				finish();
			}
		});
		
		checkBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onClick(View v) {
				
				String input = editview.getText().toString();
				final Bundle bundle = new Bundle();
				// Whitespace-only input is rejected with a toast and no request is sent.
				if (input.trim().length()==0) {
					Toast.makeText(CyanPostCommentActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				} else {
					// txt is the final text, emoji-masked when that config is on; the same string
					// is submitted and returned in the result.
					if(CyanSdk.config.comment.emoji)
						input = UnicodeUtil.maskEmoji(input);
					final String txt = input;
					// Blocks a second submit while requests are in flight; every failure path
					// below re-enables it.
					checkBtn.setClickable(false);
					final CyanRequestListener listener = new CyanRequestListener() {
						
						@Override
						public void onRequestSucceeded(Object data) {
							// The SubmitResp id becomes comment_id; user info is then fetched so
							// the result can carry the poster's avatar and nickname.
							final SubmitResp SubmitData = (SubmitResp) data;
							try{
								CyanSdk.getInstance(CyanPostCommentActivity.this).getUserInfo(new CyanRequestListener() {
	
									@Override
									public void onRequestSucceeded(Object data) {
										UserInfoResp userInfoResp = (UserInfoResp) data;
										bundle.putString("img_url", userInfoResp.img_url);
										bundle.putString("nickname", userInfoResp.nickname);
										bundle.putLong("comment_id", SubmitData.id);
										bundle.putString("content", txt);
										bundle.putString("attachUrl", attachUrl);
										bundle.putInt("score", score);
										bundle.putBoolean("anonymous", anonymous);
										bundle.putLong("user_id", user_id);
										// For anonymous posts the SDK access token is cleared once
										// the post has gone through.
										if(anonymous){
											CyanSdk.getInstance(CyanPostCommentActivity.this).setAccessToken(null);
										}
										
										// Refreshes the comment list if the application holds a
										// CommentFragment; a null fragment is skipped.
										CommentFragment commentFragment = app.getCommentFragment();
										if(commentFragment!=null){
											commentFragment.onRefresh();
										}
										Toast.makeText(CyanPostCommentActivity.this, "评论发布成功，审核通过后会显示", Toast.LENGTH_SHORT).show();
										// The comment fields are added to the launching intent's
										// extras and returned with RESULT_OK.
										setResult(RESULT_OK, getIntent().putExtras(bundle));
										finish();
										checkBtn.setClickable(true);
									}
	
									@Override
									public void onRequestFailed(CyanException e) {
										// This pattern repeats for every failure: CE_NOT_LOGIN
										// starts the login flow; any other error shows the SDK's
										// message.
										if(e.error_code == CyanException.CE_NOT_LOGIN) popLogin();
										else Toast.makeText(CyanPostCommentActivity.this, e.error_msg, Toast.LENGTH_SHORT).show();
										checkBtn.setClickable(true);
									}
								});
							} catch (CyanException e){
								if(e.error_code == CyanException.CE_NOT_LOGIN) popLogin();
								else Toast.makeText(CyanPostCommentActivity.this, e.error_msg, Toast.LENGTH_SHORT).show();
								checkBtn.setClickable(true);
							}
						}
						@Override
						public void onRequestFailed(CyanException e) {
							if(e.error_code == CyanException.CE_NOT_LOGIN) popLogin();
							else Toast.makeText(CyanPostCommentActivity.this, e.error_msg, Toast.LENGTH_SHORT).show();
							checkBtn.setClickable(true);
						}
					};
					
					//调用接口
					try {
						// Arguments: topic, text, replyId (0 for a top-level comment), attachUrl
						// (null without a picture), the fixed 42, score and the literal
						// "metadata"; a synchronous CyanException is handled like the asynchronous
						// failure.
						CyanSdk.getInstance(CyanPostCommentActivity.this).submitComment(topicId, txt, replyId, attachUrl, 42, score, "metadata", listener);
					} catch (CyanException e) {
						if(e.error_code == CyanException.CE_NOT_LOGIN) popLogin();
						else Toast.makeText(CyanPostCommentActivity.this, e.error_msg, Toast.LENGTH_SHORT).show();
						checkBtn.setClickable(true);
					}
				}
			}
		});
		
		toptoolbar.addView(crossBtn);
		toptoolbar.addView(checkBtn);
		
		// 48dp bar pinned to the top; the text field is laid out BELOW it by id.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, WidgetUtil.dip2px(this, 48));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		toptoolbar.setLayoutParams(params);
		
	}
	
	private void popLogin() {
		// 查看是否只有第三方登陆
		Config config = CyanSdk.config;
		// The in-app LoginMenu popup is used when any of QQ, SINA or SOHU login is on, SSO login
		// is off, or an anonymous token is set; only otherwise does it launch the configured login
		// activity.
		if(config.login.QQ || config.login.SINA || config.login.SOHU ||!config.login.SSOLogin || !StringUtil.isBlank(config.comment.anonymous_token)){
			LoginMenu menuView = new LoginMenu(this);  
			loginWindow = new PopupWindow(menuView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
			// The window is shown before its background and focus are set; update() afterwards
			// applies those later settings to the visible popup.
			loginWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
			loginWindow.setBackgroundDrawable(new PaintDrawable());
			loginWindow.setFocusable(true);  
			loginWindow.setOutsideTouchable(false);
			
			menuView.setFocusable(true);
			menuView.setFocusableInTouchMode(true);
			
			loginWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			loginWindow.update();
		}else{
			Intent loginIntent = new Intent(this, CyanSdk.config.login.loginActivityClass);
			// Its return is caught in onActivityResult by OAUTH_RESULT_CODE.
			startActivityForResult(loginIntent, CyanSdk.OAUTH_RESULT_CODE);
		}
	}
	
	/** 评论输入框 */
	private void initEditView() {
		editview = new EditText(this);
		editview.setId(EDIT_VIEW);
		// BELOW TOP_BAR and ABOVE BOTTOM_BAR make the field fill the space between the two bars.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, TOP_BAR);
		lp.addRule(RelativeLayout.ABOVE, BOTTOM_BAR);
		editview.setLayoutParams(lp);
		editview.setGravity(Gravity.TOP);
		
		if(replyId > 0){
			editview.setHint("回复:@" + replyNick);
		}else{
			editview.setHint("我来说两句...");
		}
		editview.setBackgroundColor(CyanSdk.config.ui.edit_cmt_bg);

		editview.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("WrongConstant")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 设置输入框软键盘打开
				
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 输入模式
				// Forces the keyboard on every touch; if it was shown, the faces panel is hidden
				// so the two don't stack. Returning false lets the EditText still handle the
				// touch, such as placing the cursor.
				boolean tap = inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				if(CyanSdk.config.comment.useFace){
					if(tap){
						faceLayout.setVisibility(View.GONE);
					}
					faceBtn.setImageBitmap(CyanSdk.ico32);
					faceBtn.setBackgroundResource(0);
				}
				return false;
			}
		});
	}
	
	private void initBottom() {
		bottomLayout = new LinearLayout(this);
		bottomLayout.setId(BOTTOM_BAR);
		
		bottomtoolbar = new BorderLayout(this, 0);
		bottomtoolbar.setPadding(WidgetUtil.dip2px(this, 15), WidgetUtil.dip2px(this, 5), WidgetUtil.dip2px(this, 15), WidgetUtil.dip2px(this, 5));
		bottomtoolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		faceLayout = new FaceRelativeLayout(this);
		// Fixed 241dp panel, hidden until the face button opens it.
		LinearLayout.LayoutParams faceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, WidgetUtil.dip2px(this, 241));
		faceLayout.setLayoutParams(faceParams);
		faceLayout.setVisibility(View.GONE);
		
		faceBtn = new ImageButton(this);
		faceBtn.setId(FACE_BTN);
		faceBtn.setImageBitmap(CyanSdk.ico32);
		faceBtn.setBackgroundResource(0);
		RelativeLayout.LayoutParams faceBtnParams = new RelativeLayout.LayoutParams(WidgetUtil.dip2px(this, 47), WidgetUtil.dip2px(this, 38));
		faceBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// faceBtn is always created and given a listener, but it is added to the toolbar only when
		// useFace is on.
		if(CyanSdk.config.comment.useFace)
			bottomtoolbar.addView(faceBtn,faceBtnParams);
				
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between keyboard and faces panel: opening the panel switches to
				// ADJUST_PAN and hides the keyboard; closing it restores ADJUST_RESIZE and forces
				// the keyboard, with ico33/ico32 marking the state.
				if(faceLayout.getVisibility() == View.VISIBLE){
					faceLayout.setVisibility(View.GONE);
					faceBtn.setImageBitmap(CyanSdk.ico32);
					faceBtn.setBackgroundResource(0);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 输入模式
					inputManager.showSoftInput(editview, InputMethodManager.SHOW_FORCED);// 强制显示
				} else {
					faceBtn.setImageBitmap(CyanSdk.ico33);
					faceBtn.setBackgroundResource(0);
					faceLayout.setVisibility(View.VISIBLE);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					if(inputManager.isActive()){
						inputManager.hideSoftInputFromWindow(editview.getWindowToken(), 0); // 强制隐藏键盘
					}
				}
			}
		});
		
		if (CyanSdk.config.comment.uploadFiles) {
			
			picBack = new RelativeLayout(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The picture button sits RIGHT_OF the face button with a 10dp gap.
			params.addRule(RelativeLayout.RIGHT_OF, FACE_BTN);
			params.setMargins(WidgetUtil.dip2px(this, 10), 0, 0, 0);
			bottomtoolbar.addView(picBack,params);
			
			ImageButton picButton = new ImageButton(this);
			RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(WidgetUtil.dip2px(this, 47), WidgetUtil.dip2px(this, 38));
			picButton.setLayoutParams(picParams);
			picButton.setId(PIC_BTN);
			picButton.setAdjustViewBounds(true);
			picButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			picButton.setPadding(WidgetUtil.dip2px(this, 7), WidgetUtil.dip2px(this, 7), WidgetUtil.dip2px(this, 7), WidgetUtil.dip2px(this, 7));
			picBack.addView(picButton);
			
			ImageView delIcon = new ImageView(this);
			delIcon.setId(DEL_BTN);
			// A 15dp badge on the picture button's top-right corner; INVISIBLE keeps its layout
			// space until an upload succeeds.
			delIcon.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(WidgetUtil.dip2px(this, 15), WidgetUtil.dip2px(this, 15));
	 		delParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	 		delParams.addRule(RelativeLayout.ALIGN_RIGHT, PIC_BTN); // 设置删除按钮相对于图标的位置
	 		delParams.setMargins(0, WidgetUtil.dip2px(this, 4), WidgetUtil.dip2px(this, 4), 0);
			delIcon.setLayoutParams(delParams);
			delIcon.setImageDrawable(CyanSdk.ico27);
			picBack.addView(delIcon);
			

			picButton.setImageBitmap(CyanSdk.ico11);
			picButton.setBackgroundResource(0);
			picButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a picture attached, a tap removes it: it hides the badge, restores the
					// icon, and clears attachUrl and getPic. Otherwise it opens a picker whose
					// request code 1 is handled in onActivityResult.
					if (getPic) {
						ImageView picBtn = (ImageView) bottomtoolbar.findViewById(CyanPostCommentActivity.PIC_BTN);
						ImageView delBtn = (ImageView) bottomtoolbar.findViewById(CyanPostCommentActivity.DEL_BTN);
						if(delBtn.getVisibility() == View.VISIBLE)
							delBtn.setVisibility(View.INVISIBLE);
						picBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						picBtn.setImageBitmap(CyanSdk.ico11);
						attachUrl = null;
						getPic = false;
					} else {
						Intent intent;
				        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				        	intent = new Intent(Intent.ACTION_GET_CONTENT);
				        	intent.setType("image/*");
				        } else {
				        	intent= new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				        }
				        startActivityForResult(intent, 1);
					}
				}
			});
		}

		if (CyanSdk.config.comment.showScore) {
			RatingBar ratingBar = new RatingBar(this);
			
			// One bitmap per layer (background, secondaryProgress, progress); ico23 serves the
			// first two and ico24 the progress layer.
			Bitmap[] RatingImage = new Bitmap[3];
			RatingImage[0] = CyanSdk.ico23;
			RatingImage[1] = CyanSdk.ico23;
			RatingImage[2] = CyanSdk.ico24;
			// Five bitmap widths wide so the five stars set below fit at one bitmap per star.
			RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(5 * RatingImage[0].getWidth(), RatingImage[0].getHeight());
			ratingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ratingParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ratingBar.setLayoutParams(ratingParams);

			int[] id = { android.R.id.background,
					android.R.id.secondaryProgress, android.R.id.progress };

			float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
			Drawable[] Drawables = new Drawable[3];

			// Each layer is a rounded rect filled with its bitmap, repeated horizontally and
			// clamped vertically. Layers 1 and 2 are clipped from the left, so a rating of 3 of 5
			// shows the left 60% of the progress layer; layer 0 stays unclipped as the full
			// background.
			for (int i = 0; i < 3; i++) {
				ShapeDrawable rectShapeDrawable = new ShapeDrawable(
						new RoundRectShape(roundedCorners, null, null));
				BitmapShader bitmapShader = new BitmapShader(RatingImage[i],
						Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
				rectShapeDrawable.getPaint().setShader(bitmapShader);
				ClipDrawable imgClip = new ClipDrawable(rectShapeDrawable,
						Gravity.LEFT, ClipDrawable.HORIZONTAL);
				if (i == 0) {
					Drawables[i] = rectShapeDrawable;
				} else {
					Drawables[i] = imgClip;
				}
			}

			LayerDrawable layerDrawable = new LayerDrawable(Drawables);
			for (int j = 0; j < 3; j++) {
				// Ties each layer index to the android ids RatingBar looks up when drawing.
				layerDrawable.setId(j, id[j]);
			}
			ratingBar.setProgressDrawable(layerDrawable);
			ratingBar.setNumStars(5);
			// Step 1 gives whole ratings 0 to 5, so the int cast below loses nothing.
			ratingBar.setStepSize(1);

			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					score = (int) rating;
				}
			});
			
			bottomtoolbar.addView(ratingBar);
		}
		
		// Vertical stack pinned to the bottom: the toolbar on top and the faces panel under it.
		bottomLayout.addView(bottomtoolbar);
		if(CyanSdk.config.comment.useFace)
			bottomLayout.addView(faceLayout);
		
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(params);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Picker result: the picked image is resolved to a file path and uploaded. On success its
		// URL is stored, the image is shown as the thumbnail and the delete badge appears; on
		// failure a toast is shown and attachUrl is unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			
			final ImageView picBtn = (ImageView) bottomtoolbar.findViewById(CyanPostCommentActivity.PIC_BTN);
			String path = getAbsoluteImagePath(data.getData());
			
			try {
				CyanSdk.getInstance(CyanPostCommentActivity.this).attachUpload(new File(path), new CyanRequestListener() {
					
					@Override
					public void onRequestSucceeded(Object data) {
						AttachementResp attachementResp = (AttachementResp) data;
						attachUrl = attachementResp.url;
						
						try {
							FileInputStream in = new FileInputStream(path);
							picBtn.setScaleType(ImageView.ScaleType.FIT_XY);
							picBtn.setImageBitmap(BitmapFactory.decodeStream(in));
							in.close();
							// getPic is set only when the local file reads without an IOException.
							getPic = true;
						} catch (IOException e) {
							e.printStackTrace();
						}
						ImageView delBtn = (ImageView) bottomtoolbar.findViewById(CyanPostCommentActivity.DEL_BTN);
						delBtn.setVisibility(View.VISIBLE);
						
						
					}
					
					@Override
					public void onRequestFailed(CyanException e) {
						Toast.makeText(CyanPostCommentActivity.this, e.error_msg, Toast.LENGTH_SHORT).show();
					}
				});
			} catch (CyanException e) {
				Toast.makeText(CyanPostCommentActivity.this, e.error_msg, Toast.LENGTH_SHORT).show();
			}
		}
		
		// Returning from the login activity closes any open login popup, whatever the result code.
		if (requestCode == CyanSdk.OAUTH_RESULT_CODE) {
			if(loginWindow!=null){
				loginWindow.dismiss();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Returns a readable file path for the picked Uri, or null if neither the DATA column nor the
	 * cache copy yields one.
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String imagePath = null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		// Reads the DATA column of the first row. Without a cursor, a row or that column (as from
		// most pickers), the picture is copied into the cache folder and that copy's path is used.
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0) imagePath = cursor.getString(column_index);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (imagePath == null) {
			// Named by the current time in milliseconds, so picks in different milliseconds get
			// separate files.
			File copy = new File(getCacheDir(), "attach_" + System.currentTimeMillis());
			try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read reports no more bytes; the path is set only
				// after the copy completes.
				for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				imagePath = copy.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imagePath;
	}
	
}
