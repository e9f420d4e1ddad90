/*
 * Provides one shared Behavior, created by the first getInstance call and returned by every later
 * call; record takes any object as a point.
 */
package com.bravirex.helpcommunity.app.control;

/**
 * 【app】
 * 用户操作的路径收集
 *
 */
public class Behavior {
    /**
     * 单例
     */
    public static Behavior instance;

    public static Behavior getInstance() {
        if (instance == null) {
            instance = new Behavior();
        }

        return instance;
    }

    /**
     * 构造
     */
    public Behavior() {

    }

    /**
     * 记录用户操作path
     */
    public void record(Object point) {

    }
}
