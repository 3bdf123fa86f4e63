/*
 * Tags synchronization kinds with a one-character code; TASK uses 'T'.
 */
package com.dornevan.components.taskmanagement.dos;

public enum SynchornizationType
{
    TASK('T');

    private final char CODE;

    SynchornizationType(char code)
    {
        this.CODE = code;
    }

    public char getCode()
    {
        return CODE;
    }
}
