/*
 * Turns raw touches on a tiled pad into listener callbacks. One-finger drags and two-finger pans
 * are reported as 2D scrolls, pinches as zooms, and a double tap separately. onTouchEvent drives
 * everything: it tracks up to two pointer ids, records where the pair started, and on later moves
 * classifies the pair as PAN or ZOOM by the angle between the two fingers' travel directions. Only
 * after ZOOM is chosen are events fed to the scale detector, and scroll reports stop then. draw
 * paints a cached tiled background, plus start and current markers while a pointer is active.
 */
package net.bririvex.assistant.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import net.bririvex.assistant.R;
import net.bririvex.assistant.tasks.ViewManipulationTask;

public class TouchPadView extends View{
	
	/**
	 * Angle in degrees between the two fingers' travel directions; below it the pair counts as a
	 * pan, at or above it as a zoom.
	 */
	public static final int ANGLE_THRESHOLD = 60;
	/**
	 * Pixels of travel, summed over both tracked fingers, needed before a two-finger gesture is
	 * classified.
	 */
	public static final int MOVEMENT_THRESHOLD = 40;
	
	private final static int INVALID_POINTER_ID = -1;
	enum GESTURE{
		NONE,
		PAN,
		ZOOM
	};
	
	/**
	 * NONE means a two-finger gesture is still unclassified; ZOOM routes events to the scale
	 * detector and blocks scroll reports.
	 */
	private GESTURE fGesture;
	
	/**
	 * Positions of the two tracked pointers when the pair formed; getUnitVector measures each
	 * finger's travel from these.
	 */
	private float fInitialX1, fInitialY1;
	private float fInitialX2, fInitialY2;
	
	
	/**
	 * Last position reported to the scroll listener (the two-finger midpoint when more than one
	 * pointer is down), reused for the END report.
	 */
	private float fLastTouchX;
	private float fLastTouchY;
	/**
	 * Pointer whose coordinates drive scrolling; draw shows the markers only while this is valid.
	 */
	private int fActivePointerId = INVALID_POINTER_ID;
	
	//Used for determining when first and second fingers are placed
	private int fPointerId1;
	private int fPointerId2;
	
	/**
	 * Tile is decoded once; the counts and offsets are set by onSizeChanged and read when draw
	 * rebuilds fTouchBackground.
	 */
	private Bitmap fBackgroundTile;
	private int fXTileSize,fYTileSize;
	private int fXTileCount,fYTileCount;
	private int fXOffset, fYOffset;
	private Bitmap fTouchBackground = null;
	private Drawable fTouchStartDrawable;
	private Drawable fTouchCurrentDrawable;
	/**
	 * Half the marker's side length, since the bounds span from x minus this value to x plus it.
	 */
	private float fTouchDrawableSize;
	
	private I2DScrollListener f2DScrollListener;
	
	//Zoom listener
	private IZoomListener fZoomListener;
	private ScaleGestureDetector fScaleDetector;
	
	//double tap listener
	private IDoubleTapListener fDoubleTapListener;
	private GestureDetector fGestureDetector;
	
    public TouchPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		fTouchStartDrawable = res.getDrawable(R.drawable.touchpad_indicator_start);
		fTouchCurrentDrawable = res.getDrawable(R.drawable.touchpad_indicator_current);
		fTouchDrawableSize = context.getResources().getDimension(R.dimen.remotedef_touchpad_view_touch_indicator_size);
		
		fBackgroundTile = BitmapFactory.decodeResource(res, R.drawable.touch_pad_bkg);
		fXTileSize = fBackgroundTile.getWidth();
    	fYTileSize = fBackgroundTile.getHeight();
    	
        fScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        fGestureDetector = new GestureDetector(context,new DoubleTapListener());
		
		fPointerId2 = INVALID_POINTER_ID;
		fPointerId1 = INVALID_POINTER_ID;
		
