/*
 * Replaces each [/u] tag of one to six hex digits with the character it names, leaves other text
 * alone, and returns a plain String.
 */
package com.gj.rong.emoji;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns the [/uXXXX] emoji codes of a text into the characters they name. */
public class EmojiParser {
    private static final Pattern CODE = Pattern.compile("\\[/u([0-9A-Fa-f]{1,6})]");

    public static CharSequence parse(CharSequence text) {
        Matcher matcher = CODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // A code point beyond U+10FFFF stays as typed.
            int codePoint = Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement is needed because a dollar sign or backslash, as [/u24] would give,
            // would otherwise be read as a group reference or an escape.
            matcher.appendReplacement(sb, Character.isValidCodePoint(codePoint)
                    ? Matcher.quoteReplacement(new String(Character.toChars(codePoint))) : "$0");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
