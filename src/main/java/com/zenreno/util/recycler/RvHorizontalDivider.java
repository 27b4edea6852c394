/*
 * Draws a horizontal line above every RecyclerView item except the first, and reserves space for
 * it through item offsets. Height and margins pass through PixelUtil.dp2px when set, while the
 * color is applied at draw time.
 */
package com.zenreno.util.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.util.PixelUtil;

public class RvHorizontalDivider extends RecyclerView.ItemDecoration {
    private Context mContext;
    private Paint mPaint;

    private float mDividerHeight;
    private float mMarginLeft;
    private float mMarginRight;

    private int mDividerColor;

    public RvHorizontalDivider(Context context) {
        // Defaults are a height of 0.5, the color 0x88dddddd and no side margins.
        this(context, 0.5f, 0x88dddddd, 0, 0);
    }

    public RvHorizontalDivider(Context context, int dividerColor, float marginLeft, float marginRight) {
        this(context, 0.5f, dividerColor, marginLeft, marginRight);
    }

    public RvHorizontalDivider(Context context, float dividerHeight, int dividerColor) {
        this(context, dividerHeight, dividerColor, 0, 0);
    }

    public RvHorizontalDivider(Context context, float dividerHeight, int dividerColor,
                               float marginLeft, float marginRight) {
        // mContext must be set before the setters below, because each of them converts its value
        // with it.
        mContext = context;
        mDividerColor = dividerColor;
        setDividerHeight(dividerHeight);
        setMarginLeft(marginLeft);
        setMarginRight(marginRight);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public RvHorizontalDivider setDividerHeight(float dividerHeight) {
        mDividerHeight = PixelUtil.dp2px(mContext, dividerHeight);
        return this;
    }

    public RvHorizontalDivider setMarginLeft(float marginLeft) {
        mMarginLeft = PixelUtil.dp2px(mContext, marginLeft);
        return this;
    }

    public RvHorizontalDivider setMarginRight(float marginRight) {
        mMarginRight = PixelUtil.dp2px(mContext, marginRight);
        return this;
    }

    public RvHorizontalDivider setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // 第0项上面没有分隔线，其他项上面都需要空出分隔线的位置
        if (parent.getChildAdapterPosition(view) != 0) {
            // The height is cast to int here, dropping any fraction of a pixel, while onDraw
            // paints with the float value.
            outRect.top = (int) mDividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        // getChildCount covers only the views currently attached, so lines are drawn only for
        // those items.
        for (int idx = 0; idx < childCount; idx ++) {
            View childView = parent.getChildAt(idx);
            int position = parent.getChildAdapterPosition(childView);
            // 我们不需要给第0项绘制上面的分隔线
            if (position != 0) {
                // The line spans the list width inside its padding, shortened by the margins. It
                // ends at the child's top edge, filling the gap made by getItemOffsets.
                float left = parent.getPaddingLeft() + mMarginLeft;
                float top = childView.getTop() - mDividerHeight;
                float right = parent.getWidth() - parent.getPaddingRight() - mMarginRight;
                float bottom = childView.getTop();

                // The color is set on every draw, so a later setDividerColor takes effect at the
                // next redraw.
                mPaint.setColor(mDividerColor);
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
