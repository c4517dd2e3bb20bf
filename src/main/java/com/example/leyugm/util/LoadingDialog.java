/*
 * Builds its content in code rather than from a layout: a centred vertical LinearLayout with a
 * rounded, translucent black background, holding a spinner above a white caption. Padding and
 * corner radius are given in dp and scaled by screen density.
 */
package com.example.leyugm.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框（转圈加文字）
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		this(context, "加载中...");
	}

	public LoadingDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Density converts dp to pixels: at density 3, the 16dp padding is 48px and the 8dp corner
		// radius is 24px.
		float dp = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * dp);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// Black with alpha 0xCC, roughly 80% opaque.
		bg.setColor(Color.parseColor("#CC000000"));
		bg.setCornerRadius(8 * dp);
		layout.setBackground(bg);

		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		// Half the padding sits between the spinner and the text.
		textView.setPadding(0, pad / 2, 0, 0);
		layout.addView(textView);

		setContentView(layout);
		// Taps outside do not dismiss it. The back key still can, because cancelable is left at
		// the Dialog default.
		setCanceledOnTouchOutside(false);
		if (getWindow() != null) {
			// A GradientDrawable with no colour paints nothing, so the window's default frame is
			// replaced and only the rounded layout shows.
			getWindow().setBackgroundDrawable(new GradientDrawable());
		}
	}
}
