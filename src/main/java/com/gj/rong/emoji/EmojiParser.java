package com.gj.rong.emoji;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns the [/uXXXX] emoji codes of a text into the characters they name. */
public class EmojiParser {
    private static final Pattern CODE = Pattern.compile("\\[/u([0-9A-Fa-f]+)]");

    public static CharSequence parse(CharSequence text) {
        Matcher matcher = CODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(
                    new String(Character.toChars(Integer.parseInt(matcher.group(1), 16)))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
