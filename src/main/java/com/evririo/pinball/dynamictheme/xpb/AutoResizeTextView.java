package com.evririo.pinball.dynamictheme.xpb;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

	public AutoResizeTextView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Shrinks the paint's text size in 5px steps from 100 until the text's single-line width fits,
	 * or down to 5px. It then applies one step smaller, but not below 5px. Returns (0,0) for empty
	 * text or a non-positive width or height.
	 */
	private Point resizeText(int width, int height) {
		String text = getText().toString();
		// Do not resize if the view does not have dimensions or there is no
		// text
		if (text == null || text.length() == 0 || height <= 0 || width <= 0) {
			return new Point(0, 0);
		}

		// Get the text view's paint object
		TextPaint textPaint = getPaint();
		Rect rect = new Rect();

		// Start from the maximum size and shrink until the text fits the width
		float max_size = 100;
		textPaint.setTextSize(max_size);

		while (max_size > 5 && textPaint.measureText(text) > width) {
			max_size -= 5;
			textPaint.setTextSize(max_size);
		}
		// Goes one step below the first size that fits. If 100 is too wide and 95 fits, the view
		// gets 90px.
		max_size = Math.max(max_size - 5, 5);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, max_size);

		return new Point(rect.width(), rect.height());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		Point size = resizeText(width, height);

		int newWidthMeasureSpec;
		// A zero component keeps the parent's spec as given, instead of forcing an exact size of
		// 0.
		if (size.x != 0) {
			newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(size.x,
					MeasureSpec.EXACTLY);
		} else {
			newWidthMeasureSpec = widthMeasureSpec;
		}

		int newHeightMeasureSpec;
		if (size.y != 0) {
			newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size.y,
					MeasureSpec.EXACTLY);
		} else {
			newHeightMeasureSpec = heightMeasureSpec;
		}

		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	}
}
