/*
 * Inflates its own layout through the protected parent constructor, so the parent finds the shared
 * title, options, voice and result views by id in it. This class adds the title box, the expand
 * arrow and the picture. setTitleText shows the title collapsed to one line once it is laid out,
 * and attaches a click handler that animates the title's height and rotates the arrow.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrino.renjiao.pep.lisspeaking.R;

/**
 * View holder for question types 18 and 28: as types 7, 8, 9, 16 and 27, with a collapsible title
 * and a picture
 */
public class QuesType18Or28Holder extends QuesType7Or8Or9Or16Holder {
	private LinearLayout titleLayout;
	/** title */
	private TextView title;
	private View expandView;
	/** picture */
	private ImageView pic;

	/** Title heights are lineHeight * (lines + tiny), as in QuesType4Or5Or17Holder. */
	int defaultDescripLine = 1;
	int maxDescripLine = 12;
	float tiny = 0.245f;

	public QuesType18Or28Holder(Context _context) {
		super(_context, R.layout.item_homework_type18or28);
		titleLayout = (LinearLayout) getContainer().findViewById(R.id.description_layout);
		// The same TextView the parent looked up, kept here for the animations.
		title = getTitle();
		expandView = (ImageView) getContainer().findViewById(R.id.expand_view);
		pic = (ImageView) getContainer().findViewById(R.id.imageView_pic);
	}

	/**
	 * set background for titleLayout
	 * @param _type 0 practice, otherwise homework
	 */
	@SuppressWarnings("deprecation")
	public void setTitleLayoutBg(int _type) {
		if(_type == 0) {
			titleLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.exercise_title_color));
		} else {
			titleLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.homework_title_color));
		}
	}

	/**
	 * Setting title: collapsed to one line, a click on the title box expands or collapses it.
	 * @param _text null or "" leaves the title unchanged
	 */
	public void setTitleText(String _text) {
		if(_text != null && !_text.equals("")) {
			title.setText(_text);
			// Runs after the TextView has been laid out, when getLineCount() reflects the wrapped
			// text. The expand arrow appears only for titles longer than one line.
			title.post(new Runnable() {
				@Override
				public void run() {
					expandView.setVisibility(title.getLineCount()>defaultDescripLine ? View.VISIBLE : View.GONE);
					// One line's height is lineHeight * 1.245, e.g. a 40px line height gives 49px.
					title.setHeight((int)(title.getLineHeight()*(defaultDescripLine+tiny)));
				}
			});

			titleLayout.setOnClickListener(new View.OnClickListener() {
				// Starts false, so the first click expands.
				boolean isExpand;
				@Override
				public void onClick(View arg0) {
					// The flag lives in this listener, so each setTitleText call attaches a new
					// listener that starts collapsed.
					this.isExpand=!this.isExpand;
					// Stops any running height animation so the next one starts from the current
					// height.
					title.clearAnimation();
					final int startValue=title.getHeight();
					final int heightDelta;
					int durationMillis=350;
					if(this.isExpand){
						// Above 12 lines the height is capped and the title scrolls.
						if(title.getLineCount()>maxDescripLine){
							// Example: with a 40px line height and 15 lines the cap is 40 * 12.245
							// = 489.8, and from a collapsed 49px the delta is (int)(489.8 - 49) =
							// 440.
							heightDelta=(int)(title.getLineHeight()*(maxDescripLine+tiny)-startValue);
							title.setMovementMethod(ScrollingMovementMethod.getInstance());
						}else{
							heightDelta=(int)(title.getLineHeight()*(title.getLineCount()+tiny)-startValue);
						}
						RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						rotate.setDuration(durationMillis);
						// FillAfter keeps the arrow turned once the rotation ends, so the next
						// rotation starts from where it rests.
						rotate.setFillAfter(true);
						expandView.startAnimation(rotate);
					}else{
						// Collapsing heads back to the one-line height, so the delta is negative.
						heightDelta=(int)(title.getLineHeight()*(defaultDescripLine+tiny)-startValue);
						RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						rotate.setDuration(durationMillis);
						rotate.setFillAfter(true);
						expandView.startAnimation(rotate);
					}

					Animation heightAnimation=new Animation(){
						@Override
						protected void applyTransformation(float interpolatedTime,Transformation t) {
							// Sets the real height on every frame, so the title stays at
							// startValue + heightDelta once the animation ends.
							title.setHeight((int)(startValue+heightDelta*interpolatedTime));
						}
					};
					heightAnimation.setDuration(durationMillis);
					title.startAnimation(heightAnimation);
				}
			});
		}
	}

	public ImageView getPic() {
		return pic;
	}
}
