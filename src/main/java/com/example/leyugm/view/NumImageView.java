/*
 * ImageView that draws a red count badge in its top-right corner whenever num is above zero. The
 * constructors seed num with the total number of DownLoad rows in the FinalDb database. setNum
 * replaces the value and calls invalidate so onDraw repaints. The static getNumber counts only
 * rows whose state is not '5', so it can return a different count from the constructors.
 */
package com.example.leyugm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.model.DownLoad;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 自定义ImageView显示数字。
 */
public class NumImageView extends ImageView {

    //默认的数字
    private int num = 0;
    private float radius;
    private int paddingRight;
    private int paddingTop;
    private float textSize;

    //设置数字
    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    //获取数字值
    public int getNum() {
        return this.num;
    }

    public NumImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNumber();
    }

    public NumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNumber();
    }

    public NumImageView(Context context) {
        super(context);
        initNumber();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(num>0){
            // getWidth()/5 is integer division. A 100-pixel-wide view gives radius 20, so a
            // one-digit count uses text size 30 and a larger count uses 20.
            radius = getWidth()/5;
            if(num<10){
                textSize = radius+10;
            }else{
                textSize = radius;
            }

            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xffff4444);
            //设置为实心圆
            paint.setStyle(Paint.Style.FILL);
            //绘制红色高亮出来显示数值
            canvas.drawCircle(getWidth()-radius-paddingRight/2,radius+paddingTop/2,radius,paint);
            // The shown value is capped at 99. A one-digit count moves left by a quarter of the
            // text size instead of half, which keeps the narrower glyph centered on the circle.
            paint.setColor(Color.WHITE);
            //文字字号大小
            paint.setTextSize(textSize);
            //判断是否是一位数，一位数时做特殊处理；数值最多显示99
            canvas.drawText((num<99?num:99)+"",(num<10? getWidth()-radius-textSize/4f-paddingRight/2:getWidth()-radius-textSize/2f-paddingRight/2),radius+textSize/3+paddingTop/2, paint);
        }

    }
    //构造时用下载记录总数初始化数字
    public void initNumber(){
        FinalDb db = FinalDb.create(getContext());
        List<DownLoad> all = db.findAll(DownLoad.class);
        // If the table is empty, num stays at its default 0 and no badge is drawn.
        if(!all.isEmpty()){
            num = all.size();
        }
    }

    //获取状态不为5的下载记录数
    public static int getNumber(){
        int num = 0;
        FinalDb db = FinalDb.create(MyApp.getContext());
        List<DownLoad> all = db.findAllByWhere(DownLoad.class, "state!='5'");
        if(!all.isEmpty()){
            num = all.size();
        }
        return num;
    }
}
