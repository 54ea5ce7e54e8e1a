package zj.health.fydr.tencent.weibo;

/**
 * String checks for request parameters.
 */
public class QStrOperate {

	/**
	 * True when the string is neither null nor empty.
	 */
	public static boolean hasValue(String str) {
		return str != null && str.length() > 0;
	}
}
