package com.ic.myMoneyTracker.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView with a bar behind its text. The background (set in the layout or with
 * setBackgroundResource) is the bar: only value/MaxValue of the width is filled with it, from the
 * left. The value is clamped to 0..MaxValue, and a MaxValue of 0 or less draws an empty bar.
 */
public class AdvancedTextView extends TextView {

	/**
	 * Callers may set this field directly, so the fill is worked out again on every draw.
	 */
	public int MaxValue;

	private int value;

	public AdvancedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxValue(int maxValue) {
		MaxValue = maxValue;
		invalidate();
	}

	public void setValue(int value) {
		this.value = value;
		invalidate();
	}

	public int getValue() {
		return value;
	}

	/**
	 * Every background is wrapped in a ClipDrawable, whose level then decides how much of it
	 * shows. setBackground and setBackgroundResource, and the XML background, all come here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		if (background != null && !(background instanceof ClipDrawable))
			background = new ClipDrawable(background, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		super.setBackgroundDrawable(background);
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable background = getBackground();
		if (background != null)
			background.setLevel(GetFillLevel());
		super.draw(canvas);
	}

	// Drawable levels run from 0 (nothing shown) to 10000 (all shown)
	private int GetFillLevel() {
		if (MaxValue <= 0)
			return 0;
		int clamped = Math.max(0, Math.min(value, MaxValue));
		return (int) ((long) clamped * 10000 / MaxValue);
	}
}
