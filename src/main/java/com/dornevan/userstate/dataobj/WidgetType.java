/*
 * Three constants, Widget4x1, Widget4x4 and Both, with no fields or methods.
 */
package com.dornevan.userstate.dataobj;

public enum WidgetType {
    Widget4x1, Widget4x4, Both
}
