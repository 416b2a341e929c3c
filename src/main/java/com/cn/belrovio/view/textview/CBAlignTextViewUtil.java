/*
 * Replaces full-width Chinese punctuation with ASCII punctuation, one character at a time. Other
 * characters are left as they are, and a null argument throws a NullPointerException.
 */
package com.cn.belrovio.view.textview;

public class CBAlignTextViewUtil {


    public static String replacePunctuation(String content) {
        content = content.replace('，', ',');
        content = content.replace('。', '.');
        content = content.replace('【', '[');
        content = content.replace('】', ']');
        content = content.replace('？', '?');
        content = content.replace('！', '!');
        content = content.replace('（', '(');
        content = content.replace('）', ')');
        content = content.replace('“', '"');//英文双引号
        content = content.replace('”', '"');
        return content;
    }


}
