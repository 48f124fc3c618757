/*
 * A layout that wraps a grid and lets the user set its width in whole columns by dragging a handle
 * at its edge. Touches over the handle's horizontal span are intercepted. Each move resizes the
 * layout live, clamped between one and three column widths, and release snaps down to a whole
 * column count with a short animation. A tap on the handle collapses the grid to one column
 * instead. The chosen count is saved in shared preferences and applied as the layout width when
 * the view attaches, and adapter and click-listener calls are passed to the inner grid.
 */
package net.bririvex.assistant.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.bririvex.assistant.R;
import net.bririvex.utils.MiscUtils;

public class StretchableGridView extends RelativeLayout {

	public final static  int  MIN_COLUMNS = 1;
	public final static  int  MAX_COLUMNS = 3;
	public final static  int COLLAPSE_TO_COLUMN_ANIMATION_DURATION = 200;
	/**
	 * Preference key that stores the current column count.
	 */
	public static final String   PREF_LOCKED = "locked";

	private static final String kPreferences = "BririvexRemote";


	private ImageView                  fDragIndicator;
	private int                        fNumColumns;
	/**
	 * Width of one column plus its padding. Every target width is a multiple of it, e.g. 100 px
	 * columns with 8 px padding give 108 px per column.
	 */
	private int                        fColumnWidthWithPaddingPx;
	private GridView                   fGridView;
	private float                      fCurrentWidth;
	private float                      fInitialX;
	private float                      fInitialY;
	private float                      fMaxDistForClick;
	private int                        fInitialWidth;
	private boolean                    fIsTapping;

	public StretchableGridView(Context context) {
		super(context);
		init();
	}

	public StretchableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StretchableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.stretchable_grid_view, this);

		int columnWidthPx  = getResources().getDimensionPixelSize(R.dimen.remote_touchpad_grid_item_column_width);
		int paddingPx      = getResources().getDimensionPixelSize(R.dimen.remote_touchpad_grid_item_padding);
		fMaxDistForClick   = getResources().getDimensionPixelSize(R.dimen.remote_touchpad_grid_max_dist_for_click);
		fColumnWidthWithPaddingPx = columnWidthPx + paddingPx;

		fGridView      = findViewById(R.id.grid_view);
		fDragIndicator = findViewById(R.id.scroll_indicator);

		// Preview rendering stops here, so the saved count and the handle's click listener are
		// skipped and fNumColumns stays 0.
		if (isInEditMode())
			return;

		// Falls back to one column when nothing has been saved yet.
		fNumColumns = getContext().getSharedPreferences(kPreferences, Context.MODE_PRIVATE).getInt(PREF_LOCKED, MIN_COLUMNS);

		fDragIndicator.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	animateCollapseToColumn(MIN_COLUMNS);
		    }
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Layout params are read once the view is attached to its parent, e.g. 2 saved columns of
		// 108 px set the width to 216 px.
		setLayoutWidth(fNumColumns * fColumnWidthWithPaddingPx);
	}

	private void setLayoutWidth(int pixels) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = pixels;
		setLayoutParams(params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// getX is the handle's left position, so only touches whose x lies strictly inside the
		// handle's width are taken from the grid and handled by onTouchEvent below.
		float dragIndicatorCenterX = fDragIndicator.getX();
		float dragIndicatorWidth   = fDragIndicator.getMeasuredWidth();
		float offset = e.getX() - dragIndicatorCenterX;
		return offset > 0 && offset < dragIndicatorWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
	    switch (e.getAction()) {
	        case MotionEvent.ACTION_DOWN:
				fInitialX     = e.getX();
				fInitialY     = e.getY();
				// Moves are measured relative to the width at touch-down, so the drag starts from
				// the current size.
				fInitialWidth = getWidth();
				fCurrentWidth = fInitialWidth;
				fIsTapping    = true;
	            break;

	        case MotionEvent.ACTION_MOVE:
				//e.getX() increasing means user is pushing finger to the right, so should stretch in that direction.
				//When user lifts finger back to fInitialX, should not change size. This then represents how much the layout
				//should change width with respect to the initial width.
			    fCurrentWidth = fInitialWidth + e.getX() - fInitialX;

				//When user moves too far from initial ACTION_DOWN point, this tap can no longer be considered a click.
				if (MiscUtils.getDist(fInitialX, fInitialY, e.getX(), e.getY()) >= fMaxDistForClick)
					fIsTapping = false;

				// Clamping happens before the width is applied, e.g. with 108 px columns a drag to
				// 400 px is held at 324 px.
				normalizeWidth();
			    setLayoutWidth((int)fCurrentWidth);
	            return true;

	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
				// Cancel is treated like a lift so an interrupted drag still snaps to a column. A
				// press that stayed near its start point and began inside the handle counts as a
				// click.
				if (fIsTapping && MiscUtils.isPointInView(fInitialX, fInitialY, fDragIndicator)) {
					//User intended to click the button.
					fDragIndicator.performClick();
				}
				else {
					//User was dragging the view, calculate number of columns to collapse to. Collapses to closest lower integer.
					int newNumColumns = (int)(fCurrentWidth / fColumnWidthWithPaddingPx);
					// The cast truncates, e.g. 300 px / 108 px gives 2 columns. A width under one
					// column would give 0, so it is raised to the minimum.
					if (newNumColumns < MIN_COLUMNS)
						newNumColumns = MIN_COLUMNS;

					animateCollapseToColumn(newNumColumns);
				}
				break;
	    }

	    return true;
	}

	private void normalizeWidth() {
		if (fCurrentWidth < fColumnWidthWithPaddingPx)
			fCurrentWidth = fColumnWidthWithPaddingPx;
		else if (fCurrentWidth > (fColumnWidthWithPaddingPx * MAX_COLUMNS))
			fCurrentWidth = fColumnWidthWithPaddingPx * MAX_COLUMNS;
	}

	private void animateCollapseToColumn(int newNumColumns) {
		// Each animation frame rewrites the layout width, moving from the measured width to the
		// target width.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(getMeasuredWidth(), newNumColumns * fColumnWidthWithPaddingPx);

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int newWidth = (Integer) animation.getAnimatedValue();
				setLayoutWidth(newWidth);
			}
		});

		// The count is updated at once rather than when the animation ends, so the saved value and
		// later attaches use the target.
		fNumColumns = newNumColumns;
		valueAnimator.setDuration(COLLAPSE_TO_COLUMN_ANIMATION_DURATION);
		valueAnimator.start();

		//also save the amnt
		SharedPreferences.Editor editor = getContext().getSharedPreferences(kPreferences, Context.MODE_PRIVATE).edit();
		editor.putInt(PREF_LOCKED, fNumColumns);
		editor.apply();
	}

	/**
	 * Both forwarding methods do nothing if the inflated layout had no grid.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (fGridView != null) {
			fGridView.setAdapter(adapter);
		}
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
		if (fGridView != null) {
			fGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onItemClickListener.onItemClick(parent, view, position, id);
				}
			});
		}
	}
}
