package com.bravirex.helpcommunity.user.model;

/**
 * 紧急呼叫配置
 */
public class EmergencySetModel extends GsonObject {

}
