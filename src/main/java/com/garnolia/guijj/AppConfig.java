/*
 * Static state shared by two classes: PageLoadClient records a failed URL and raises
 * pendingUrlLoad, and MenuClickListener's refresh loads that URL and clears the flag.
 */
package com.garnolia.guijj;

/**
 * 程序设置
 */
public class AppConfig {
    
    // 是否等待加载
    public static boolean pendingUrlLoad = false;
    
    // 首页地址
    public static String homeUrl = "m.portal.example";

    public static String getHomeUrl() {
        return homeUrl;
    }

    public static void setHomeUrl(String homeUrl) {
        AppConfig.homeUrl = homeUrl;
    }

    public static void setPendingUrlLoad(boolean pendingUrlLoad) {
        AppConfig.pendingUrlLoad = pendingUrlLoad;
    }
    

}
