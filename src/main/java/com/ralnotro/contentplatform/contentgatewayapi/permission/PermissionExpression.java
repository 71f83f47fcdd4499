package com.ralnotro.contentplatform.contentgatewayapi.permission;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Evaluates which fields of data carrying a set of permission ids a user may see.
 * <p>
 * A user is granted a level of an entry when the user holds the entry's permission id at that
 * level and the level's permission expression holds. The fields seen are the union, over the
 * entries granted at the level chosen, of the level's field ids and the field ids of the entry's
 * closed user groups the user is a member of.
 * <p>
 * Permission expression language: an empty (or blank) expression always holds; otherwise it is
 * terms separated by {@code |} (or), each term being atoms separated by {@code &} (and, binds
 * tighter), with no parentheses. An atom is a decimal permission id (e.g. {@code 12}: the user
 * holds permission id 12 at any level) or {@code C} and a decimal closed user group id (e.g.
 * {@code C3}: the user is a member of group 3). Spaces around atoms are ignored. Example:
 * {@code 12 & C3 | 40}.
 */
public class PermissionExpression
{
    /** Requested level meaning any level, lowest first; reported when no level is granted. */
    public static final short PERMISSION_LEVEL_ANY = 0xFF;

    //============================================================================================
    // May be null; entries may be null (deleted ids).
    private final List<PermissionEntry>     permissionEntryList;
    private final List<Character>           permissionIdList = new ArrayList<Character>();

    //============================================================================================
    public PermissionExpression(List<PermissionEntry> permissionEntryList)
    {
        this.permissionEntryList = permissionEntryList;
    }

    //============================================================================================
    /**
     * Forgets the permission ids given so far.
     */
    public void reset()
    {
        this.permissionIdList.clear();
    }

    //============================================================================================
    /**
     * Adds one permission id.
     */
    public void initialize(char permissionId)
    {
        this.permissionIdList.add(permissionId);
    }

    //============================================================================================
    /**
     * Adds permission ids held as u16 LE values in data.
     *
     * @param data   buffer
     * @param size   number of valid bytes in data
     * @param offset index of the first byte of the first id
     * @param count  number of ids to read; 0 reads every whole id up to size
     */
    public void initialize(byte[] data, int size, int offset, int count)
    {
        if (count == 0)
            count = (size - offset) / 2;
        for (int position = offset; count > 0; position += 2, --count)
            this.permissionIdList.add((char)((data[position] & 0xFF) | ((data[position + 1] & 0xFF) << 8)));
    }

    //============================================================================================
    /**
     * Adds a list of permission ids.
     */
    public void initialize(List<Character> permissionIdList)
    {
        this.permissionIdList.addAll(permissionIdList);
    }

    //============================================================================================
    /**
     * Returns the fields the user may see for the permission ids given.
     * <p>
     * The requested levels are tried in order (PERMISSION_LEVEL_ANY tries every level the entries
     * define, lowest first); the first level at which any entry is granted is used and written to
     * permissionLevel[0]. If none is, the bitmap is empty and permissionLevel[0] is
     * PERMISSION_LEVEL_ANY. Ids without an entry grant nothing.
     *
     * @throws MiddlewareException STATUS_CODE_INVALID_PARAMETER if no level is requested or an
     *                             expression is malformed
     */
    public FieldIdBitmap getFieldIdBitmap(UserPermissionInfo userPermissionInfo, short[] permissionLevel)
            throws MiddlewareException
    {
        if (permissionLevel == null || permissionLevel.length == 0)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);

        List<PermissionEntry> entryList = new ArrayList<PermissionEntry>();
        TreeSet<Short> definedLevelSet = new TreeSet<Short>();
        for (Character permissionId : this.permissionIdList)
        {
            PermissionEntry permissionEntry = findPermissionEntry(permissionId);
            if (permissionEntry == null)
                continue;
            entryList.add(permissionEntry);
            for (PermissionEntry.PermissionLevelInfo permissionLevelInfo : permissionEntry.permissionLevelInfoList)
                definedLevelSet.add(permissionLevelInfo.permissionLevel);
        }

        FieldIdBitmap fieldIdBitmap = new FieldIdBitmap();
        if (userPermissionInfo != null)
        {
            for (short requestedLevel : permissionLevel)
            {
                List<Short> levelList = new ArrayList<Short>();
                if (requestedLevel == PERMISSION_LEVEL_ANY)
                    levelList.addAll(definedLevelSet);
                else
                    levelList.add(requestedLevel);

                for (short level : levelList)
                {
                    if (addGrantedFieldIds(userPermissionInfo, entryList, level, fieldIdBitmap))
                    {
                        permissionLevel[0] = level;
                        return fieldIdBitmap;
                    }
                }
            }
        }

        permissionLevel[0] = PERMISSION_LEVEL_ANY;
        return fieldIdBitmap;
    }

    //============================================================================================
    /**
     * Evaluates a permission expression (see the class comment) for a user.
     *
     * @throws MiddlewareException STATUS_CODE_INVALID_PARAMETER if the expression is malformed
     */
    public static boolean evaluate(String expression, UserPermissionInfo userPermissionInfo)
            throws MiddlewareException
    {
        if (expression == null || expression.trim().isEmpty())
            return true;

        boolean result = false;
        for (String term : expression.split("\\|", -1))
        {
            boolean termResult = true;
            for (String atom : term.split("&", -1))
                termResult &= evaluateAtom(atom.trim(), userPermissionInfo);
            result |= termResult;
        }
        return result;
    }

    //============================================================================================
    private static boolean evaluateAtom(String atom, UserPermissionInfo userPermissionInfo)
            throws MiddlewareException
    {
        boolean isCug = atom.startsWith("C");
        String number = isCug ? atom.substring(1) : atom;
        if (number.isEmpty() || number.length() > 5 || !number.chars().allMatch(Character::isDigit))
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "bad permission expression atom '" + atom + "'");
        int id = Integer.parseInt(number);
        if (id > 0xFFFF)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "bad permission expression atom '" + atom + "'");

        return isCug ?
                userPermissionInfo.isCugMember((char)id) :
                userPermissionInfo.hasPermissionId((char)id);
    }

    //============================================================================================
    /**
     * Adds the fields of every entry granted at the level.
     *
     * @return true if any entry is granted at the level
     */
    private static boolean addGrantedFieldIds(
            UserPermissionInfo          userPermissionInfo,
            List<PermissionEntry>       entryList,
            short                       level,
            FieldIdBitmap               fieldIdBitmap)
            throws MiddlewareException
    {
        boolean isGranted = false;
        for (PermissionEntry permissionEntry : entryList)
        {
            boolean isEntryGranted = false;
            for (PermissionEntry.PermissionLevelInfo permissionLevelInfo : permissionEntry.permissionLevelInfoList)
            {
                if (permissionLevelInfo.permissionLevel != level ||
                    !userPermissionInfo.isEntitled(permissionEntry, permissionLevelInfo))
                    continue;
                for (Character fieldId : permissionLevelInfo.fieldIdList)
                    fieldIdBitmap.set(fieldId);
                isEntryGranted = true;
            }
            if (isEntryGranted)
            {
                userPermissionInfo.addCugFieldIds(permissionEntry, fieldIdBitmap);
                isGranted = true;
            }
        }
        return isGranted;
    }

    //============================================================================================
    /**
     * The list is indexed by permission id, with null slots for deleted ids.
     */
    private PermissionEntry findPermissionEntry(char permissionId)
    {
        if (this.permissionEntryList == null || permissionId >= this.permissionEntryList.size())
            return null;
        return this.permissionEntryList.get(permissionId);
    }
}
