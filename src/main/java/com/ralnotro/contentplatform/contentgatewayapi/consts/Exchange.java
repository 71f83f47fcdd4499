package com.ralnotro.contentplatform.contentgatewayapi.consts;

/**
 * Separators of the exchange part of a symbol. The exchange is the text after the last exchange
 * separator, up to the first level-2 separator after it: "IBM.N" and "IBM.N!ARCA" both give
 * exchange "N". Each list is a String of separator characters, any of which matches.
 */
public class Exchange {

    /**
     * The character '.'.
     */
    public static String g_exchangeSeparatorList = ".";

    /**
     * The character '!'.
     */
    public static String g_level2SeparatorList = "!";
}
