package com.dornevan.userstate.adapters;

/**
 * A row of the user state list: the state's description over its color and the macro state's
 * description over the macro state's color.
 */
public class UserStateListItem {

    private String title;
    private String summary;
    private int colorTop;
    private int colorSummary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getColorTop() {
        return colorTop;
    }

    public void setColorTop(int colorTop) {
        this.colorTop = colorTop;
    }

    public int getColorSummary() {
        return colorSummary;
    }

    public void setColorSummary(int colorSummary) {
        this.colorSummary = colorSummary;
    }
}
