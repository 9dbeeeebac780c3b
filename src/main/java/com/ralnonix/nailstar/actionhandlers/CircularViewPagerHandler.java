/*
 * Makes a ViewPager wrap around at its ends. When the scroll state becomes idle, it checks the
 * page recorded by onPageSelected: the first page jumps without animation to the last, and the
 * last jumps to the first. The settling check reads mScrollState before it is updated, so it tests
 * the previous state.
 */
package com.ralnonix.nailstar.actionhandlers;

import android.support.v4.view.ViewPager;

public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener
{

	private ViewPager mViewPager;
	private int mCurrentPosition;
	private int mScrollState;

	public CircularViewPagerHandler(final ViewPager viewPager)
	{
		mViewPager = viewPager;
	}

	@Override
	public void onPageScrolled(final int i, final float v, final int i2)
	{

	}

	@Override
	public void onPageSelected(final int i)
	{
		mCurrentPosition = i;
	}

	@Override
	public void onPageScrollStateChanged(final int i)
	{
		handleScrollState(i);
		mScrollState = i;
	}

	private void handleScrollState(final int state)
	{
		if (state == ViewPager.SCROLL_STATE_IDLE)
		{
			setNextItemIfNeeded();
		}
	}

	private void setNextItemIfNeeded()
	{
		if (!isScrollStateSettling())
		{
			handleSetNextItem();
		}
	}

	private boolean isScrollStateSettling()
	{
		return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
	}

	private void handleSetNextItem()
	{
		// With 5 pages, lastPosition is 4: position 0 jumps to 4, position 4 jumps to 0, and other
		// pages stay where they are.
		final int lastPosition = mViewPager.getAdapter().getCount() - 1;
		if (mCurrentPosition == 0)
		{
			mViewPager.setCurrentItem(lastPosition, false);
		}
		else if (mCurrentPosition == lastPosition)
		{
			mViewPager.setCurrentItem(0, false);
		}
	}


}
