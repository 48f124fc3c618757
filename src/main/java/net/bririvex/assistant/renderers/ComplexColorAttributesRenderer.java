/*
 * Paints a style swatch as nested filled rectangles: an opaque black frame, then the primary
 * color, then, for two-color styles, the fore color inset further. prepare resets the shared
 * rectangle and reloads the border and padding sizes from resources, and drawComplex then shrinks
 * that rectangle step by step with inset.
 */
package net.bririvex.assistant.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.styles.BaseStyle;

public class ComplexColorAttributesRenderer extends ColorAttributesRenderer {

    private final Paint fDrawPaint;
    private RectF fDrawRect;
    private float fBorderSize;
    private float fInnerRectPadding;

    public ComplexColorAttributesRenderer() {
        fDrawRect = new RectF();
        fDrawPaint = new Paint();
    }

    @Override
    public void prepare(final ViewGroup container, final BaseStyle style ) {
        super.prepare(container, style);
        fDrawRect = new RectF();
        fInnerRectPadding = fContext.getResources().getDimensionPixelSize( R.dimen.remotedef_classes_list_item_inner_rect_padding);
        fBorderSize = fContext.getResources().getDimensionPixelSize( R.dimen.remotedef_classes_list_item_border_size );
    }

    @Override
    protected void render(Canvas canvas, BaseStyle style, final ViewGroup container) {
        drawComplex(canvas, style);
    }

    /**
     * Single-color styles fill the area inside the black border with the fore color only; other
     * styles fill it with the back color and then the fore color. Example: a 100x50 canvas with
     * border 2 and padding 4 gives black over 0..100, back color over 2..98 by 2..48, and fore
     * color over 6..94 by 6..44.
     */
    private void drawComplex(Canvas canvas, BaseStyle style) {
        int primaryColor = style.isSingleColor() ? style.getForeColor() : style.getBackColor();
        fDrawRect.set(0, 0, canvas.getWidth(), canvas.getHeight() );
        fillRect( 0xFF000000, canvas );
        fDrawRect.inset(fBorderSize, fBorderSize);
        fillRect( primaryColor, canvas );

        if ( !style.isSingleColor() ) {
            fDrawRect.inset(fInnerRectPadding, fInnerRectPadding);
            fillRect( style.getForeColor(), canvas );
        }
    }

    private void fillRect( int color, Canvas canvas ) {
        fDrawPaint.setColor(color);
        fDrawPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fDrawRect, fDrawPaint);
    }
}
