/*
 * Names the hash for Utils.getEncryptionDecode, which UtilsTest shows returns lower-case hex.
 */
package com.zenmevia.zhuanqianmao.extend;

/**
 * 摘要算法
 */
public enum Secret {
	MD5, SHA1, SHA256, SHA384, SHA512
}
