/*
 * Keeps one shared Sync, created when getInstance first finds the static field null.
 */
package com.bravirex.helpcommunity.app.control;

/**
 * 数据管理 【 - 】
 *
 */
public class Sync {
    /**
     * 单例
     */
    public static Sync instance;
    public static Sync getInstance(){
        if(instance==null){
            instance = new Sync();
        }

        return instance;
    }

    /**
     * 构造
     */
    public Sync(){

    }

}
