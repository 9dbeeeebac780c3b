/*
 * Drags a cotton-ball view by touch and, on each MOVE, draws a stroke on the shared painting view
 * and may knock nearby decorations off the nail. ACTION_DOWN records the finger offsets, MOVE
 * repositions and draws, and ACTION_UP resets the previous point and pauses the sound. All of this
 * state is static and shared across calls.
 */
package com.ralnonix.nailstar.actionhandlers;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.models.Decoration;
import com.ralnonix.nailstar.models.Nails;

import java.util.Random;

public class CleanHandler
{
	private static MediaPlayer cleanNailPlayer;
	private static int _xDelta;
	private static int _yDelta;
	private static int previousX = -1;
	private static int previousY = -1;

	public static RelativeLayout.LayoutParams cleanNails(final View root, MotionEvent event, Context context, FrameLayout parentLayout, int displayWidth, int displayHeight)
	{
		RelativeLayout.LayoutParams layoutParams;
		if (cleanNailPlayer == null)
		{
			cleanNailPlayer = MediaPlayer.create(context, R.raw.cottonballaudio);
		}
		final int deviceX = (int) event.getRawX();
		final int deviceY = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
				_xDelta = deviceX - layoutParams.leftMargin;
				_yDelta = deviceY - layoutParams.topMargin;
				break;
			case MotionEvent.ACTION_UP:
				previousX = -1;
				previousY = -1;
				cleanNailPlayer.pause();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				boolean okX = false;
				boolean okY = false;

				if (!cleanNailPlayer.isPlaying())
				{
					cleanNailPlayer.start();
				}
				layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
				// The bounds use Constants sizes, and at most half the view may leave the screen;
				// for example, width 100 on a 1000-wide display allows left margins -49..949.
				if (deviceX - _xDelta > (-1 * root.getWidth() / 2) && deviceX - _xDelta < (Constants.kDisplayWidth - root.getWidth() / 2))
				{
					okX = true;
				}
				if (deviceY - _yDelta > (-1 * root.getHeight() / 2) && deviceY - _yDelta < (Constants.kDisplayHeight - root.getHeight() / 2))
				{
					okY = true;
				}
				if (okX)
				{
					layoutParams.leftMargin = deviceX - _xDelta;
				}
				if (okY)
				{
					layoutParams.topMargin = deviceY - _yDelta;
				}
				layoutParams.rightMargin = Math.min(displayWidth - root.getWidth() - layoutParams.leftMargin, 0);
				layoutParams.bottomMargin = Math.min(displayHeight - root.getHeight() - layoutParams.topMargin, 0);
				root.setLayoutParams(layoutParams);
				// The -1 sentinel, which ACTION_UP resets, skips the first MOVE of a gesture so
				// that separate touches are never joined; both y values are shifted up by
				// squareViewY.
				if (previousX != -1 && previousY != -1)
				{
					int squareHeightPadding = Constants.squareViewY;
					Nails.getInstance().getPaintingView().draw(previousX, previousY - squareHeightPadding, deviceX, deviceY - squareHeightPadding, true);
				}
				previousX = deviceX;
				previousY = deviceY;
				// Knock nearby decorations off the nail with a random fall animation
				for (int i = 0; i < Nails.getInstance().getDecorations().size(); i++)
				{
					final Decoration decoration = Nails.getInstance().getDecorations().get(i);
					int xOffset = deviceX - _xDelta + root.getWidth() / 2;
					int yOffset = deviceY - _yDelta + root.getHeight() / 2;
					int decorationCenterX = (int) (decoration.getCenterX() * Constants.kDisplayWidth);
					// Decoration centers are fractions scaled by kDisplayWidth on both axes, and
					// they count as hit within a fifth of the display width of the view's center.
					int decorationCenterY = (int) (decoration.getCenterY() * Constants.kDisplayWidth + Constants.squareViewY);
					if ((Math.abs(xOffset - decorationCenterX) < Constants.kDisplayWidth/5) && Math.abs(yOffset - decorationCenterY) < Constants.kDisplayWidth/5)
					{
						final Random random = new Random();
						// nextInt(100) > 50 is true for 49 of the 100 values.
						if (random.nextInt(100) > 50)
						{
							for (int j = 0; j < parentLayout.getChildCount(); j++)
							{
								if (parentLayout.getChildAt(j).getId() == decoration.getId())
								{
									final View view = parentLayout.getChildAt(j);
									// Decrementing i makes the outer loop revisit the element that
									// shifts into the removed slot.
									Nails.getInstance().getDecorations().remove(i--);
									view.startAnimation(createAnimation(random, Constants.kDisplayWidth, Constants.kDisplayHeight));
								}
							}
						}
					}
				}
				return layoutParams;
		}
		return null;

	}

	/**
	 * xAdd spans about -2w to +2w and yAdd spans h to 2h-1, and the duration is twice the distance
	 * in ms. For example, w 1000 and h 2000 with draws 750 and 500 give 1000 and 2500, a distance
	 * of 2692 and 5384 ms. fillAfter keeps the view at the end point.
	 */
	public static TranslateAnimation createAnimation(Random random, int w, int h)
	{
		int xAdd = (random.nextInt(w) - w / 2) * 4;
		int yAdd = random.nextInt(h) + h;

		final TranslateAnimation translateAnimation = new TranslateAnimation(0,
				xAdd, 0, yAdd);
		int dist = (int) Math.sqrt(xAdd * xAdd + yAdd * yAdd);
		translateAnimation.setDuration(dist * 2);
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

}
