/*
 * Draws a design layer's swatch as a dotted outer field with a hatched inner rectangle centered in
 * it. render derives the inner rectangle's size and offsets from padding dimensions and paints the
 * outer area before the inner one. Both helpers reuse the single Paint that prepare creates,
 * switching it between fill and stroke. Each border uses a color computed from the two colors it
 * separates.
 */
package net.bririvex.assistant.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.styles.BaseStyle;
import net.bririvex.assistant.definitions.styles.DesignLayerStyle;

public class NestedColorAttributesRenderer extends ColorAttributesRenderer {

    private Paint fDrawPaint;

    @Override
    public void prepare(final ViewGroup container, final BaseStyle style ) {
        super.prepare(container, style);
        fDrawPaint = new Paint();
    }

    @Override
    protected void render(Canvas canvas, BaseStyle baseStyle, final ViewGroup container ) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // The inner rectangle is the canvas minus the padding, centered: for w = 200 and a
        // horizontal padding of 40, secW = 160 and secOffsetX = 20.
        float secW = w - fContext.getResources().getDimensionPixelSize( R.dimen.remotedef_layers_list_color_inner_rect_padding_horizontal );
        float secH = h - fContext.getResources().getDimensionPixelSize( R.dimen.remotedef_layers_list_color_inner_rect_padding_vertical );

        float secOffsetX = ( w - secW ) * 0.5f;
        float secOffsetY = ( h - secH ) * 0.5f;

        // Callers must pass a DesignLayerStyle; any other style fails this cast with a
        // ClassCastException.
        DesignLayerStyle designLayerStyle = (DesignLayerStyle) baseStyle;

        // The outer rectangle is drawn first so that the inner fill and hatch cover it.
        drawOuterRect( canvas, designLayerStyle, w, h, secOffsetX, secOffsetY );
        drawInnerRect( canvas, designLayerStyle, secW, secH, secOffsetX, secOffsetY );
    }

    private void drawInnerRect(Canvas canvas, DesignLayerStyle designLayerStyle, float secW, float secH, float secOffsetX, float secOffsetY) {
        final int lineWidth = fContext.getResources().getDimensionPixelSize( R.dimen.remotedef_layers_list_color_step );
        final int penForeColorLineWidth = fContext.getResources().getDimensionPixelSize( R.dimen.remotedef_layers_list_color_fore_pen_color_line_width );
        final float borderSize = fContext.getResources().getDimensionPixelSize( R.dimen.remotedef_layers_list_color_border_size );

        fDrawPaint.setColor( designLayerStyle.getBackColor() );
        fDrawPaint.setStyle( Paint.Style.FILL );
        canvas.drawRect( secOffsetX, secOffsetY, secOffsetX + secW, secOffsetY + secH, fDrawPaint );

        prepareBorderPaint(penForeColorLineWidth, designLayerStyle.getForeColor() );

        // Diagonal hatch lines across the inner rectangle
        for ( int i = 0; i < ( secW + secH ) ; i += lineWidth ) {
            // Each line runs at 45 degrees from the top or right edge down to the left or bottom
            // edge. Example with secW = 100 and secH = 40: i = 60 gives (60,0) to (20,40), and i =
            // 120 gives (100,20) to (80,40).
            float startX = i > secW ? secW : i;
            float startY = i > secW ? i - secW : 0;
            float stopX  = i > secH ? i - secH : 0;
            float stopY  = i > secH ? secH : i;

            canvas.drawLine( secOffsetX + startX, secOffsetY + startY, secOffsetX + stopX, secOffsetY + stopY, fDrawPaint );
        }
        prepareBorderPaint( borderSize, getInverted( designLayerStyle.getBackColor(), designLayerStyle.getForeColor() ) );
        // Strokes are centered on their path, so growing the rectangle by half the stroke width
        // puts the border just outside the inner area.
        float halfSize = borderSize * 0.5f;
        canvas.drawRect( secOffsetX - halfSize, secOffsetY - halfSize, secOffsetX + secW + halfSize, secOffsetY + secH + halfSize, fDrawPaint );
    }

    private void drawOuterRect( Canvas canvas, final DesignLayerStyle designLayerStyle, int w, int h, float secOffsetX, float secOffsetY) {
        final int rectWidth = fContext.getResources().getDimensionPixelSize(R.dimen.remotedef_layers_list_color_dot_size);
        final float borderSize = fContext.getResources().getDimensionPixelSize( R.dimen.remotedef_layers_list_color_border_size );

        fDrawPaint.setColor( designLayerStyle.getPenForeColor() );
        fDrawPaint.setStyle( Paint.Style.FILL );
        canvas.drawRect(0, 0, w, h, fDrawPaint);

        // Checkerboard of pen back color dots over the pen fore color
        fDrawPaint.setColor( designLayerStyle.getPenBackColor() );
        fDrawPaint.setStyle( Paint.Style.FILL );
        for ( int y = 0; y < h ; y += rectWidth ) {
            // Odd rows shift right by one dot, so the rows alternate into a checkerboard; for
            // rectWidth = 4, row y = 4 starts at x = 4.
            int startX = ( ( y / rectWidth ) % 2 ) * rectWidth;
            // Rows above or below the inner rectangle get dots across the full width; the
            // remaining rows get dots only in the left and right margins.
            if ( y < secOffsetY || y >= h - secOffsetY ) {
                while ( startX < w ) {
                    canvas.drawRect(startX, y, startX + rectWidth, y + rectWidth, fDrawPaint);
                    startX  += ( rectWidth * 2);
                }
            } else {
                int x = startX;
                while ( x < secOffsetX ) {
                    canvas.drawRect(x, y, x + rectWidth, y + rectWidth, fDrawPaint);
                    x  += ( rectWidth * 2);
                }
                // The right margin starts at w - secOffsetX plus the row's shift; for w = 100,
                // secOffsetX = 10 and rectWidth = 4, odd rows start at 94.
                startX += (int)(w - secOffsetX);
                while ( startX < w ) {
                    canvas.drawRect(startX, y, startX + rectWidth, y + rectWidth, fDrawPaint);
                    startX  += ( rectWidth * 2);
                }
            }
        }
        prepareBorderPaint( borderSize, getInverted( designLayerStyle.getPenBackColor(), designLayerStyle.getPenForeColor() ) );
        // The half-stroke inset keeps the whole border inside the canvas.
        float halfSize = 0.5f * borderSize;
        canvas.drawRect( halfSize, halfSize, w - halfSize, h - halfSize, fDrawPaint );
    }

    private void prepareBorderPaint( float lineWidth, int color ) {
        fDrawPaint.setColor(color);
        fDrawPaint.setStyle( Paint.Style.STROKE );
        fDrawPaint.setStrokeWidth(lineWidth);
    }

    // Bitwise inverse of the per-channel average of both colors
    private int getInverted(int colorA, int colorB) {
        // Each channel is averaged with a right shift while the alpha byte stays zero, so the
        // complement is always opaque: 0xFFFF0000 and 0xFF0000FF average to 0x007F007F, giving
        // 0xFF80FF80.
        return ~((((((colorA&0x00FF0000) >> 16 ) + ( ( colorB&0x00FF0000) >> 16 ) ) >> 1 ) << 16 ) |
                (((((colorA&0x0000FF00) >> 8) + ( (colorB&0x0000FF00 ) >> 8 ) ) >> 1 ) << 8 ) |
                ( ((colorA & 0x000000FF) + ( colorB & 0x000000FF ) ) >> 1 ));
    }
}
