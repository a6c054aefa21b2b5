package com.obvanor.test;

// 案例：沿用CshapFragment页面
public class CasesFragment extends com.obvanor.Fragment.CshapFragment {}
