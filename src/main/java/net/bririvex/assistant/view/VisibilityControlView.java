/*
 * Draws a small visibility picker with either three side-by-side cells (visible, invisible,
 * grayed) or a single cell, and reports taps to a listener. The constructors call init, which
 * reads the type attribute and loads the icons and the separator paint. onMeasure sizes the view
 * from the icon, and onDraw lays out the cells and stores the cell width in fSeparatingStep.
 * onTouch reads that stored width to map a tap's x to a mode, so three-cell hit-testing follows
 * the last completed draw. A press updates fMode, requests a redraw and then passes the new and
 * previous modes to the listener.
 */
package net.bririvex.assistant.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import net.bririvex.assistant.R;

public class VisibilityControlView extends View implements View.OnTouchListener
{
    /**
     * Any type value other than kType_Single is laid out and handled as the three-cell layout.
     */
    public static final int kType_Triplet = 0;
    public static final int kType_Single = 1;
    private static final int kTripletColumnCount = 3;
    private static final int kSingleColumnCount = 1;
    private static final int kSeparatorWidthDP = 1;

    public enum VISIBILITY
    {
        VISIBLE,
        INVISIBLE,
        GRAYED,
        MIXED,
        NONE
    };

    private int fType = kType_Triplet;
    private VISIBILITY fMode = VISIBILITY.VISIBLE;
    private Drawable fDrawableVisibilityVisible;
    private Drawable fDrawableVisibilityInvisible;
    private Drawable fDrawableVisibilityGrayed;
    private Drawable fDrawableVisibilityHinted;
    private Paint fLinesPaint = new Paint();
    private OnVisibilitySelectListener fOnTouchListener;
    private int fDrawableHeight;
    private int fDrawableWidth;
    private int fDrawableHorizontalSpacing;
    /**
     * Width of one cell in pixels, written only by onDraw and read by the icon bounds, the
     * separator positions and onTouch.
     */
    private int fSeparatingStep;
    private float fSeparatorWidth;

    public interface OnVisibilitySelectListener
    {
        void onVisibilitySelect(VisibilityControlView v, VISIBILITY currentMode, VISIBILITY lastMode);
    }

