/*
 * Declares a single callback through which a fragment can handle a back-button press and return a
 * boolean.
 */
package com.obbedex.store.web;

public interface FragmentBackHandler {

	/**
	 * 处理点击返回按钮的逻辑
	 */
	boolean onBackPressed();

}
