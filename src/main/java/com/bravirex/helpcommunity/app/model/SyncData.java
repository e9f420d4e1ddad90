/*
 * Carries a SkillCategoryModel and an SHandCategoryModel together as two public fields, with no
 * methods.
 */
package com.bravirex.helpcommunity.app.model;

import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;

/**
 * 【app】 通用的数据同步(活动)数据Model
 */
public class SyncData {

    public SkillCategoryModel skillcategory;
    public SHandCategoryModel secondcategory;
}
