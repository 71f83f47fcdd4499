// Stands in for the messaging framework's StringUtils: searches a string for any of a set of characters.
package com.ralnotro.middleware.misc;

public class StringUtils
{
    private StringUtils()
    {
    }

    /** The index of the last character of s that is one of chars, or -1 if there is none. */
    public static int findLastOf(String s, String chars)
    {
        if (s == null || chars == null)
            return -1;
        for (int i = s.length() - 1; i >= 0; --i)
        {
            if (chars.indexOf(s.charAt(i)) >= 0)
                return i;
        }
        return -1;
    }

    /** The index of the first character of s at or after from that is one of chars, or -1 if there is none. */
    public static int findFirstOf(String s, String chars, int from)
    {
        if (s == null || chars == null)
            return -1;
        for (int i = Math.max(from, 0); i < s.length(); ++i)
        {
            if (chars.indexOf(s.charAt(i)) >= 0)
                return i;
        }
        return -1;
    }
}
