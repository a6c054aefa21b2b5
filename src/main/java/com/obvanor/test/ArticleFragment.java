package com.obvanor.test;

// 文章：沿用左右分类页面
public class ArticleFragment extends com.obvanor.Fragment.ClassifyNewFragment {}
