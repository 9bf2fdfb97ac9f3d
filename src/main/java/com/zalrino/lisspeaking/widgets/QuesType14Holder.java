/*
 * Builds the type 7/8/9/16 page, then hides its title and shows the picture view found in that
 * same layout; everything else, including setResultDisplay, is inherited.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalrino.renjiao.pep.lisspeaking.R;

/** View holder for question type 14: as types 7, 8, 9, 16 and 27, with a picture in place of the title */
public class QuesType14Holder extends QuesType7Or8Or9Or16Holder {
	/** picture */
	private ImageView pic;

	public QuesType14Holder(Context _context) {
		super(_context);
		setTitleVisibility(false);
		pic = (ImageView) getContainer().findViewById(R.id.imageView_pic);
		pic.setVisibility(View.VISIBLE);
	}

	public ImageView getPic() {
		return pic;
	}
}
