package com.obvanor.test;

// 帖子：沿用早安日签页面
public class PostFragment extends com.obvanor.Fragment.DayShareFragment {}
