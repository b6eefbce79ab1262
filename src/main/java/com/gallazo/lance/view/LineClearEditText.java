/*
 * Edit text that shows a clear icon at its right edge while it holds text, and empties itself when
 * a touch ends on that icon. onTextChanged keeps the icon in step with the text. onTouchEvent
 * tests the touch position against the right padding area.
 */
package com.gallazo.lance.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击图标清空内容
 */
public class LineClearEditText extends EditText {
    private Drawable mClearDrawable;

    public LineClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bounds must be set, because setCompoundDrawables draws with the bounds already on the
        // drawable.
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setClearIconVisible(text.length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, and getTotalPaddingRight includes its width, so x at or
        // beyond width minus that value means the touch ended on the icon.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event still reaches the superclass, so focus and cursor handling continue after
        // clearing.
        return super.onTouchEvent(event);
    }

    /**
     * 显示或隐藏清除图标（构造中 mClearDrawable 尚未创建时为隐藏）
     */
    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
