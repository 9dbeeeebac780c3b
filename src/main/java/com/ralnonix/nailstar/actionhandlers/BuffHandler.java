/*
 * Drags a buffing view by touch and, while it moves inside its allowed band, raises the shared
 * nail shine and the nail view's alpha. The state is static: one lazily created player and the
 * finger-to-margin offsets set on ACTION_DOWN, which every later MOVE depends on. MOVE returns the
 * updated layout params and every other action returns null.
 */
package com.ralnonix.nailstar.actionhandlers;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.models.Nails;

public class BuffHandler
{
	private static MediaPlayer buffNailPlayer;
	private static int _xDelta;
	private static int _yDelta;

	public static RelativeLayout.LayoutParams buffNails(final View root, MotionEvent event, Context context, ImageView nailView, int displayWidth, int displayHeight)
	{
		RelativeLayout.LayoutParams layoutParams;
		if (buffNailPlayer == null)
		{
			buffNailPlayer = MediaPlayer.create(context, R.raw.bufferaudio);
		}
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
				_xDelta = X - layoutParams.leftMargin;
				_yDelta = Y - layoutParams.topMargin;
				break;
			case MotionEvent.ACTION_UP:
				buffNailPlayer.pause();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				boolean okX = false;
				boolean okY = false;

				if (!buffNailPlayer.isPlaying())
				{
					buffNailPlayer.start();
				}

				// Only width is divided by 5, so the left margin must fall strictly between
				// displayWidth - width and displayWidth - width/5; for example, width 100 on a
				// 1000-wide display allows 901..979.
				if (X - _xDelta > displayWidth - root.getWidth() && X - _xDelta < (displayWidth - root.getWidth() / 5))
				{
					okX = true;
				}
				if (Y - _yDelta > 0 && Y - _yDelta < (displayHeight - root.getHeight()))
				{
					okY = true;
				}

				layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();


				if (okX)
				{
					layoutParams.leftMargin = X - _xDelta;
				}
				if (okY)
				{
					layoutParams.topMargin = Y - _yDelta;
				}
				// min(..., 0) keeps the right and bottom margins at zero or below, which lets the
				// view reach past the parent's edge.
				layoutParams.rightMargin = Math.min(displayWidth - root.getWidth() - layoutParams.leftMargin, 0);
				layoutParams.bottomMargin = Math.min(displayHeight - root.getHeight() - layoutParams.topMargin, 0);
				root.setLayoutParams(layoutParams);

				if (okX || okY)
				{
					if (Nails.getInstance().getNailShine() < 1f)
					{
						// Each qualifying MOVE adds 0.01, so about 100 moves take shine to its cap
						// of 1; alpha scales it to 0..255, for example 0.5 gives 127.
						float shine = Nails.getInstance().getNailShine() + 0.01f;
						if (shine > 1f)
						{
							shine = 1f;
						}
						Nails.getInstance().setNailShine(shine);
						nailView.setAlpha((int) (shine * 255));
					}
				}

				return layoutParams;
		}
		return null;

	}

}
