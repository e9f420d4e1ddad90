/*
 * Provides one shared Setting, built on the first getInstance call and returned again by every
 * later call.
 */
package com.bravirex.helpcommunity.app.control;

/**
 * 【app】
 * app维护
 *
 */
public class Setting {
    /**
     * 单例
     */
    public static Setting instance;

    public static Setting getInstance() {
        if (instance == null) {
            instance = new Setting();
        }

        return instance;
    }

    /**
     * 构造
     */
    public Setting() {

    }
}
