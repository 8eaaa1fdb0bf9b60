package com.garnolia.biz;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.x;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter  extends x{
	private List  views;
	public ViewPagerAdapter(List views)
	{
		this.views = views;
	}
	@Override
	public void a(View container, int position, Object object)
	{  
		((ViewPager)container).removeView((View)views.get(position));
	}

	@Override
	public void b(View container) {
		
	}

	@Override
	public int a()
	{
		 return views != null ? views.size() : 0; 
	}

	@Override
	public Object a(View container, int position) 
	{  
	    ((ViewPager) container).addView((View) views.get(position), 0);  
	    return views.get(position);
	} 
	@Override
	public boolean a(View view, Object object) {
			 return (view == object); 
	}

	@Override
	public void a(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable b() 
	{  
		return null; 
	}  

	@Override
	public void a(View container) {
		
	}
}
