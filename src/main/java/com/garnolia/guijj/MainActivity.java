/*
 * Main screen. onCreate shows a splash layout while it inflates the real layout off-screen, finds
 * the CustomWebView and progress bar in it, starts loading the homepage and creates the static
 * handler that the WebView's listeners post to. MainHandler swaps in the real layout once progress
 * first passes 50 and handles download and progress-bar messages. MenuClickListener and onKeyDown
 * handle menu actions and back navigation, and finish releases the update checker obtained in
 * onCreate.
 */
package com.garnolia.guijj;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.garnolia.biz.UpdateChecker;
import com.garnolia.customwebview.CustomWebView;
import com.garnolia.net.NetworkUtil;

import java.io.File;

import qi.ming.zi.R;

public class MainActivity extends InstrumentedActivity{

	CustomWebView webView;
	UpdateChecker helper;
	ProgressBar progressBar;
	MenuItem settingsItem;
	MenuItem checkUpdateItem;
	MenuItem refreshItem;
	MenuItem exitItem;
	View mainView;
	/**
	 * Set by the first back press once WebView history is used up; the next such press clears it
	 * and finishes the activity.
	 */
	private Boolean exitPending;
	private String currentTime;

	private MenuItem.OnMenuItemClickListener menuClickListener = new MenuClickListener(this);

    // 是否第一次加载
    boolean firstLoad;

    /**
     * Static so that the WebView listeners, which hold no reference to the activity, can post to
     * it. initHandler reassigns it on every onCreate.
     */
    public static Handler handler;

    private void initHandler(){
    	handler = new MainHandler(this);
    }
    
	/**
	 * Takes the text after the last slash as a file name and looks for that file at the top of
	 * external storage. For example, a URL ending in /dir/app.apk checks for app.apk. With no
	 * slash, lastIndexOf gives -1 and the whole URL becomes the name, and any query string stays
	 * part of the name.
	 */
	final boolean isDownloaded(String url){
		int i = url.lastIndexOf("/");
		String fn=url.substring(i+1);
	    File f = new File(Environment.getExternalStorageDirectory(), fn);
	    if (f.exists())
	    {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * True only for the MEDIA_MOUNTED state; read-only mounts and every other state count as not
	 * mounted.
	 */
	final boolean isSdCardMounted(){
	    boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    
	    if(isSDPresent){
	    	return true;
	    }
	    return false;
	}
	
	private void initProgressBar() {
        // The lookup is done in mainView, not the content view, because the splash layout is still
        // the one shown.
        progressBar = (ProgressBar) mainView
                .findViewById(R.id.myprogressbar);

    }    
    
	// 初始化WebView
    @SuppressLint("NewApi")
	private void initWebView() {
        webView = (CustomWebView) mainView.findViewById(R.id.mywebview);
        
        // The cache is cleared only when some network is connected, so that offline the
        // cache-first mode can still serve stored pages. Offline, a toast is shown, but the
        // homepage load is still attempted.
        NetworkUtil util = new NetworkUtil(this);
        boolean isNetworkAvailable = util.isAnyNetworkConnected();
        if (isNetworkAvailable){
            webView.clearWebCache();
        }
        else{
        	Toast.makeText(MainActivity.this, "没有可用的网络", Toast.LENGTH_LONG).show();
        }
        
        webView.loadUrl(getString(R.string.homepage));
        // setLayerType exists only from HONEYCOMB on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
    }

    @Override
    public void finish()
    {
        // Both the exit menu item and the second back press reach this, so the checker is released
        // on every exit path that goes through finish.
        helper.release();

        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The splash stays visible while the WebView loads inside the detached mainView;
		// MainHandler calls setContentView(mainView) once progress first passes 50.
		setContentView(R.layout.splash);
        mainView = LayoutInflater.from(this).inflate(R.layout.activity_main, null, false);
        this.initWebView();
        this.initProgressBar();
        // Callbacks from the load started above arrive on the main thread, so they cannot run
        // before onCreate returns, and by then handler is assigned.
        this.initHandler();
        firstLoad = true;
        this.exitPending = false;
        helper = UpdateChecker.getInstance(this);
        System.out.println("当前时间" + currentTime);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		settingsItem = menu.findItem(R.id.action_settings);
		checkUpdateItem = menu.findItem(R.id.check_update);
		refreshItem = menu.findItem(R.id.refresh);
		exitItem = menu.findItem(R.id.exit);
		// One listener serves all four items and tells them apart by comparing the item with these
		// fields, so the fields must stay in step with the ids in the menu resource.
		settingsItem.setOnMenuItemClickListener(menuClickListener);
		checkUpdateItem.setOnMenuItemClickListener(menuClickListener);
		refreshItem.setOnMenuItemClickListener(menuClickListener);
		exitItem.setOnMenuItemClickListener(menuClickListener);
		
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		    if (webView.canGoBack()) {
		    	webView.goBack();
		    } else {
		    	// When there is no history, the first press only warns and sets exitPending; the
		    	// next press clears it and finishes.
		    	if (!exitPending){
			    	Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_LONG).show();
			    	exitPending = true;
		    	}else{
		    		exitPending = false;
			        finish();		    		
		    	}
		    }
		    // Back is always consumed, so pressing it never lets the system close the activity
		    // directly.
		    return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
