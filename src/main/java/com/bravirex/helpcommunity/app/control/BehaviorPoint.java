package com.bravirex.helpcommunity.app.control;

/**
 * 用户操作的路径收集 【 - 】
 * 节点
 */
public class BehaviorPoint {
    /**
     * 操作当前页面
     */
    private String page;

    /**
     * 操作时间
     */
    private String time;
}
