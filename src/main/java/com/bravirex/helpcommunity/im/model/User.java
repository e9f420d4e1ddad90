package com.bravirex.helpcommunity.im.model;

/**
 * 联系人（花名册中的一个用户）
 */
public class User {
}
