/*
 * Converts identifiers between camel case and underscore form; null passes through both methods
 * unchanged.
 */
package cn.zalrabex.util.helper;

/**
 * 字符串命名转换：驼峰与下划线
 */
public class StringAdvUtils {

    private StringAdvUtils() {
    }

    /**
     * 驼峰转下划线，如 customerName 转为 customer_name
     */
    public static String underscore(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isUpperCase(c)) {
                // No underscore is added before a leading capital or after an existing underscore.
                // "CustomerName" gives customer_name and "a_B" gives a_b.
                if (i > 0 && str.charAt(i - 1) != '_') {
                    builder.append('_');
                }
                builder.append(Character.toLowerCase(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * 下划线转驼峰，如 customer_name 转为 customerName；不含下划线时原样返回
     */
    public static String camelcase(String str) {
        if (str == null || str.indexOf('_') < 0) {
            return str;
        }
        StringBuilder builder = new StringBuilder();
        boolean upper = false;
        // The input is lower-cased first, so "CUSTOMER_NAME" gives customerName. A leading
        // underscore is dropped without capitalizing ("_id" gives id), and doubled underscores act
        // as one ("a__b" gives aB).
        for (char c : str.toLowerCase().toCharArray()) {
            if (c == '_') {
                upper = builder.length() > 0;
            } else {
                builder.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return builder.toString();
    }
}
