// Stands in for the messaging framework's XercesHelper: turns XML attribute text into code identifiers and descriptions.
package com.ralnotro.middleware.xmlhelper;

public class XercesHelper
{
    private XercesHelper()
    {
    }

    /**
     * prefix followed by name in upper case, each run of characters other than ASCII letters and digits
     * becoming one '_', with none at either end: ("FID_", "Last Trade Price") gives "FID_LAST_TRADE_PRICE".
     */
    public static String makeCodeIdentifier(String prefix, String name)
    {
        StringBuilder identifier = new StringBuilder(prefix == null ? "" : prefix);
        int start = identifier.length();
        boolean isSeparatorPending = false;
        if (name != null)
        {
            for (int i = 0; i < name.length(); ++i)
            {
                char c = name.charAt(i);
                if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))
                {
                    if (isSeparatorPending && identifier.length() > start)
                        identifier.append('_');
                    isSeparatorPending = false;
                    identifier.append(Character.toUpperCase(c));
                }
                else
                {
                    isSeparatorPending = true;
                }
            }
        }
        return identifier.toString();
    }

    /** raw with leading and trailing white space removed and each inner run of it made one space; null gives "". */
    public static String makeDescription(String raw)
    {
        if (raw == null)
            return "";
        StringBuilder description = new StringBuilder(raw.length());
        boolean isSpacePending = false;
        for (int i = 0; i < raw.length(); ++i)
        {
            char c = raw.charAt(i);
            if (Character.isWhitespace(c))
            {
                isSpacePending = true;
            }
            else
            {
                if (isSpacePending && description.length() > 0)
                    description.append(' ');
                isSpacePending = false;
                description.append(c);
            }
        }
        return description.toString();
    }
}
