/*
 * Holds request base URLs in static fields that a static initializer sets when the class loads.
 * The initializer picks a URL set by build environment, and a non-empty "tutu.server" system
 * property then replaces all three URLs. currentInfUrl can be swapped later through a synchronized
 * setter and getter, while defaultInfUrl keeps its startup value.
 */
package com.alsania.net;

/**
 * 大接口地址管理类
 */
public class HostConfig {

    /** 抽奖活动开始时间 */
    public static String eventTime = "2014年12月19日 15:00:00";
    /** 抽奖活动地址 */
    public static String showLuckUrl = "http://game.vendor.example/luck/";


    /** 当前INF地址 */
    public static String defaultInfUrl;
    public static String currentInfUrl;
    public static String apiBaseUrl;
    /**
     * The setter and getter share the class lock, so a URL set on one thread is visible to getters
     * on other threads. apiBaseUrl has no setter and no lock.
     */
    public synchronized static void setCurrentInfUrl(String url){
        currentInfUrl = url;
    }

    public synchronized static String getCurrentInfUrl(){
        return currentInfUrl;
    }

    public static String getApiBaseUrl(){
        return apiBaseUrl;
    }

    /**
     * The value is fixed at "remote", which matches neither case label, so the initializer always
     * takes the default branch.
     */
    public static  String getBuildEnv() {
        return "remote";
    }

    static {
        switch (getBuildEnv()){
            case "local":
                defaultInfUrl = "http://192.168.84.69/inf";
                currentInfUrl = "http://192.168.84.69/inf";
                apiBaseUrl  = "http://192.168.84.111:8112";
                break;
            case "remoteTest":
                defaultInfUrl = "https://e1test.vendor.example/inf";
                currentInfUrl = "https://e1test.vendor.example/inf";
                apiBaseUrl  = "https://e2test.vendor.example";
                break;
            default:
                defaultInfUrl = "https://e1.vendor.example/inf";
                currentInfUrl = "https://e1.vendor.example/inf";
                apiBaseUrl  = "https://e2.vendor.example";
                break;
        }
        // The "tutu.server" system property (e.g. http://127.0.0.1:8080) points every request at
        // that server instead: inf scripts under <server>/inf, v2 paths under <server>.
        String server = System.getProperty("tutu.server");
        if (server != null && server.length() > 0) {
            defaultInfUrl = server + "/inf";
            currentInfUrl = defaultInfUrl;
            apiBaseUrl = server;
        }
    }

}
