/*
 * Intro pager. onCreate loads the layout, binds one dot for each image from the dot container's
 * children, builds one full-screen ImageView for each entry of pageImages and hands them to the
 * pager adapter. Each page change updates the dots and records the page, and reaching the last
 * page reveals the enter button, whose click opens MainActivity. handleMessage moves the pager to
 * the recorded currentPage.
 */
package com.garnolia.guijj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnolia.biz.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import qi.ming.zi.R;

public class WelcomeActivity extends Activity implements Handler.Callback,
        ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;

    private List pageViews;

    private ImageButton openButton;

    /**
     * Index of the selected page, from 0 to pageImages.length - 1; onPageSelected keeps it up to
     * date and handleMessage reads it.
     */
    private int currentPage;

    private ImageView[] dots;

    /**
     * Sets the page count: the dots, the pages and the last-page check all use this length, so the
     * dot container in the layout needs at least this many children.
     */
    private static final int pageImages[] = { R.drawable.a, R.drawable.b,
            R.drawable.c, };

    /**
     * Enables every dot, then disables the one at position, so the disabled state marks the
     * current page. For example, position 1 of 3 leaves dots 0 and 2 enabled.
     */
    private void updateDots(int position) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setEnabled(true);
        }
        dots[position].setEnabled(false);
    }

    public void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[pageImages.length];
        for (int i = 0; i < pageImages.length; i++) {
            // The dots are the container's first pageImages.length children, taken in order; any
            // child that is not an ImageView fails the cast.
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }

        currentPage = 0;
        dots[currentPage].setEnabled(false);

    }

    // 页面切换时更新指示点，到最后一页时显示进入按钮
    @Override
    public void onPageSelected(int position) {
        updateDots(position);
        currentPage = position;
        // Once shown, the button stays visible even if the user swipes back to an earlier page.
        if (position == pageImages.length - 1) {
            openButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the message go on to the Handler's own handleMessage.
        viewPager.setCurrentItem(currentPage);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Must come after setContentView, because initDots looks up R.id.ll in that layout.
        initDots();

        // 实例化各个界面
        pageViews = new ArrayList();
        // All the page views share this single LayoutParams instance.
        RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pageImages.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(ip);
            iv.setBackgroundResource(pageImages[i]);
            pageViews.add(iv);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        openButton = (ImageButton) findViewById(R.id.imgBtOpenMain);
        openButton.setOnClickListener(new OpenMainClickListener(this));
        // Hidden until onPageSelected() reaches the last page.
        openButton.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu stays empty.
        return true;
    }

}