		// Gives fGesture its NONE starting value before any touch arrives.
		clearFields();
	}
    
    /*
     * Interface for tracking 2D scroll
     */
    public interface I2DScrollListener{


    	//Control point methods that take no offset
        void onTouchPad2DScroll(ViewManipulationTask.TOUCH_STATE state, float x, float y, int nTouchPts, final boolean bResumeHover);
    	
    	//last touch position
    	void onTouchPad2DScroll(float x, float y, int nTouchPts);
    }
    
    public void setOn2DScrollListener(I2DScrollListener listener){
    	f2DScrollListener = listener;
    }
    
    
    /*
     * Zoom listener
     */
    public interface IZoomListener{
    	/**
    	 * Begin comes from the scale detector, which is fed only once the gesture is ZOOM; end is
    	 * reported by removeActionIndex when a tracked finger lifts, not by onScaleEnd.
    	 */
    	void onTouchPadZoomBegin(float focusX, float focusY);
    	void onTouchPadZoom(float factor, float focusX, float focusY);
    	void onTouchPadZoomEnd(float focusX, float focusY);
    }
    
    public void setOnZoomListener(IZoomListener listener){
    	fZoomListener = listener;
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	 
   	    @Override
   	    public boolean onScale(ScaleGestureDetector detector) {
   	    	if(fZoomListener!=null){
   	    		fZoomListener.onTouchPadZoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
   	    	}
   	    	return true;
   	    }

   	    @Override
   	    public boolean onScaleBegin(ScaleGestureDetector detector) {
   	    	if(fZoomListener!=null){
   	    		fZoomListener.onTouchPadZoomBegin(detector.getFocusX(), detector.getFocusY());
   	    	}
   	    	return true;
   	    }
   	 
   	    @Override
   	    public void onScaleEnd(ScaleGestureDetector detector) {
   	        
   	    }
   	}
    
    /*
     * Double tap listener
     */
    public interface IDoubleTapListener{
    	void onDoubleTap();
    }
    
    public void setOnDoubleTapListener(IDoubleTapListener listener){
    	fDoubleTapListener = listener;
    }
    
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener{
    	@Override
    	public boolean onDoubleTap(MotionEvent e) {
    		if(fDoubleTapListener!=null){
    			fDoubleTapListener.onDoubleTap();
    		}
    		return true;
    	}
    }
    
    
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Id of the pointer this event is about, used when a finger goes down or up.
    	final int pointerId = ev.getPointerId(ev.getActionIndex());
    	final int count = ev.getPointerCount();
    	
    	// When the gesture detector reports an event as handled, such as the second tap of a
    	// double tap reaching onDoubleTap, that event gets no further pan or zoom handling.
    	if(fGestureDetector.onTouchEvent(ev)){
    		//double tap
    		return false;
    	}
    	//Zoom handling
    	if(fGesture==GESTURE.ZOOM){
	    	// Let the ScaleGestureDetector inspect all events.
	        fScaleDetector.onTouchEvent(ev);
    	}
    	
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                //index of pointer
                assignActionIndex(pointerId,ev);
                
                // Remember where we started (for dragging)
                fLastTouchX = x;
                fLastTouchY = y;
                
                // Both markers start at the touch point; the start marker stays there while the
                // current one follows moves.
                fTouchStartDrawable.setBounds((int)(x-fTouchDrawableSize),(int) (y-fTouchDrawableSize),(int) (x+fTouchDrawableSize),(int) (y+fTouchDrawableSize));
                fTouchCurrentDrawable.setBounds((int)(fLastTouchX-fTouchDrawableSize),(int)(fLastTouchY-fTouchDrawableSize),(int)(fLastTouchX+fTouchDrawableSize),(int)(fLastTouchY+fTouchDrawableSize));
                
                // Save the ID of this pointer (in case of dragging)
                fActivePointerId = ev.getPointerId(0);
                
                if(f2DScrollListener!=null) {
                	f2DScrollListener.onTouchPad2DScroll(ViewManipulationTask.TOUCH_STATE.START, x, y, count, false/*not resuming hover*/);
                }
                invalidate((int)(fLastTouchX-fTouchDrawableSize),(int)(fLastTouchY-fTouchDrawableSize),(int)(fLastTouchX+fTouchDrawableSize),(int)(fLastTouchY+fTouchDrawableSize));
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:{
            	// A second finger fills the free slot, and assignActionIndex then records both
            	// starting positions for classification.
            	assignActionIndex(pointerId,ev);
            	break;
            	
            }
            case MotionEvent.ACTION_POINTER_UP:{
            	removeActionIndex(pointerId,ev);
            	// Index of the lifting pointer within this event; the event still includes it.
            	final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                //if the pointer that went up was actually focused set focus on new position
                if (pointerId == fActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                	int newIndex = (pointerIndex==0)?1:0;
                    // Hands tracking to the pointer at index 0 or 1 that is not lifting, so the
                    // next move reads a pointer still down.
                    fLastTouchX = ev.getX(newIndex);
                    fLastTouchY = ev.getY(newIndex);
                    fActivePointerId = ev.getPointerId(newIndex);
                }
                
                invalidate(fTouchStartDrawable.getBounds());
                invalidate(fTouchCurrentDrawable.getBounds());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
            	// Find the index of the active pointer and fetch its position
                final int pointerIndex = ev.findPointerIndex(fActivePointerId);
                // pointerIndex comes from fActivePointerId, which ACTION_DOWN and
                // ACTION_POINTER_UP keep pointing at a pointer that is down.
                float x = ev.getX(pointerIndex);
                float y = ev.getY(pointerIndex);
                
                
                
                //only run when two pointers are being used
                if(fGesture==GESTURE.NONE &&fPointerId1!=INVALID_POINTER_ID && fPointerId2!=INVALID_POINTER_ID){
                	
                	// Each entry holds the unit direction from the finger's current position back
                	// to its start, plus the distance travelled.
                	float[] uv1 = getUnitVector(ev, fPointerId1, fInitialX1, fInitialY1);
                	float[] uv2 = getUnitVector(ev, fPointerId2, fInitialX2, fInitialY2);
                	
                	float dot = uv1[0] * uv2[0] + uv1[1] * uv2[1]; // Dot product between [x1, y1] and [x2, y2]
                	// Example: both fingers move right, so both vectors are (-1,0), dot is 1 and
                	// the angle is 0, giving PAN. Fingers spread left and right give (1,0) and
                	// (-1,0), dot -1 and angle 180, giving ZOOM.
                	double angle = (Math.acos(dot)* 180 / Math.PI);
                	
                	// Until the two fingers have moved 40 px in total, the event is consumed with
                	// no scroll report and the gesture stays NONE.
                	if(uv1[2] + uv2[2]<MOVEMENT_THRESHOLD){
                		//movement less then threshold do nothing
                		return true;
                	}
                	// getUnitVector returns a zero vector when a finger has not moved at all, for
                	// example when one finger stays still while the other moves.
                	if(uv1[0]==0 && uv1[1]==0 || uv2[0]==0 && uv2[1]==0){
                		//at least one of the vectors is 0 length set to zoom
                		//for now leaving at zoom or pan until the points that are not moving start to move
                		fGesture = GESTURE.ZOOM;
                		return true;
                	}
                	
                	
                	
                	// Once set, the gesture is not reconsidered until clearFields or a new pair
                	// resets it to NONE.
                	fGesture = (Math.abs(angle)<ANGLE_THRESHOLD)?GESTURE.PAN:GESTURE.ZOOM;
                	
                }
                //produce "average" position for 2D scroll
                if(count>1){
                	// Only the pointers at indices 0 and 1 are averaged. If the active pointer has
                	// a higher index, its own position is used.
                	if(pointerIndex==0){
                     	x = (x+ev.getX(1))/2;
                		y = (y+ev.getY(1))/2;	
                	}
                	else if(pointerIndex==1){
                		x = (x+ev.getX(0))/2;
                		y = (y+ev.getY(0))/2;	
                	}
                }
                
               
                
                // Only move if the ScaleGestureDetector isn't processing a gesture.
                //when the gesture is zoom disable panning
                if (fGesture!=GESTURE.ZOOM && f2DScrollListener!=null){
                	// Runs for NONE as well as PAN, so a one-finger drag scrolls. With two fingers
                	// it also runs during any move before classification begins.
                	f2DScrollListener.onTouchPad2DScroll(x,y,count);
                }
                fLastTouchX = x;
                fLastTouchY = y;
               
                
                // The old marker area is invalidated before the bounds move, so both the old and
                // new spots get redrawn.
                invalidate(fTouchCurrentDrawable.getBounds());
               
                //Update the focus drawable position
                fTouchCurrentDrawable.setBounds((int)(fLastTouchX-fTouchDrawableSize),(int)(fLastTouchY-fTouchDrawableSize),(int)(fLastTouchX+fTouchDrawableSize),(int)(fLastTouchY+fTouchDrawableSize));
                
                invalidate((int)(fLastTouchX-fTouchDrawableSize),(int)(fLastTouchY-fTouchDrawableSize),(int)(fLastTouchX+fTouchDrawableSize),(int)(fLastTouchY+fTouchDrawableSize));
                break;
            }

            case MotionEvent.ACTION_UP: {
                fActivePointerId = INVALID_POINTER_ID;
                // With ACTION_UP, removeActionIndex clears whichever slot is still set and resets
                // the classification state.
                removeActionIndex(pointerId,ev);
                if(f2DScrollListener!=null) {
                	// The END report uses the position from the last move, not the lifting
                	// pointer's coordinates.
                	f2DScrollListener.onTouchPad2DScroll(ViewManipulationTask.TOUCH_STATE.END, fLastTouchX, fLastTouchY, count, false/*not resuming hover*/);
                }
                invalidate(fTouchStartDrawable.getBounds());
                invalidate(fTouchCurrentDrawable.getBounds());
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
            	fActivePointerId = INVALID_POINTER_ID;
            	// A cancel takes the non-UP path, so a zoom in progress on the named pointer still
            	// gets its end report first.
            	removeActionIndex(pointerId,ev);
            	// A cancel ends every tracked pointer, not only the one it names.
            	fPointerId1 = fPointerId2 = INVALID_POINTER_ID;
                if(f2DScrollListener!=null) {
                	f2DScrollListener.onTouchPad2DScroll(ViewManipulationTask.TOUCH_STATE.END, fLastTouchX, fLastTouchY, count, false/*not resuming hover*/);
                }
                invalidate(fTouchStartDrawable.getBounds());
                invalidate(fTouchCurrentDrawable.getBounds());
                break;
            }
        }       
        return true;
    }
    private float[] getUnitVector(MotionEvent ev,int pointerId,float initialX,float initialY){
    	// pointerId must belong to a pointer in ev; the pair ids are dropped on pointer up, up and
    	// cancel.
    	int index = ev.findPointerIndex( pointerId);
    	
    	float x = ev.getX(index);
		float y = ev.getY(index);		
		float dist = getDist(x, y, initialX, initialY);
		
		float dx = initialX-x;
		float dy = initialY-y;
		
		// At zero distance dx and dy are both 0, so the result is a zero vector rather than a
		// division by zero.
		float nX = (dist==0)?dx:dx/dist;//normalized dx
		float nY = (dist==0)?dy:dy/dist;//normalized dy
		return new float[]{nX,nY,dist};
    }
    
    private void assignActionIndex(int pointerId,MotionEvent ev){
		// Detects the moment the pair becomes complete, so starting positions are recorded once
		// per pair and not overwritten by a third finger.
		final boolean wasLinked = fPointerId1!=INVALID_POINTER_ID && fPointerId2!=INVALID_POINTER_ID;
		
        //determine what pointers are down and are generating events
        if(fPointerId1==INVALID_POINTER_ID){
        	fPointerId1 = pointerId;
        }
        else if(fPointerId2==INVALID_POINTER_ID){
        	fPointerId2 = pointerId;
        }
        
        //if both pointers newly assigned load values and indicate none
        if(!wasLinked){
        	if(fPointerId1!=INVALID_POINTER_ID && fPointerId2!=INVALID_POINTER_ID){
        		int index1 = ev.findPointerIndex(fPointerId1);
        		int index2 = ev.findPointerIndex(fPointerId2);
        		fInitialX1 = ev.getX(index1);
        		fInitialY1 = ev.getY(index1);
        		fInitialX2 = ev.getX(index2);
        		fInitialY2 = ev.getY(index2);
        		fGesture = GESTURE.NONE;
        	}
        }
	}
	private void removeActionIndex(int pointerId,MotionEvent ev){
    	// On ACTION_UP only one slot is still set, so the first set slot is the one that lifted.
    	if(ev.getActionMasked()==MotionEvent.ACTION_UP){
    		if(fPointerId1!=INVALID_POINTER_ID){
    			fPointerId1 = INVALID_POINTER_ID;
    			clearFields();
    		}
    		else if(fPointerId2!=INVALID_POINTER_ID){
    			fPointerId2 = INVALID_POINTER_ID;
    			clearFields();
    		}
    	}else{
    		// A tracked finger lifting ends the pair. An active zoom is closed at the midpoint of
    		// both tracked fingers, which are still in this event. Example: fingers at (100,200)
    		// and (300,400) give a focus of (200,300).
    		if(fPointerId1==pointerId || fPointerId2 == pointerId){
    			if(fGesture==GESTURE.ZOOM){
    				int index1 = ev.findPointerIndex(fPointerId1);
    				int index2 = ev.findPointerIndex(fPointerId2);
    				float x1 = ev.getX(index1);
    				float y1 = ev.getY(index1);
    				float x2 = ev.getX(index2);
    				float y2 = ev.getY(index2);
    				if(fZoomListener!=null) fZoomListener.onTouchPadZoomEnd((x1+x2)*.5f, (y1+y2)*.5f);
    			}
    			// Resets the gesture to NONE, so a finger that lands next forms a fresh pair with
    			// new starting positions.
    			clearFields();
    		}
    		
    		if(fPointerId1==pointerId){
    			fPointerId1 = INVALID_POINTER_ID;
    		}
    		else if(fPointerId2==pointerId){
    			fPointerId2 = INVALID_POINTER_ID;
    		}
    	}
	}
	/**
	 * Clears the initial pointer positions and resets the gesture
	 */
	private void clearFields(){
		fInitialX1 = fInitialY1 = 0;
		fInitialX2 = fInitialY2 = 0;
		fGesture = GESTURE.NONE;
	}
	
	private float getDist(float x1,float y1,float x2,float y2){
		float dx = x1-x2;
		float dy = y1-y2;
		return (float) Math.sqrt(dx*dx+dy*dy);
	}
	
	/*
     * (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Integer division truncates. Example: a width of 1000 with a 128 px tile gives 7 tiles
    	// and an offset of (1000-896)/2 = 52, centring the grid.
    	fXTileCount = (int) Math.floor(w/fXTileSize);
    	fYTileCount = (int) Math.floor(h/fYTileSize);
    	fXOffset = (w-(fXTileSize*fXTileCount))/2;
    	fYOffset = (h-(fYTileSize*fYTileCount))/2;
    }
    
    
    
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int width = getWidth();
		int height = getHeight();
		
		//buffer bitmap
		if(fTouchBackground==null || fTouchBackground.getWidth()!=width || fTouchBackground.getHeight()!=height){
			if(fTouchBackground!=null){
				fTouchBackground.recycle();
			}
			fTouchBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas bufferCanvas = new Canvas(fTouchBackground);
			for(int i=0;i<fXTileCount;i++){
				for(int j=0;j<fYTileCount;j++){
					bufferCanvas.drawBitmap(fBackgroundTile, fXOffset+fXTileSize*i, fYOffset+fYTileSize*j, null);
				}
			}
		}
		if(fTouchBackground!=null){
			canvas.drawBitmap(fTouchBackground, 0, 0, null);	
		}
		
		// Markers show only between a finger going down and the final up or cancel, which reset
		// fActivePointerId.
		if(fActivePointerId!=INVALID_POINTER_ID && fTouchStartDrawable!=null && fTouchCurrentDrawable!=null){
			fTouchStartDrawable.draw(canvas);
			fTouchCurrentDrawable.draw(canvas);
		}
	}
}
