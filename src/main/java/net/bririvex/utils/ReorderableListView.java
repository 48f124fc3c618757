package net.bririvex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are dragged by their grab area, a strip of the given width at the row's left
 * edge, and dropped on another row. The drop listener gets the row's old position and the position
 * of the row it was dropped on.
 */
public class ReorderableListView extends ListView
{
    public interface DropListener
    {
        void drop(int from, int to);
    }

    private DropListener fDropListener;
    private int fGrabAreaWidth;
    private int fDragPosition = INVALID_POSITION;
    private View fDragView;
    private float fDragStartY;

    public ReorderableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setGrabAreaWidth(int width)
    {
        fGrabAreaWidth = width;
    }

    public void setDropListener(DropListener listener)
    {
        fDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < fGrabAreaWidth)
        {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION)
            {
                fDragPosition = position;
                fDragView = getChildAt(position - getFirstVisiblePosition());
                fDragStartY = ev.getY();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (fDragPosition == INVALID_POSITION)
        {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                if (fDragView != null)
                {
                    fDragView.setTranslationY(ev.getY() - fDragStartY);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (fDragView != null)
                {
                    fDragView.setTranslationY(0);
                }
                int from = fDragPosition;
                int to = dropPosition(ev.getY());
                fDragView = null;
                fDragPosition = INVALID_POSITION;
                if (ev.getAction() == MotionEvent.ACTION_UP && fDropListener != null && to != INVALID_POSITION)
                {
                    fDropListener.drop(from, to);
                }
                break;
        }
        return true;
    }

    /** The row under y; above the first row gives the first, below the last row the last. */
    private int dropPosition(float y)
    {
        int position = pointToPosition(getWidth() / 2, (int) y);
        if (position == INVALID_POSITION && getChildCount() > 0)
        {
            position = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        return position;
    }
}
