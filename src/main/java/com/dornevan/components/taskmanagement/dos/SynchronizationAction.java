/*
 * Maps insert, update and delete sync actions to single-character codes and back.
 */
package com.dornevan.components.taskmanagement.dos;

import java.util.HashMap;
import java.util.Map;

public enum SynchronizationAction
{
    INSERT('I'),   
    UPDATE('U'),
    DELETE('D');

    private char actionCode;
    
    SynchronizationAction(char actionCode)
    {
        this.actionCode = actionCode;
    }
    
    public char getActionCode()
    {
        return this.actionCode;
    }
    

    /**
     * Reverse lookup table filled once in an anonymous HashMap initializer; any new constant must
     * also be put here.
     */
    private static final Map<Character, SynchronizationAction> map = new HashMap<Character, SynchronizationAction>()
    {
        {
            put(INSERT.actionCode, INSERT);
            put(UPDATE.actionCode, UPDATE);
            put(DELETE.actionCode, DELETE);
        }
    };

    /**
     * An unlisted code such as 'X' returns null.
     */
    public static SynchronizationAction fromActionCode(char actionCode)
    {
        return map.get(actionCode);
    }
}
