/*
 * Signals a failed API rule check, passing the error code and message on to ApiException.
 */
package com.drabedex.sleepmusic.client;

/**
 * API 验证异常类
 *
 */
public class ApiRuleException extends ApiException {

	private static final long serialVersionUID = -7787145910600194272L;

	public ApiRuleException(String errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
}
