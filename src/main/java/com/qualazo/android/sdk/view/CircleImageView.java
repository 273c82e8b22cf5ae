/*
 * Draws the image as a circle centred in the view, sized to the view's shorter side. onMeasure
 * records the view size and radius, and onDraw, for bitmap drawables, builds a shader scaled from
 * those sizes and paints the circle with it. Any other drawable, or none, falls back to normal
 * ImageView drawing. The paint and matrix are created once and reused on each draw.
 */
package com.qualazo.android.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 自定义实现圆形的ImageView
 */
public class CircleImageView extends AppCompatImageView {

    //着色器绘制图形时应用的矩阵
    private Matrix mBitmapShaderMatrix;
    //渲染器
    private Paint mPaint;
    //圆形图片半径
    private float mRadius;
    //控件的宽、高
    private float mViewWidth, mViewHeight;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true); //抗锯齿
        mBitmapShaderMatrix = new Matrix();
    }

    /**
     * 创建渲染图像
     *
     * @param bitmapDrawable BitmapDrawable 图像
     * @return 返回渲染图像
     */
    private BitmapShader createShader(BitmapDrawable bitmapDrawable) {
        Bitmap bitmap = bitmapDrawable.getBitmap();
        //CLAMP： 如果渲染器超出原始边界范围，则会复制范围内边缘染色
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //计算需要缩放的值
        float scale = Math.max(mViewWidth / (float) bitmap.getWidth(), mViewHeight / (float) bitmap.getHeight());
        mBitmapShaderMatrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(mBitmapShaderMatrix);
        return bitmapShader;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        //如果图像为空，就直接调用父类的呈现方式
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            //创建渲染图像，即给画笔设置渲染着色器
            mPaint.setShader(createShader(bitmapDrawable));
            //在画布的中心点画圆形图像
            canvas.drawCircle(mViewWidth / 2, mViewHeight / 2, mRadius, mPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        // Half the shorter side, so a 200x100 view gets a radius of 50 and the circle touches the
        // top and bottom edges.
        mRadius = Math.min(mViewWidth, mViewHeight) / 2;
    }
}
