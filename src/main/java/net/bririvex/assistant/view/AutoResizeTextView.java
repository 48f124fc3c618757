package net.bririvex.assistant.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line text view that shrinks its text until it fits its width.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_PX = 6f;

	private final float fMaxTextSize;

	public AutoResizeTextView(Context context) {
		super(context);
		fMaxTextSize = getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int available = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0) {
			return;
		}
		Paint paint = new Paint(getPaint());
		float size = fMaxTextSize;
		String text = getText().toString();
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE_PX && paint.measureText(text) > available) {
			size -= 1f;
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