    public VisibilityControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs);
    }

    public VisibilityControlView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VisibilityControlView,
                0, 0);

        try
        {
            // Falls back to the three-cell layout when the attribute is absent; the finally block
            // recycles the TypedArray even if reading throws.
            fType = a.getInteger(R.styleable.VisibilityControlView_type, kType_Triplet);
        }
        finally
        {
            a.recycle();
        }

        Resources resources = getResources();

        // In the layout editor no drawables or icon sizes are loaded, so onMeasure uses fixed
        // 30-pixel sizes and onDraw skips the icons.
        if (!isInEditMode())
        {
            fDrawableVisibilityVisible = resources.getDrawable(R.drawable.visibility_visible);
            fDrawableVisibilityInvisible = resources.getDrawable(R.drawable.visibility_invisible);
            fDrawableVisibilityGrayed = resources.getDrawable(R.drawable.visibility_grayed);
            fDrawableVisibilityHinted = resources.getDrawable(R.drawable.visibility_hinted);

            fDrawableHorizontalSpacing = (int) resources.getDimension(R.dimen.visibility_control_view_icon_spacing);
            fDrawableWidth = fDrawableVisibilityVisible.getMinimumWidth();
            fDrawableHeight = fDrawableVisibilityVisible.getMinimumHeight();
        }

        fLinesPaint.setColor(resources.getColor(R.color.lineSeparatorColor));
        fLinesPaint.setStyle(Paint.Style.STROKE);
        fLinesPaint.setAntiAlias(true);
        fLinesPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSeparatorWidthDP, resources.getDisplayMetrics()));
        fSeparatorWidth = Math.round(fLinesPaint.getStrokeWidth());

        setOnTouchListener(this);
    }

    public void setOnVisibilityListener(OnVisibilitySelectListener listener)
    {
        fOnTouchListener = listener;
    }

    /**
     * Only stores the mode and does not call invalidate, so the new mode shows on the view's next
     * redraw.
     */
    public void setMode(VISIBILITY mode)
    {
        fMode = mode;
    }

    public int getType()
    {
        return fType;
    }

    public void setType(int type)
    {
        fType = type;
    }

    /**
     * Computes the three-cell width from resources without an instance: three icons, two rounded
     * separators and spacing on both sides of each icon; e.g. icon 24, spacing 4 and separator 1
     * give 3*24 + 2*1 + 2*3*4 = 98.
     */
    public static int obtainVisibilityControlWidth(Context context)
    {
        Resources resources = context.getResources();

        int spaceWidth = (int) resources.getDimension(R.dimen.visibility_control_view_icon_spacing);
        float separatorWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, kSeparatorWidthDP, resources.getDisplayMetrics());
        Drawable visibilityIconDrawable = resources.getDrawable(R.drawable.visibility_visible);

        int iconWidth = 0;
        if (visibilityIconDrawable != null)
        {
            iconWidth = visibilityIconDrawable.getMinimumWidth();
        }

        return kTripletColumnCount * iconWidth + 2 * Math.round(separatorWidth) + 2 * kTripletColumnCount * spaceWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // fore the layout engine to make a space for this view
        int desiredHeight = (isInEditMode()) ? 30 : fDrawableVisibilityVisible.getMinimumHeight();
        // Parent measure specs are ignored; one cell is the icon plus spacing on both sides, e.g.
        // icon 24 and spacing 4 give 32.
        int desiredWidth = (isInEditMode()) ? 30 : fDrawableVisibilityVisible.getMinimumWidth() + 2 * fDrawableHorizontalSpacing;

        // The three-cell width adds one truncated separator per cell, so 32-pixel cells with a
        // 1-pixel separator give 3*32 + 3*1 = 99.
        desiredWidth = (fType == kType_Single) ? desiredWidth : kTripletColumnCount * desiredWidth + kTripletColumnCount * (int) (fSeparatorWidth);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        int topHeight = (!isInEditMode()) ? height / 2 - fDrawableVisibilityVisible.getMinimumHeight() / 2 : 0;

        // The single layout uses the whole width as its cell; the three-cell layout adds half a
        // separator, truncated, so a 1-pixel separator adds 0 and 24 + 2*4 stays 32.
        int cellWidth = (fType == kType_Single) ? width : fDrawableWidth + 2 * fDrawableHorizontalSpacing + (int) (fSeparatorWidth * 0.5);
        fSeparatingStep = cellWidth;

        if (fDrawableVisibilityVisible != null && fDrawableVisibilityInvisible != null && fDrawableVisibilityGrayed != null)
        {
            switch (fMode)
            {
                case VISIBLE:
                    drawIconRect(fDrawableVisibilityVisible, canvas, topHeight);
                    break;
                case INVISIBLE:
                    drawIconRect(fDrawableVisibilityInvisible, canvas, topHeight);
                    break;
                case GRAYED:
                    drawIconRect(fDrawableVisibilityGrayed, canvas, topHeight);
                    break;
                // Only the single layout draws an icon for MIXED, as a square as wide as the view;
                // NONE falls to default and draws no icon in either layout.
                case MIXED:
                    if (fType == kType_Single)
                    {
                        fDrawableVisibilityHinted.setBounds(0, topHeight, fSeparatingStep, fSeparatingStep + topHeight);
                        fDrawableVisibilityHinted.draw(canvas);
                    }
                    break;
                default:
                    break;
            }
        }

        // Separators are drawn even when no icon is, including in the layout editor; the single
        // layout gets one line at its right edge.
        int count = (fType == kType_Single) ? kSingleColumnCount : kTripletColumnCount;

        for (int ii = 0; ii < count; ++ii)
        {
            canvas.drawLine(getSeparatorX(ii), 0, getSeparatorX(ii), height, fLinesPaint);
        }
    }

    private void drawIconRect(Drawable drawable, Canvas canvas, int top)
    {
        if (fType == kType_Single)
        {
            drawable.setBounds(getLeftIconBound(0), top, getRightIconBound(0), top + fDrawableHeight);
        }
        else
        {
            // The mode's ordinal picks the column, so VISIBLE goes in cell 0, INVISIBLE in cell 1
            // and GRAYED in cell 2.
            int index = fMode.ordinal();
            drawable.setBounds(getLeftIconBound(index), top, getRightIconBound(index), top + fDrawableHeight);
        }

        drawable.draw(canvas);
    }

    private int getLeftIconBound(int pos)
    {
        // The left edge is the column offset plus spacing; with a 32-pixel step and a 1-pixel
        // separator, (int)(0.5) is 0, so column 1 starts at 32 + 4 = 36.
        return pos * (fSeparatingStep + (int) (fSeparatorWidth * 0.5)) + fDrawableHorizontalSpacing;
    }

    private int getRightIconBound(int pos)
    {
        return getLeftIconBound(pos) + fDrawableWidth;
    }

    private int getSeparatorX(int pos)
    {
        // Each separator sits at the right end of its cell, stepping by the cell width plus a
        // rounded half separator; with step 32 and separator 1, Math.round(0.51) is 1, giving x =
        // 32, 65, 98.
        return fSeparatingStep + pos * (fSeparatingStep + (int) Math.round(fSeparatorWidth * 0.51));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Only ACTION_DOWN changes the mode, but the method returns true for every event, so the
        // view consumes the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            VISIBILITY last = fMode;

            if (fType == kType_Single)
            {
                switch (fMode)
                {
                    case VISIBLE:
                        fMode = VISIBILITY.INVISIBLE;
                        break;
                    case INVISIBLE:
                        fMode = VISIBILITY.GRAYED;
                        break;
                    case GRAYED:
                        fMode = VISIBILITY.VISIBLE;
                        break;
                    // NONE is left as it is, while MIXED falls to default and becomes VISIBLE.
                    case NONE:
                        break;
                    default:
                        // if no state, then switch to visible
                        fMode = VISIBILITY.VISIBLE;
                        break;
                }
            }
            else
            {
                float x = event.getX();
                // Columns split at plain multiples of fSeparatingStep, ignoring separator offsets;
                // with a step of 32, x = 40 selects INVISIBLE and any x from 64 up selects GRAYED.
                if (x < fSeparatingStep)
                {
                    fMode = VISIBILITY.VISIBLE;
                }
                else if (x < fSeparatingStep * 2)
                {
                    fMode = VISIBILITY.INVISIBLE;
                }
                else
                {
                    fMode = VISIBILITY.GRAYED;
                }
            }

            invalidate();

            // The listener is called on every press, even when the mode did not change, such as a
            // second tap on the same column.
            if (fOnTouchListener != null)
            {
                fOnTouchListener.onVisibilitySelect(this, fMode, last);
            }
        }

        return true;
    }
}
