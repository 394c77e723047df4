/*
 * Holds the success result code and its message as shared constants.
 */
package com.ixrovio.kidgame.util;

public class ResultConstant {

	// 成功编号
	public static final int CODE_SUSESS = 1000;

	// 成功信息
	public static final String INFO_SUSESS = "成功";
}
