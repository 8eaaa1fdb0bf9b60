/*
 * PagerAdapter over a fixed list of prebuilt Views, where each page object is the View itself,
 * added to the ViewPager when instantiated and removed when destroyed. A null list gives zero
 * pages, and saving or restoring state does nothing.
 */
package com.garnolia.biz;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter  extends PagerAdapter{
	private List  views;
	public ViewPagerAdapter(List views)
	{
		this.views = views;
	}
	@Override
	public void destroyItem(View container, int position, Object object)
	{  
		((ViewPager)container).removeView((View)views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount()
	{
		 return views != null ? views.size() : 0; 
	}

	@Override
	public Object instantiateItem(View container, int position) 
	{  
	    ((ViewPager) container).addView((View) views.get(position), 0);  
	    // Returning the same View that was added is what lets isViewFromObject match pages by
	    // identity.
	    return views.get(position);
	} 
	@Override
	public boolean isViewFromObject(View view, Object object) {
			 return (view == object); 
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() 
	{  
		return null; 
	}  

	@Override
	public void startUpdate(View container) {
		
	}
}
