package com.bravaren.dialogs;

/**
 * A group header of an expandable list chooser: its name, whether several of its items may be
 * chosen, whether it is expanded, and whether choosing an item clears the other groups.
 */
public class ChoosableGroup {

    private final String name;
    private final boolean multipleChoice;
    private boolean expanded;
    private final boolean exclusive;

    public ChoosableGroup(String name, boolean multipleChoice, boolean expanded) {
        this(name, multipleChoice, expanded, false);
    }

    public ChoosableGroup(String name, boolean multipleChoice, boolean expanded, boolean exclusive) {
        this.name = name;
        this.multipleChoice = multipleChoice;
        this.expanded = expanded;
        this.exclusive = exclusive;
    }

    public String getName() {
        return name;
    }

    public boolean isMultipleChoice() {
        return multipleChoice;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    @Override
    public String toString() {
        return name;
    }
}
