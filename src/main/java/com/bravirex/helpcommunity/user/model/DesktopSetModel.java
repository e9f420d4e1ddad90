package com.bravirex.helpcommunity.user.model;

/**
 * 桌面配置
 */
public class DesktopSetModel extends GsonObject {

}
