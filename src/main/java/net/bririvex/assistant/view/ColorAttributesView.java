package net.bririvex.assistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.bririvex.assistant.definitions.styles.BaseStyle;
import net.bririvex.assistant.renderers.RendererFactory;

/**
 * Shows a fill, pen or design layer style through the renderer that RendererFactory picks for it.
 * A null style shows nothing.
 */
public class ColorAttributesView extends FrameLayout {

	private BaseStyle fStyle;

	public ColorAttributesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * Prepares the renderer at once, so a text child is laid out before the next draw.
	 */
	public void setStyle(BaseStyle style) {
		fStyle = style;
		if (style == null) {
			removeAllViews();
		} else {
			RendererFactory.getRenderer(style, this);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (fStyle != null) {
			// The renderers are shared, so prepare and draw run together here.
			RendererFactory.getRenderer(fStyle, this).draw(canvas, fStyle, this);
		}
	}
}
