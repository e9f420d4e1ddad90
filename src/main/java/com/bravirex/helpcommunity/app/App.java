/*
 * Keeps one App in the public static instance field, created by getIntance on its first call.
 */
package com.bravirex.helpcommunity.app;

/**
 * 【app】
 */
public class App {

    /**
     * 单例
     */
    public static App instance;
    public App getIntance(){
        if(instance==null){
            instance = new App();
        }

        return instance;
    }

    public App() {



    }
}
