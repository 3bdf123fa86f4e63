/*
 * Turns a list of choosable items into a comma-separated string of IDs, with only chosen items
 * included. Two overloads fill in false for the flags. The main method can quote each entry, write
 * each ID as the character with that code point, and expand chosen collections into their member
 * IDs. It appends a comma after every entry and removes the final one.
 */
package com.lorlarel.base.utils;

import com.dornevan.dal.IChoosableListItems;

import java.util.List;

public class ChoosableListUtils {


    public static <T extends IChoosableListItems> String buildList(List<T> managableTeams) {
        return buildList(managableTeams, false, false, false);

    }

    public static <T extends IChoosableListItems> String buildList(List<T> managableTeams, boolean readable) {
        return buildList(managableTeams, readable, false, false);
    }

    /**
     * For example, chosen IDs 65 and 66 give "65,66". With readable set they give "\"65\",\"66\"",
     * and with unicode set they give "AB". An empty list, or one with nothing chosen, gives "".
     */
    public static <T extends IChoosableListItems> String buildList(List<T> managableTeams, boolean readable, boolean unicode, boolean extentedcollection) {
        StringBuilder teams = new StringBuilder();

        // Build list of defined teams to manage
        for (T team : managableTeams) {
            // Expanding a collection needs all three conditions; otherwise a chosen collection is
            // written as its own getId like any other item.
            if (team.isChoosed() && team.isCollection() && extentedcollection) {//collection
                for (int collectionItemID : team.getCollection()) {
                    if (readable) {
                        teams.append("\"");
                    }
                    if (unicode) {
                        // Character.toChars rejects values that are not valid code points, so with
                        // unicode set every ID must be in that range.
                        teams.append(Character.toChars(collectionItemID));
                    } else {
                        teams.append(collectionItemID);
                    }
                    if (readable) {
                        teams.append("\"");
                    }
                    // Separate accordingly
                    teams.append(",");
                }
            } else if (team.isChoosed()) {
                if (readable) {
                    teams.append("\"");
                }
                if (unicode) {
                    teams.append(Character.toChars(team.getId()));

                } else {
                    teams.append(team.getId());
                }

                if (readable) {
                    teams.append("\"");
                }
                // Separate accordingly
                teams.append(",");
            }
        }
        // Remove the trailing comma
        if (teams.length() > 0)
            teams.deleteCharAt(teams.length() - 1);
        // This point is reached only after the final trailing comma has been removed, if there was
        // one.
        return teams.toString();
    }
}
