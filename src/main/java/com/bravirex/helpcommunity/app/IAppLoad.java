package com.bravirex.helpcommunity.app;

/**
 * 【app接口】
 */
public interface IAppLoad {



}
