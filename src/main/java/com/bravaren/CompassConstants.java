/*
 * Holds one shared float constant named for walking distance.
 */
package com.bravaren;

public class CompassConstants {

    public static final float WALKING_MAX_DISTANCE = 500;
}
