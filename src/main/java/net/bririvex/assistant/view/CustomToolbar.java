/*
 * Builds a toolbar whose title text can open a dropdown of remote groups, with the menu shown in a
 * second dropdown. Both dropdowns are inflated from the same popup layout and added as siblings in
 * the toolbar's parent. init must run after the toolbar is attached to that parent, and
 * setToolbarListener after init, because the group list's click handler is attached only when that
 * list already exists. Showing or hiding a dropdown fades it together with a shared overlay view
 * from the parent, and a set of showing and fading flags keeps a second dropdown from opening
 * while either one is visible or still animating. The navigation mode decides whether tapping the
 * title text calls the listener's home action or toggles the group dropdown.
 */
package net.bririvex.assistant.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.RemoteActivityBase;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.RemoteGroupDefinition;
import net.bririvex.assistant.definitions.Factory;
import net.bririvex.assistant.definitions.adapters.RemotesListGroupsAdapter;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.metrics.MetricsEventHandler;

public class CustomToolbar extends Toolbar implements View.OnClickListener {

	/**
	 * STANDARD routes title taps to the home callback, and LIST routes them to the group dropdown.
	 */
	public enum MODE {
		STANDARD, LIST
	};

	private ViewGroup fNavigationPopup;
	private TextView fTitle;
	/**
	 * Index of the group last picked in the dropdown or restored by setActionBarMode;
	 * getSelectedItemIndex reads it to tell whether a new pick changed the group.
	 */
	private int fActionBarRemoteGroupSelIndex;

	private ListView fNavigationListView;
	private ListView fMenuListView;

	/**
	 * Each is true from the moment a show starts until the matching hide starts; the fading flags
	 * below cover the animation after each change and are cleared in the animator end callbacks.
	 */
	private boolean fIsNavigationPopupShowing;
	private boolean fIsMenuPopupShowing;
	
	private boolean fIsNavigationPopupFadingIn;
	private boolean fIsMenuPopupFadingIn;
	private boolean fIsMenuPopupFadingOut;
	private boolean fIsNavigationPopupFadingOut;
	
	private boolean fSearchEnabled;
	private MODE fNavigationMode;
	private IToolbarListener fToolbarListener;
	private ViewGroup fMenuPopup;
	private Activity fActivity;
	private boolean fTabletSearchExpandedMode;
	
	
	
	/**
	 * Title action in STANDARD mode, forwarding to the listener stored by setToolbarListener,
	 * which is also where this action is first installed.
	 */
	private IToolbarClicked fHomeClickedAction = new IToolbarClicked() {
		@Override
		public void onToolbarClicked() {
			fToolbarListener.onHomeClicked();
		}
	};
	
	/**
	 * Title action in LIST mode; it goes through onClick with the title view, so the dropdown
	 * toggles on its current visibility.
	 */
	private IToolbarClicked fNavClickedAction = new IToolbarClicked() {
		@Override
		public void onToolbarClicked() {
			onClick(fTitle);
		}
	};

	/**
	 * Milliseconds for every fade, for dropdown and overlay alike; the overlay dims only to
	 * FADE_ANIM_ALPHA, not to full opacity.
	 */
	public static final int ANIM_DURATION = 50;
	public static final float FADE_ANIM_ALPHA = 0.6f;
	/**
	 * Scratch rectangle reused to measure the title text on each touch-up; it is emptied before
	 * every measure.
	 */
	private static final Rect fRect = new Rect();

	public interface IToolbarListener {
		void onGroupSelected(int selectedGroupIndex);
		void onHomeClicked();
	}

	// action performed when the text part of the title is tapped
	private interface IToolbarClicked {
		void onToolbarClicked();
	}

	public CustomToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isSearchEnabled() {
		return fSearchEnabled;
	}

	/**
	 * Order matters here: the title is looked up first, and fActivity is stored before
	 * createMenuDropdown because that method attaches the menu click handler only when an activity
	 * is known. Each call adds another pair of popups to the parent.
	 */
	public void init(Activity activity) {
		
		fIsNavigationPopupShowing = false;
		fIsMenuPopupShowing = false;
		fNavigationMode = MODE.STANDARD;

		fTitle = (TextView) findViewById(R.id.title_toolbar);
		
		fActivity = activity;
		
		createMenuDropdown();
		
		createNavigationDropdown();
	}
	
