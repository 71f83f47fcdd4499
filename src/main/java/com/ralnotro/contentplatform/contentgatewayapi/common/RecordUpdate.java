package com.ralnotro.contentplatform.contentgatewayapi.common;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Content data update for a symbol or request.
 */
public class RecordUpdate {
    /**
     * Logs under the package name rather than the class name.
     */
    private static final Logger log = Logger.getLogger(RecordUpdate.class.getPackage().getName());

	/**
	 * Denotes that no flags have been set on the record update.
	 */
	public static final short FLAG_NONE = 0x0000;

	/**
	 * Denotes that the delete bit has been set on the update.
	 */
	public static final short FLAG_DELETE = 0x0001;
	
	/**
	 * Denotes that the stale bit has been set on the update.
	 */
	public static final short FLAG_STALE = 0x0002;
	
	/**
	 * Denotes that the refresh bit has been set on the update.
	 */
	public static final short FLAG_REFRESH = 0x0004;

	/**
	 * Denotes that the requestKey field has valid data.
	 */
	public static final short FLAG_REQUEST_KEY = 0x0008;

	/**
	 * Denotes that the relationshipId field has valid data.
	 */
	public static final short FLAG_RELATIONSHIP_ID = 0x0010;

	/**
	 * Denotes that the update is for an alias key.
	 */
	public static final short FLAG_ALIAS_KEY = 0x0020;

	/**
	 * Denotes that the update is conflated.
	 */
	public static final short FLAG_CONFLATED = 0x0040;
  
    /**
	 * Denotes that the update was deferred.
	 */
    public static final short FLAG_DEFERRED = 0x0080;

    /**
     * Static and atomic because every construction on any thread counts. It is never reset.
     */
    private static AtomicInteger constructorCounter = new AtomicInteger();

    /**
     * Flags of the update, see the FLAG_ constants above.
     */
    public short flags;

    /**
     * Contains the SymbolID of the update.
     */
    public SymbolId symbolId = new SymbolId();

    /**
     * If this update is responding to a request, the requestKey field contains
     * the original key that was supplied as the target parameter to the request
     * message.
     */
    public SymbolId requestKey = new SymbolId();

    /**
     * This field links the symbol in a cross-reference update back to the
     * requesting symbol.
     */
    public char relationshipId;

    /**
     * This field identifies the real-time event generating an update.
     */
    public char updateId;

    /**
     * This field identifies the event type generating an update.
     */
    public short eventType;

    /**
     * <b><i>Associated with Permission Subscription Request only</i></b>
     * <p>
     * The field contains the permission identifier associated with update.
     * </p>
     */
    public char permissionId;

    /**
     * <b><i>Associated with Permission Subscription Request only</i></b>
     * <p>
     * This field specifies the permission level of the update.
     * </p>
     */
    public short permissionLevel;

    /**
     * <b><i>Associated with Permission Subscription Request only</i></b>
     * <p>
     * This field contains the permission level custom data.
     * </p>
     */
    public PermissionLevelData permissionLevelData = new PermissionLevelData();


    /**
     * The field contains the payload associated with update.
     */
    public FieldData fieldData = new FieldData();



    public RecordUpdate() {
        // Past 10000 constructions, a warning is logged on every further construction. Reusing one
        // instance with reset avoids it.
        if(constructorCounter.incrementAndGet() > 10000){
            log.warning("You have created " + constructorCounter.get() + " instances of RecordUpdate.\n"
                         + "You are constructing a new RecordUpdate per update that is expensive.\n"
                         + "Please change your code to make RecordUpdate a class member as discribed in FAQ http://support.example/modules/smartfaq/faq.php?faqid=37"
                         + " and demonstrated in samples.");
        }

    }

    /**
     * Denotes if the update is a new record for the symbol.
     *
     * @return true if this is the first update for this symbol
     */
    public boolean isNewRecord(){

        return UpdateId.isUpdateIdNewRecord(updateId);
    }

    /**
     * Denotes if the update is a delete update.
     * Delete updates have the FLAG_DELETE bit set.
     * @return true if this is a delete update
     */
    public boolean isDelete() {

        return ((flags & FLAG_DELETE) != 0);
    }

    /**
     * Only delete, stale and refresh are named, so 0x0005 gives "delete,refresh". Flags holding
     * only other bits give "".
     */
    public static String flagsToString(short flags) {
        StringBuilder output  = new StringBuilder();
        if (FLAG_NONE == flags) return "none";
        if (0 != (flags & FLAG_DELETE)) {
            if (output.length() != 0) output.append(",");
            output.append("delete");
        }
        if (0 != (flags & FLAG_STALE)) {
            if (output.length() != 0) output.append(",");
            output.append("stale");
       }
        if (0 != (flags & FLAG_REFRESH)) {
            if (output.length() != 0) output.append(",");
            output.append("refresh");
       }
        return output.toString();
    }

    /**
     * Resets data to default values based on appropriate primitive types.
     */
    public void reset() {
        // Nested objects are reset in place rather than reallocated, which fits reusing one
        // instance across updates.
        flags = 0x0000;
        relationshipId = 0x00;
        updateId = 0x00;
        eventType = 0x0000;
        permissionId = 0x00;
        permissionLevel = 0x00;
        symbolId.reset();
        requestKey.reset();
        permissionLevelData.reset();
        fieldData.reset();
    }
}
