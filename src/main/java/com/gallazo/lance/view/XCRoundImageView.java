/*
 * Image view that clips its drawing to the largest circle centered in its bounds before the normal
 * image draw.
 */
package com.gallazo.lance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片按控件内切圆裁剪显示
 */
public class XCRoundImageView extends ImageView {
    private final Path mPath = new Path();

    public XCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so size changes take effect; for example, a 100 by 60
        // view clips to a circle of radius 30 centered at (50, 30).
        mPath.reset();
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mPath);
        // Clipping has to come before super.onDraw, since the clip only affects drawing done after
        // it.
        super.onDraw(canvas);
    }
}
