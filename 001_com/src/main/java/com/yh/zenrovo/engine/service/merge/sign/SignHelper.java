/*
 * Calls an external signing component by reflection. Each public method looks up one component
 * method by name and parameter types and casts its result. The component class comes from
 * configuration, or a default, and is created once per helper on the first call. Lookup failures
 * and component failures become IllegalStateException.
 */
package com.yh.zenrovo.engine.service.merge.sign;

import com.yh.zenrovo.manager.core.ConfigStore;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import lombok.Data;
import org.apache.commons.lang.StringUtils;

/**
 * 签章组件（OES）调用：按配置 External.OESClassName 加载组件类，用反射调用其方法
 */
public class SignHelper {

	public static final String OES_CLASS_KEY = "External.OESClassName";

	public static final String DEFAULT_OES_CLASS = "yh.oes.OesTestJar";

	private Object oes;

	private byte[] sealData;

	/**
	 * 请求中的印章数据（Base64）
	 */
	public void loadSealData(String base64) {
		// Blank input clears earlier seal data; the text is trimmed before decoding, and invalid
		// Base64 throws IllegalArgumentException.
		sealData = StringUtils.isBlank(base64) ? null : Base64.getDecoder().decode(base64.trim());
	}

	public ProviderInfo getProviderInfo() {
		// The component must return a Map; missing keys leave fields null, and a non-String value
		// fails the cast.
		Map<?, ?> info = (Map<?, ?>) call("getProviderInfo", new Class<?>[0]);
		ProviderInfo providerInfo = new ProviderInfo();
		providerInfo.setCompany((String) info.get("company"));
		providerInfo.setProviderName((String) info.get("providerName"));
		providerInfo.setVersion((String) info.get("version"));
		return providerInfo;
	}

	/**
	 * 请求带有印章数据时用它，否则取组件的印章
	 */
	public byte[] getSealBytes() {
		if (sealData != null)
			return sealData;
		// Not cached: each call asks the component again.
		return (byte[]) call("getSeal", new Class<?>[0]);
	}

	public String getDigestMethod() {
		return (String) call("getDigestMethod", new Class<?>[0]);
	}

	public byte[] computeDigest(InputStream data, String digestMethod) {
		return (byte[]) call("digest", new Class<?>[]{InputStream.class, String.class}, data, digestMethod);
	}

	public String getSignatureMethod() {
		return (String) call("getSignMethod", new Class<?>[0]);
	}

	public byte[] signValue(String docProperty, byte[] data, String signMethod, Date dateTime) {
		return (byte[]) call("sign", new Class<?>[]{String.class, byte[].class, String.class, Date.class},
				docProperty, data, signMethod, dateTime);
	}

	public String getSignatureTime() {
		return (String) call("getSignDateTime", new Class<?>[0]);
	}

	private Object call(String name, Class<?>[] types, Object... args) {
		try {
			Object target = getOes();
			// getMethod finds only public methods, so the component must declare them public with
			// exactly these parameter types.
			Method method = target.getClass().getMethod(name, types);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Passes on the component's own exception as the cause, not the reflection wrapper.
			throw new IllegalStateException("签章组件调用失败: " + name, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("签章组件调用失败: " + name, e);
		}
	}

	//首次使用时才加载组件，验证、查询、删除不需要组件
	private Object getOes() throws ReflectiveOperationException {
		if (oes == null) {
			String className = ConfigStore.get(OES_CLASS_KEY);
			if (StringUtils.isBlank(className))
				className = DEFAULT_OES_CLASS;
			// A blank setting falls back to the default; the name is trimmed, and the class needs
			// an accessible no-argument constructor.
			oes = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		}
		return oes;
	}

	@Data
	public static class ProviderInfo {
		private String company;
		private String providerName;
		private String version;
	}
}
