/*
 * Draws a highlight drawable beneath the selected cell while the grid holds focus.
 * setDrawableToGrid stores the drawable and invalidates the grid. Each dispatchDraw then sizes the
 * drawable to the selected child's bounds and paints it before the children are drawn.
 */
package com.lorlaro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that draws a highlight drawable behind the selected cell while the grid has focus
 * (remote control / D-pad use).
 */
public class PlaybackFocusedGridView extends GridView {
	private Drawable mGridDrawable;

	public PlaybackFocusedGridView(Context context) {
		super(context);
	}

	public PlaybackFocusedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaybackFocusedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableToGrid(Drawable drawable) {
		mGridDrawable = drawable;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		View selected = getSelectedView();
		if (mGridDrawable != null && selected != null && hasFocus()) {
			mGridDrawable.setBounds(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
			mGridDrawable.draw(canvas);
		}
		// The highlight is painted first so that it stays beneath the cell's own content. Calling
		// super first would paint the drawable over the children.
		super.dispatchDraw(canvas);
	}
}
