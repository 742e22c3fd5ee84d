package com.dalrirex;

/**
 * 应用程序异常（网络、IO 等）
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;
}