	/**
	 * Drops the view and activity references and resets every popup flag; setTitle tolerates the
	 * cleared title afterwards.
	 */
	public void destroy() {
		fActivity = null;
		fTitle = null;
		fNavigationListView = null;
		fNavigationPopup = null;
		fMenuPopup = null;
		fMenuListView = null;
		fIsNavigationPopupFadingIn = false;
		fIsMenuPopupFadingIn = false;
		fIsMenuPopupFadingOut = false;
		fIsNavigationPopupFadingOut = false;
		fIsNavigationPopupShowing = false;
		fIsMenuPopupShowing = false;
	}

    /**
     * Selecting a group stores the index, tells the listener, retitles from the new position and
     * closes the dropdown. The metrics event fires only when the picked index differs from the
     * stored one, and uses the default all-remotes name when the adapter returns null for that
     * position.
     */
    public void setToolbarListener(IToolbarListener toolbarListener) {
		fToolbarListener = toolbarListener;
		
		if (fNavigationListView != null)
		{
			fNavigationListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	                ArrayAdapter<RemoteGroupDefinition> adapter = (ArrayAdapter<RemoteGroupDefinition>) fNavigationListView.getAdapter();
	                RemoteGroupDefinition selectedItem = adapter.getItem(i);
	                int lastSelectedGroup = getSelectedItemIndex();
	                if (lastSelectedGroup != i) {
	                	String groupName = selectedItem != null ? selectedItem.getLocalizedName(getContext()) : getContext().getString(R.string.app_default_group_all_remotes);
						MetricsEventHandler.trackEvent("navigation_bar", "change_active_remote_group", groupName, 0);
	                }
					fActionBarRemoteGroupSelIndex = i;
					fToolbarListener.onGroupSelected(i);
					String groupTitle = getNameByItemPosition(i);
					setTitle(groupTitle);
					hideNavigationPopup();
				}
			});
		}
		
		// The title starts in home mode here, whatever the current navigation mode is.
		if (fTitle != null)
			setTitleListener(fHomeClickedAction);
	}
	
	/**
	 * Replaces any earlier touch listener on the title, so only one title action is active at a
	 * time.
	 */
	private void setTitleListener(final IToolbarClicked action) {
		fTitle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the lift of a touch counts. For a title text measured 120 px wide, lifting
				// at x = 80 runs the action, while lifting at x = 150 does nothing.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//that way we intercept the touch gestures and decide whether the user clicked on the clickable part of the title view
					//clickable part is only the text part, no the part with the icon
					fRect.setEmpty();
					String title = fTitle.getText().toString();
					fTitle.getPaint().getTextBounds(title, 0, title.length(), fRect);
					if (event.getX() < fRect.width()) {
						action.onToolbarClicked();
					}
				}
				// Every touch event is consumed, down and move included, so the title's own click
				// handling never sees them.
				return true;
			}
		});
	}

	/**
	 * STANDARD hides the group dropdown at once without a fade, and only when the dropdown list
	 * exists; both modes then size the title to the display width minus the toolbar buttons.
	 */
	public void setNavigationMode(MODE mode) {
		fNavigationMode = mode;

		switch (fNavigationMode) {
		case STANDARD:
			if (fNavigationListView != null)
			{
				fNavigationPopup.setVisibility(GONE);
				setTitleListener(fHomeClickedAction);
			}
			break;
		case LIST:
			setTitleListener(fNavClickedAction);
			break;
		default:
			break;
		}
		
		fTitle.setLayoutParams(getToolbarLayoutParams());
		fTitle.setGravity(Gravity.CENTER_VERTICAL);
	}

	public boolean isTabletSearchExpandedMode() {
		return fTabletSearchExpandedMode;
	}

	/**
	 * Looks up the title if init has not run. The new title width depends on this flag, because
	 * getCalculatedTitleWidth subtracts the collapsed-search width instead of the plain buttons
	 * width when search is enabled.
	 */
	public void setSearchEnabled(boolean enabled) {
		fSearchEnabled = enabled;;
		
		if (fTitle == null) {
			fTitle = (TextView) findViewById(R.id.title_toolbar);
		}
		
		fTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_text_size));
		
		fTitle.setLayoutParams(getToolbarLayoutParams());
	}

	/**
	 * Expanded mode widens the title to the display width minus the expanded search view, and
	 * collapsing restores the width from getCalculatedTitleWidth. For a 1080 px display and a 400
	 * px expanded search width, the title gets 680 px.
	 */
	public void setTabletSearchExpandedMode(boolean expanded) {
		fTabletSearchExpandedMode = expanded;
		int actualWidth = getDisplayWidth();

		int rightMargin = 0;
		Toolbar.LayoutParams titleParams;
		if (fTitle == null) {
			fTitle = (TextView) findViewById(R.id.title_toolbar);
			// Fresh Toolbar params are set first so the width edit below works on
			// Toolbar.LayoutParams.
			titleParams = getToolbarLayoutParams();
			fTitle.setLayoutParams(titleParams);
		} else {
			titleParams = (Toolbar.LayoutParams) fTitle.getLayoutParams();
		}

		if (expanded) {
			rightMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_expanded_search_view_with_menu_buttons_width);
		}
	
		titleParams.width = expanded ? actualWidth - rightMargin : getCalculatedTitleWidth(actualWidth);
		fTitle.setLayoutParams(titleParams);
	}

	/**
	 * Lists menu items by title only. Text size and black colour are applied once when a row is
	 * inflated, and recycled rows reuse the holder stored as their tag.
	 */
	public static class MenuAdapter extends ArrayAdapter<MenuItem> {
		private class ViewHolder {
			TextView text;
		}

		private ArrayList<MenuItem> fMenuItems;
		private LayoutInflater fInflater;

		public MenuAdapter(Context context, ArrayList<MenuItem> items) {
			super(context, R.layout.menu_item, items);
			fMenuItems = items;
			fInflater = LayoutInflater.from(context);
		}
		
		public ArrayList<MenuItem> getMenuItems() {
			return fMenuItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem menuItem = getItem(position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = fInflater.inflate(R.layout.menu_item, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(android.R.id.text1);
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.toolbar_dropdown_text_size));
				holder.text.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(menuItem.getTitle());

			return convertView;
		}
	}

	/**
	 * The popup gets a fixed dropdown width and is placed below the view with id actual_toolbar,
	 * aligned to the parent's right edge, which needs the parent to be a RelativeLayout; its
	 * triangle is moved to the right end. A tapped item is handed to the activity as an
	 * options-menu selection before the menu closes.
	 */
	public void createMenuDropdown() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fMenuPopup = (ViewGroup) inflater.inflate(R.layout.custom_popup, null);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.toolbar_dropdown_width), LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.actual_toolbar);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.remotes_list_remote_desc_margin_end), 0);
		fMenuPopup.setLayoutParams(layoutParams);

		((ViewGroup) getParent()).addView(fMenuPopup);
		// Added hidden; only showDropdown makes it visible.
		fMenuPopup.setVisibility(GONE);

		View triangle = fMenuPopup.findViewById(R.id.triangle);
		LinearLayout.LayoutParams triangleParams = (LinearLayout.LayoutParams) triangle.getLayoutParams();

		triangleParams.gravity = Gravity.RIGHT;
		triangle.setLayoutParams(triangleParams);

		fMenuListView = (ListView) fMenuPopup.findViewById(R.id.listView);

		if (fActivity != null)
		{
			fMenuListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					fActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (MenuItem) adapterView.getItemAtPosition(i));
					hideMenu();
				}
			});
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// in case invocation is after destroy()
		if (fTitle == null) return;
		
		fTitle.setText(title);
	}

	/**
	 * A null adapter leaves both the old adapter and the title unchanged; otherwise the title is
	 * taken from position 0.
	 */
	public void setNavigationDropdown(ArrayAdapter<RemoteGroupDefinition> adapter) {
		if (fNavigationListView != null && adapter != null) {
			fNavigationListView.setAdapter(adapter);
			setTitle(getNameByItemPosition(0));
		}
	}

	public void setMenuDropdown(MenuAdapter adapter) {
		if (fMenuListView != null) {
			fMenuListView.setAdapter(adapter);
		}
	}

	/**
	 * Needs a MenuAdapter set through setMenuDropdown beforehand.
	 */
	public void notifyDatasetChanged() {
		MenuAdapter adapter = (MenuAdapter) fMenuListView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Moves only the list selection and the title; fActionBarRemoteGroupSelIndex is left for the
	 * caller to update.
	 */
	public void setNavigationSelectedIndex(int index) {
		if (fNavigationListView != null) {
			fNavigationListView.setSelection(index);
			setTitle(getNameByItemPosition(index));
		}
	}
	
	public void showTitle(boolean show)
	{
		if (fTitle == null) {
			fTitle = (TextView) findViewById(R.id.title_toolbar);
		}
		fTitle.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * Ignored while either dropdown is visible or any fade is running, so quick repeated taps
	 * cannot start overlapping animations.
	 */
	public void showNavigationPopup() {
		if (isShowPrevented()) return;
		showDropdown(fNavigationPopup);

		fIsNavigationPopupShowing = true;
		fIsNavigationPopupFadingIn = true;
		fIsNavigationPopupFadingOut = false;
	}

	/**
	 * Ignored unless the dropdown is showing and not already fading out; the view becomes GONE
	 * only when the fade ends.
	 */
	public void hideNavigationPopup() {
		if (!fIsNavigationPopupShowing || fIsNavigationPopupFadingOut) return;
		hideDropdown(fNavigationPopup);

		fIsNavigationPopupShowing = false;
		fIsNavigationPopupFadingOut = true;
		fIsNavigationPopupFadingIn = false;
	}

	public void showMenu() {
		if (isShowPrevented()) return;
		showDropdown(fMenuPopup);

		fIsMenuPopupShowing = true;
		fIsMenuPopupFadingIn = true;
		fIsMenuPopupFadingOut = false;
	}

	public void hideMenu() {
		if (!fIsMenuPopupShowing || fIsMenuPopupFadingOut) return;
		hideDropdown(fMenuPopup);

		fIsMenuPopupShowing = false;
		fIsMenuPopupFadingOut = true;
		fIsMenuPopupFadingIn = false;
	}

	/**
	 * Each hide checks its own flags again, so calling this while nothing is open does nothing.
	 */
	public void hideAllPopups() {
		if (fIsMenuPopupShowing) {
			hideMenu();
		}

		if (fIsNavigationPopupShowing) {
			hideNavigationPopup();
		}
	}

	/**
	 * The title toggles the group dropdown by its actual visibility. Any other view, such as the
	 * overlay that gets this toolbar as its click listener while a dropdown is shown, closes the
	 * group dropdown first and the menu only when the group dropdown is not open.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.title_toolbar) {

			if (fNavigationListView != null)
			{
				if (fNavigationPopup.getVisibility() == View.VISIBLE) {
					hideNavigationPopup();
				} else {
					showNavigationPopup();
				}
			}

		} else {
			if (fIsNavigationPopupShowing) {
				hideNavigationPopup();
			} else if (fIsMenuPopupShowing) {
				hideMenu();
			}
		}
	}

	public boolean isNavigationPopupShowing() {
		return fIsNavigationPopupShowing;
	}

	public boolean isMenuPopupShowing() {
		return fIsMenuPopupShowing;
	}

	/**
	 * The title width is the display width minus the room the buttons take, e.g. 1080 − 300 = 780
	 * px when the plain buttons width is 300 px.
	 */
	private int getCalculatedTitleWidth(int actualWidth) {
		int margin = getResources().getDimensionPixelSize(fSearchEnabled ? R.dimen.toolbar_collapsed_search_view_with_menu_buttons_width : R.dimen.toolbar_menu_buttons_width);
		return actualWidth - margin;
	}
	
	private Toolbar.LayoutParams getToolbarLayoutParams() {
		int width = getCalculatedTitleWidth(getDisplayWidth());
		return new Toolbar.LayoutParams(width, Toolbar.LayoutParams.MATCH_PARENT);
	}

	/**
	 * True while anything is on screen or animating, fade-outs included, so a new dropdown waits
	 * until a running hide has finished.
	 */
	private boolean isShowPrevented() {
		return fIsMenuPopupShowing || fIsMenuPopupFadingIn || fIsNavigationPopupShowing || fIsNavigationPopupFadingIn || fIsNavigationPopupFadingOut || fIsMenuPopupFadingOut;
	}

	private ObjectAnimator generateAlphaAnimator(Object target, float from, float to) {
		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(target, "alpha", from, to);
		fadeAnimator.setDuration(ANIM_DURATION);
		return fadeAnimator;
	}

	/**
	 * The parent must hold a view with id overlay. It is made visible and, through
	 * generateAlphaAnimatorSet, gets this toolbar as its click handler, so a tap outside the
	 * dropdown closes it.
	 */
	private void showDropdown(final ViewGroup popup) {
		popup.setVisibility(View.VISIBLE);

		final View overlay = ((ViewGroup) getParent()).findViewById(R.id.overlay);
		overlay.setVisibility(View.VISIBLE);

		AnimatorSet animatorSet = generateAlphaAnimatorSet(popup, overlay, true, CustomToolbar.this);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (popup == fNavigationPopup) {
					fIsNavigationPopupFadingIn = false;
				} else if (popup == fMenuPopup) {
					fIsMenuPopupFadingIn = false;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	/**
	 * Visibility stays as it is until the fade ends; then popup and overlay become GONE and that
	 * popup's fading-out flag is cleared.
	 */
	private void hideDropdown(final ViewGroup popup) {
		final View overlay = ((ViewGroup) getParent()).findViewById(R.id.overlay);

		AnimatorSet animatorSet = generateAlphaAnimatorSet(popup, overlay, false, null);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				popup.setVisibility(View.GONE);
				overlay.setVisibility(View.GONE);
				if (popup == fNavigationPopup){
					fIsNavigationPopupFadingOut = false;
				} else if (popup == fMenuPopup) {
					fIsMenuPopupFadingOut = false;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		// setOnClickListener marks a view clickable even when given null, so this turns that off
		// again and the hidden overlay no longer takes taps.
		overlay.setClickable(false);
	}

	/**
	 * Starts the popup and overlay fades together at once and sets the overlay listener. Fade-in
	 * takes the popup from 0 to 1 and the overlay from 0 to 0.6; fade-out runs the reverse.
	 */
	private AnimatorSet generateAlphaAnimatorSet(View target, View overlay, boolean fadeIn, OnClickListener overlayClickListener) {
		float startAlpha, endAlpha, overlayStart, overlayEnd;

		if (fadeIn) {
			endAlpha = 1f;
			startAlpha = 0f;
			overlayStart = 0f;
			overlayEnd = FADE_ANIM_ALPHA;
		} else {
			startAlpha = 1f;
			endAlpha = 0f;
			overlayStart = FADE_ANIM_ALPHA;
			overlayEnd = 0f;
		}

		AnimatorSet ans = new AnimatorSet();

		ObjectAnimator alphaAnim = generateAlphaAnimator(target, startAlpha, endAlpha);

		ObjectAnimator bgAlphaAnim = generateAlphaAnimator(overlay, overlayStart, overlayEnd);

		ans.playTogether(alphaAnim, bgAlphaAnim);
		ans.start();

		overlay.setOnClickListener(overlayClickListener);

		return ans;
	}

	/**
	 * Full width of the default display in pixels, used instead of the toolbar's own width.
	 */
	private int getDisplayWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = wm.getDefaultDisplay();
		Point size = new Point();
		defaultDisplay.getSize(size);
		return size.x;
	}

	/**
	 * Same popup layout as the menu, but placed at the parent's left with a left margin; no item
	 * handler is set here, setToolbarListener adds it.
	 */
	private void createNavigationDropdown() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fNavigationPopup = (ViewGroup) inflater.inflate(R.layout.custom_popup, null);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.toolbar_dropdown_width), LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.actual_toolbar);
		layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.remotes_list_remote_desc_margin_end), 0, 0, 0);
		fNavigationPopup.setLayoutParams(layoutParams);

		((ViewGroup) getParent()).addView(fNavigationPopup);
		fNavigationPopup.setVisibility(GONE);

		fNavigationListView = (ListView) fNavigationPopup.findViewById(R.id.listView);
	}

	/**
	 * A last active remote reported by the activity wins over the position, so the title names
	 * that remote. Otherwise the group at the position is read from the adapter, falling back to
	 * the all-remotes string when the item is null. In every case the app_remotes string and " | "
	 * are put in front.
	 */
	private String getNameByItemPosition(int position) {
		String defaultGroupTitle = getResources().getString(R.string.app_default_group_all_remotes);
		String retVal = defaultGroupTitle;
		
		RemoteDefinition currRDef = null;
		UUID rDefUUID = null;
		if (fActivity instanceof RemoteActivityBase) {
			rDefUUID = ((RemoteActivityBase)fActivity).getLastActiveRemote();
		}
		if (rDefUUID != null) {
			currRDef = Factory.getRemoteDefinition(rDefUUID);
			retVal = getResources().getString(currRDef.getLocalizedNameResID());
		} else {
			RemotesListGroupsAdapter adapter = (RemotesListGroupsAdapter)fNavigationListView.getAdapter();
			RemoteGroupDefinition currDef = adapter.getItem(position);
			if (currDef != null) 
				retVal = currDef.getLocalizedName(fActivity);
		}

		retVal = getResources().getString(R.string.app_remotes) + " | " + retVal;
		
		return retVal;
	}

	public int getSelectedItemIndex() {
		return fActionBarRemoteGroupSelIndex;
	}
	
	/**
	 * Both modes first switch the title action through setNavigationMode. LIST saves the active
	 * group's name, finds the first loaded group with the same localized name (index 0 if none
	 * matches), selects and titles it, and calls onGroupSelected(0) only when that index is 0 and
	 * the call did not come from the remotes list adapter. STANDARD titles the toolbar after the
	 * current remote when the activity provides one.
	 */
	public void setActionBarMode(CustomToolbar.MODE mode, boolean calledFromRemotesListAdapter) {
		setNavigationMode(mode);

		GroupManager groupManager = GroupManager.getInstance((AssistantApp) fActivity.getApplication());
		if (mode == CustomToolbar.MODE.LIST) {
			String lastSelectedGroupName = groupManager.getActiveGroup().getLocalizedName(getContext());
			groupManager.saveLastGroupName(lastSelectedGroupName);
			ArrayList<RemoteGroupDefinition> remoteGroupDefinitionList = groupManager.loadRemoteGroupDefinitions();

			int size = remoteGroupDefinitionList.size();
			fActionBarRemoteGroupSelIndex = 0;
			for (int i = 0; i < size; i++)
			{
				RemoteGroupDefinition remoteGroupDefinition = remoteGroupDefinitionList.get(i);
				if (remoteGroupDefinition.getLocalizedName(getContext()).equals(lastSelectedGroupName)) {
					fActionBarRemoteGroupSelIndex = i;
					break;
				}
			}

			setNavigationSelectedIndex(fActionBarRemoteGroupSelIndex);
			if (!calledFromRemotesListAdapter && fActionBarRemoteGroupSelIndex == 0)
				fToolbarListener.onGroupSelected(0);
			
		} else if (mode == CustomToolbar.MODE.STANDARD) {
			
			RemoteDefinition currRDef = null;
			if (fActivity instanceof RemoteActivityBase) {
				currRDef = ((RemoteActivityBase)fActivity).getCurrentRemote().getRemoteDef();
			}
			
			if (currRDef != null) {
				setTitle(getContext().getText(R.string.app_remotes) + " | " + getContext().getText(currRDef.getLocalizedNameResID()));
			}
		}
	}

	/**
	 * Needs a MenuAdapter set through setMenuDropdown; returns the list that adapter was built
	 * with.
	 */
	public ArrayList<MenuItem> getMenuItems() {
		return ((MenuAdapter) fMenuListView.getAdapter()).getMenuItems();
	}
}
