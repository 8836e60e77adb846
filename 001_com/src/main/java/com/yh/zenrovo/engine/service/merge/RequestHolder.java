/*
 * Keeps the current thread's sign request in a ThreadLocal.
 */
package com.yh.zenrovo.engine.service.merge;

import com.yh.zenrovo.xml.SignRequest;

/**
 * 当前线程正在处理的签章请求（删除选项、验证参数）
 */
public class RequestHolder {

	private static final ThreadLocal<SignRequest> CURRENT = new ThreadLocal<>();

	public static void set(SignRequest request) {
		CURRENT.set(request);
	}

	public static void clear() {
		CURRENT.remove();
	}

	/**
	 * 未设置时返回空请求
	 */
	public static SignRequest current() {
		SignRequest request = CURRENT.get();
		// With no request set, each call returns a new empty object, so changes made to it are
		// lost.
		return request != null ? request : new SignRequest();
	}
}
