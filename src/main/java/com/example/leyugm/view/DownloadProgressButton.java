/*
 * Turns a TextView into a download control: a rounded outline with a left-to-right fill
 * proportional to progress, plus a small state machine for what a click means. A click moves the
 * state first and then calls the matching listener method. setProgress, pause and finish let the
 * download code push state back in from outside. showText chooses between a percentage and the
 * stored label whenever state or text changes. setProgressPauseText reads the stored download
 * record through FinalDb to pick the paused label.
 */
package com.example.leyugm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.SystemHelper;

import net.tsz.afinal.FinalDb;

/**
 * 下载进度按钮：圆角边框，按进度从左向右填充主题色。
 * 状态：未下载 -> 下载中 -> (暂停 <-> 下载中) -> 完成；点击时按当前状态回调OnDownLoadClickListener。
 * 下载中且进度大于0时显示百分比，其余时候显示setCurrentText设置的文字。
 */
public class DownloadProgressButton extends TextView {
    public static final int STATE_NORMAL = 0;//未下载
    public static final int STATE_DOWNLOADING = 1;//下载中
    public static final int STATE_PAUSE = 2;//暂停
    public static final int STATE_FINISH = 3;//下载完成

    /**
     * Progress is kept in percent. setProgress clamps into 0..maxProgress, and onDraw divides by
     * it to get the fill width.
     */
    private final int maxProgress = 100;
    private int state = STATE_NORMAL;
    private int progress = 0;
    //下载中点击是否暂停
    private boolean enablePause = false;
    private CharSequence currentText;
    private OnDownLoadClickListener onDownLoadClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Theme colour read once at construction, used for both the outline and the fill.
     */
    private final int color;
    /**
     * One dp in pixels, so the outline is 1dp wide on every screen density.
     */
    private final float strokeWidth;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = SystemHelper.getColor(context, R.color.zhutise_two);
        strokeWidth = context.getResources().getDisplayMetrics().density;
        // Keeps any text given in the layout as the label for states that do not show a
        // percentage.
        currentText = getText();
        setGravity(Gravity.CENTER);
    }

    public interface OnDownLoadClickListener {
        void clickDownload();

        void clickPause();

        void clickResume();

        void clickFinish();
    }

    /**
     * 设置点击回调，并恢复按钮自身的点击处理（替换掉之前setOnClickListener设置的监听）
     */
    public void setOnDownLoadClickListener(OnDownLoadClickListener listener) {
        this.onDownLoadClickListener = listener;
        // This replaces any click listener set earlier. A later setOnClickListener call would in
        // turn remove this state handling.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDownLoadClickListener == null) {
                    return;
                }
                switch (state) {
                    case STATE_NORMAL:
                        // State changes before the callback, so the listener already sees the new
                        // state through getState.
                        state = STATE_DOWNLOADING;
                        onDownLoadClickListener.clickDownload();
                        break;
                    case STATE_DOWNLOADING:
                        // Without enablePause, a click while downloading is ignored and the state
                        // stays DOWNLOADING.
                        if (enablePause) {
                            state = STATE_PAUSE;
                            onDownLoadClickListener.clickPause();
                        }
                        break;
                    case STATE_PAUSE:
                        state = STATE_DOWNLOADING;
                        onDownLoadClickListener.clickResume();
                        break;
                    // A click when finished keeps the state, so it can repeat, for example to
                    // install again.
                    case STATE_FINISH:
                        onDownLoadClickListener.clickFinish();
                        break;
                }
            }
        });
    }

    public void setEnablePause(boolean enablePause) {
        this.enablePause = enablePause;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 设置进度(0-100)：未满为下载中，满了为完成
     */
    public void setProgress(int progress) {
        // Clamp first: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        // Any value under 100, even 0, marks the button as downloading. Exactly 100 marks it
        // finished, but unlike finish() this leaves the label and text colour unchanged.
        state = this.progress < maxProgress ? STATE_DOWNLOADING : STATE_FINISH;
        showText();
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        currentText = text;
        showText();
    }

    //暂停：保留进度，再点击时继续
    public void pause() {
        // Progress is left as it is, so the fill still shows how far the download got while
        // showText switches back to the label.
        state = STATE_PAUSE;
        showText();
    }

    //完成：填满进度，点击时安装
    public void finish() {
        progress = maxProgress;
        state = STATE_FINISH;
        // setCurrentText also calls showText. With state already FINISH, that shows 安装 rather than
        // 100%.
        setCurrentText("安装");
        setTextColor(Color.WHITE);
        invalidate();
    }

    /**
     * 暂停时的文字：按本地下载记录，出错的显示"重试"，其余显示"继续"
     */
    public void setProgressPauseText(FinalDb finalDb, String uuid) {
        DownLoad downLoad = DownLoadUtil.findDownByUuid(finalDb, uuid);
        // Only a record whose state is STATE4 gets the retry label. A missing record or any other
        // state gets 继续.
        if (downLoad != null && downLoad.getState() == DownLoadUtil.STATE4) {
            setCurrentText("重  试");
        } else {
            setCurrentText("继续");
        }
    }

    private void showText() {
        // 0% is never shown: at progress 0 the label stays, even while downloading, until the
        // first real progress arrives.
        setText(state == STATE_DOWNLOADING && progress > 0 ? progress + "%" : currentText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the corner radius gives fully round ends.
        float radius = getHeight() / 2f;
        // Inset by half the stroke, because the stroke is centred on the rect edge and would
        // otherwise be cut off at the view bounds.
        rect.set(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        paint.setColor(color);
        //边框
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rect, radius, radius, paint);
        //进度
        if (progress > 0) {
            canvas.save();
            // Clipping to the progress width before filling the same rounded rect keeps the left
            // end rounded. At 40% on a 200px-wide view, the fill covers x from 0 to 80.
            canvas.clipRect(0, 0, getWidth() * progress / (float) maxProgress, getHeight());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        // Text is drawn last so it sits on top of the outline and fill.
        super.onDraw(canvas);
    }
}
