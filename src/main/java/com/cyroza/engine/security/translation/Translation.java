/*
 * Holds one Chinese/English text pair parsed from a remote JSON record and picks the text for a
 * language code: "en" gives english, "zh" gives chinese, and any other code gives null.
 */
package com.cyroza.engine.security.translation;

/**
 * 一条远程翻译JSON文件中的记录，中英文键值对。给出中文或英文的字符串值。
 */
public final class Translation {

	public String chinese;
	public String english;

	/**
	 * 给出实体记录中只需要的语言的文本内容。
	 * 
	 * @param language
	 *            语言类型
	 * @return 对应语言的文本，语言不支持时为null
	 */
	public final String forLanguage(String language) {
		String value = null;
		if ("en".equals(language)) {
			value = english;
		} else if ("zh".equals(language)) {
			value = chinese;
		}
		return value;
	}
}
