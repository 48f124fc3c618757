package net.bririvex.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.bririvex.assistant.R;

/**
 * The expander of a class row: shown only for containers, open or closed.
 */
public class CollapseImageView extends ImageView {

	public CollapseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAvailable(boolean isContainer) {
		setVisibility(isContainer ? VISIBLE : INVISIBLE);
	}

	public void setOpened(boolean opened) {
		setImageResource(opened ? R.drawable.ic_folder_open : R.drawable.ic_folder_closed);
	}
}
