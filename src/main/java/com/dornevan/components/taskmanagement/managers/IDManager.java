/*
 * Generates random long identifiers from the low 64 bits of a random UUID, so results may be
 * negative.
 */
package com.dornevan.components.taskmanagement.managers;

import com.dornevan.components.taskmanagement.managers.interfaces.IIDManager;

import java.util.UUID;

public class IDManager implements IIDManager {

    public IDManager(){

    }


    public long getGUID(){
        return UUID.randomUUID().getLeastSignificantBits();
    }

}
