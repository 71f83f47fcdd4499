package com.ralnotro.contentplatform.contentgatewayapi.common;

/**
 * Meaning of the 16-bit update id of a record update. Update id 0 marks the first update of a new
 * record; every other value identifies an ordinary real-time event.
 */
public class UpdateId {

    public static boolean isUpdateIdNewRecord(char updateId) {
        return 0 == updateId;
    }
}
