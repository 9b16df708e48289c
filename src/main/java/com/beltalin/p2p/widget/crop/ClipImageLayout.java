/*
 * Stacks a ClipZoomImageView and a ClipImageBorderView, both filling this layout, so the border
 * view's dark frame lies over the image. setImageBitmap adds both views and gives them the same
 * horizontal padding, so their square regions match. getClippedBitmap then asks the zoom view for
 * the image inside that square.
 */
package com.beltalin.p2p.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.beltalin.p2p.P2PApplication;

/**
 * 可以裁切图片的ImageLayout，添加到布局文件中即可
 */
public class ClipImageLayout extends RelativeLayout
{

    private ClipZoomImageView zoomImageView;
    private ClipImageBorderView borderView;

    /**
     * ZoomImageView和边框的距离
     */
    private int horizontalPadding = 20 ;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        zoomImageView = new ClipZoomImageView(context);
        borderView = new ClipImageBorderView(context);
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        LayoutParams lp = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        if (zoomImageView == null)
            zoomImageView = new ClipZoomImageView(this.getContext());
        zoomImageView.setImageBitmap(bitmap);
        // The zoom view is added before the border view, so the border view is drawn on top. Views
        // that already have a parent are rejected by addView with an exception, so this method
        // should run once per layout.
        this.addView(zoomImageView, lp);
        this.addView(borderView, lp);
        // Overrides any value stored by setHorizontalPadding with a quarter of the screen width.
        horizontalPadding = P2PApplication.getInstance().getScreenWidth() / 4;
        zoomImageView.setHorizontalPadding(horizontalPadding);
        borderView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * 对外公布设置边距的方法
     */
    public void setHorizontalPadding(int horizontalPadding)
    {
        // Only stores the value; the child views are not updated, and setImageBitmap replaces it.
        this.horizontalPadding = horizontalPadding;
    }

    /**
     * 裁切图片
     */
    public Bitmap getClippedBitmap()
    {
        return zoomImageView.clip();
    }

}
