package com.tj.base.uibase.activity;

/**
 *
 * 所有列表页面的父类
 */
public abstract class ListBaseActivity extends BaseActivity {

}
