package com.ixneren.readerapi.content;

/**
 * 文本内容整理
 */
public class ContentUtils {

    /**
     * 去掉空行和每段首尾的空白(含全角空格)，每段前缩进两个全角空格，段间用换行分隔
     */
    public static String formatParagraph(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\r\n|\r|\n")) {
            String para = line.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (para.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("\u3000\u3000").append(para);
        }
        return sb.toString();
    }
}
