/*
 * Draws a horizontal line through the vertical centre of the view, with the line thickness printed
 * at its right end. The thickness is kept as text with two decimals, and the measured width of
 * that text decides where the line stops, so a wider number gives a shorter line.
 */
package net.bririvex.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.bririvex.assistant.R;

public class LineStyleAttributesView extends View {
	private RectF fDrawRect;
	private Paint fLinePaint;
	private Paint fTextPaint;
	/**
	 * Pixels left empty at the line's left end and between its right end and the text.
	 */
	private int kGapAroundLineStyle = 5;
	private int fLineStyle;
	private String fLineThickness;
	private Rect fTextBoundsRect;

	public LineStyleAttributesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LineStyleAttributesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		fDrawRect = new RectF();
		fLinePaint = new Paint();
		fTextPaint = new Paint();
		fTextBoundsRect = new Rect();
		fLineStyle = 1;
		fLineThickness = "1.00";

		// The text size comes from the styled textSize attribute as a float, and is 10 when the
		// attribute is absent; the array is recycled even if reading fails.
		final TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineStyleAttributesView, 0, 0);
		try {
			float textSize = styledAttrs.getFloat(R.styleable.LineStyleAttributesView_textSize, 10f);

			fLinePaint.setColor(Color.BLACK);
			fLinePaint.setStyle(Paint.Style.STROKE);
			fLinePaint.setStrokeWidth(5.0f);

			fTextPaint.setColor(Color.BLACK);
			fTextPaint.setStrokeWidth(2.0f);
			fTextPaint.setTextSize(textSize);
		} finally {
			styledAttrs.recycle();
		}
		
	}

	public void setLineStyle(int lineStyle) {
		fLineStyle = lineStyle;
	}

	public void setLineThickness(double lineThickness) {
		// For example, 1.5 is stored as "1.50"; only this string is drawn, so the exact value is
		// not kept.
		fLineThickness = String.format("%1$.2f", lineThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		fDrawRect.set(0, 0, width, height);
		canvas.clipRect(fDrawRect);

		fTextPaint.getTextBounds(fLineThickness, 0, fLineThickness.length(), fTextBoundsRect);

		// With a width of 200 and text 30 px wide, x = 168: the line runs from 5 to 163 and the
		// text starts at 168, leaving 2 px at the right edge.
		float x = width - (fTextBoundsRect.width() + 2);

		drawLineStyle(canvas, x);

		// Both halves use integer division; text bounds 11 px high in a 40 px view give a baseline
		// of 20 + 5 = 25.
		float y = height / 2 + (fTextBoundsRect.height() / 2);
		canvas.drawText(fLineThickness, x, y, fTextPaint);
	}

	/**
	 * stopX is where the text starts, and the line ends kGapAroundLineStyle pixels before it.
	 */
	protected void drawLineStyle(Canvas canvas, float stopX) {
		float y = getHeight() / 2.0f;

		if (fLineStyle == 1) {
			canvas.drawLine(kGapAroundLineStyle, y, (stopX - kGapAroundLineStyle), y, fLinePaint);	
		} else {
			canvas.drawLine(kGapAroundLineStyle, y, (stopX - kGapAroundLineStyle), y, fLinePaint);
		}
	}

}
