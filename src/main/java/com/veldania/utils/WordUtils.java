/*
 * Word-level case helpers that capitalize, lower-case or swap case, or pick initials, where words
 * are split by isDelimiter. A null delimiter array means any whitespace. Null or empty input is
 * returned unchanged. A non-null but empty delimiter array makes the capitalize and uncapitalize
 * methods return the input as is, and makes initials return "".
 */
package com.veldania.utils;

public class WordUtils {
    public static String capitalize(String str) {
        return capitalize(str, (char[]) null);
    }

    /**
     * Title-cases the first character of the string and the first after each delimiter run,
     * leaving other characters as they are. "hello wORLD" becomes "Hello WORLD". With cs = {'-'},
     * "a-b c" becomes "A-B c".
     */
    public static String capitalize(String str, char[] cs) {
        if (str != null && str.length() != 0 && (cs == null || cs.length != 0)) {
            int strLen = str.length();
            StringBuffer buffer = new StringBuffer(strLen);
            boolean capitalizeNext = true;

            for (int i = 0; i < strLen; ++i) {
                char ch = str.charAt(i);
                if (isDelimiter(ch, cs)) {
                    buffer.append(ch);
                    capitalizeNext = true;
                } else if (capitalizeNext) {
                    buffer.append(Character.toTitleCase(ch));
                    capitalizeNext = false;
                } else {
                    buffer.append(ch);
                }
            }

            return buffer.toString();
        } else {
            return str;
        }
    }

    public static String capitalizeFully(String str) {
        return capitalizeFully(str, (char[]) null);
    }

    public static String capitalizeFully(String str, char[] cs) {
        // Lower-cases the whole string first, in the default locale, so "hELLO wORLD" becomes
        // "Hello World".
        return str != null && str.length() != 0 && (cs == null || cs.length != 0) ? capitalize(str.toLowerCase(), cs) : str;
    }

    public static String uncapitalize(String str) {
        return uncapitalize(str, (char[]) null);
    }

    /**
     * Mirrors capitalize but lower-cases each word's first character, so "Hello World" becomes
     * "hello world".
     */
    public static String uncapitalize(String str, char[] cs) {
        if (str != null && str.length() != 0 && (cs == null || cs.length != 0)) {
            int strLen = str.length();
            StringBuffer buffer = new StringBuffer(strLen);
            boolean uncapitalizeNext = true;

            for (int i = 0; i < strLen; ++i) {
                char ch = str.charAt(i);
                if (isDelimiter(ch, cs)) {
                    buffer.append(ch);
                    uncapitalizeNext = true;
                } else if (uncapitalizeNext) {
                    buffer.append(Character.toLowerCase(ch));
                    uncapitalizeNext = false;
                } else {
                    buffer.append(ch);
                }
            }

            return buffer.toString();
        } else {
            return str;
        }
    }

    /**
     * Always splits on whitespace, not on delimiters. Upper and title case become lower case.
     * Lower case becomes title case at the start or after whitespace, and upper case elsewhere.
     * "Hello world" becomes "hELLO WORLD". Digits and punctuation reset the whitespace flag to
     * false, so "1a" becomes "1A".
     */
    public static String swapCase(String str) {
        if (str != null && (str.length()) != 0) {
            int strLen = str.length();
            StringBuffer buffer = new StringBuffer(strLen);
            boolean whitespace = true;

            for (int i = 0; i < strLen; ++i) {
                char ch = str.charAt(i);
                if (Character.isUpperCase(ch)) {
                    ch = Character.toLowerCase(ch);
                    whitespace = false;
                } else if (Character.isTitleCase(ch)) {
                    ch = Character.toLowerCase(ch);
                    whitespace = false;
                } else if (Character.isLowerCase(ch)) {
                    if (whitespace) {
                        ch = Character.toTitleCase(ch);
                        whitespace = false;
                    } else {
                        ch = Character.toUpperCase(ch);
                    }
                } else {
                    whitespace = Character.isWhitespace(ch);
                }

                buffer.append(ch);
            }

            return buffer.toString();
        } else {
            return str;
        }
    }

    public static String initials(String str) {
        return initials(str, (char[]) null);
    }

    public static String initials(String str, char[] delimiters) {
        if (str != null && (str.length()) != 0) {
            if (delimiters != null && delimiters.length == 0) {
                return "";
            } else {
                int strLen = str.length();
                // Each initial but the last needs a delimiter after it, so n characters hold at
                // most (n+1)/2 initials. "a b c" has 5 characters and 3 initials, and the buffer
                // holds 3.
                char[] buf = new char[strLen / 2 + 1];
                int count = 0;
                boolean lastWasGap = true;

                for (int i = 0; i < strLen; ++i) {
                    char ch = str.charAt(i);
                    if (isDelimiter(ch, delimiters)) {
                        lastWasGap = true;
                    } else if (lastWasGap) {
                        buf[count++] = ch;
                        lastWasGap = false;
                    }
                }

                // Initials keep their original case, so "ben John" gives "bJ".
                return new String(buf, 0, count);
            }
        } else {
            return str;
        }
    }

    /**
     * Characters are matched by exact equality against the given delimiters.
     */
    private static boolean isDelimiter(char ch, char[] delimiters) {
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        } else {
            for (char delimiter : delimiters) {
                if (ch == delimiter) {
                    return true;
                }
            }

            return false;
        }
    }
}
