/*
 * Holds a column name and a comma-separated text list of integer ids for an IN-style filter.
 * appendList adds raw text, while mergeList parses both lists and replaces the stored one with
 * only the ids they share, deduplicated and rejoined.
 */
package com.dornevan.components.taskmanagement.db;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class QueryFilter {

    private String columnName;
    private String inList;
    
    public QueryFilter(String columnName, String inList) {
        this.columnName = columnName;
        this.inList = inList;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getInList() {
        return inList;
    }

    public void setInList(String inList) {
        this.inList = inList;
    }
    
    /**
     * Concatenates without parsing or removing duplicates: "1,2" plus "3" gives "1,2,3".
     */
    public void appendList(String additionalList) {
        this.inList += String.format(",%s", additionalList);
    }
    
    /**
     * Keeps only ids present in both lists: "1,2,3" with "2,3,4" gives 2 and 3 in set order, and
     * lists with no common id give "".
     */
    public void mergeList(String anInList) {
        Set<Integer> set = mergeValues(this.inList, anInList);
        this.inList = getList(set);
    }

    private String getList(Set<Integer> values) {
        StringBuffer sb = new StringBuffer();
        Iterator<Integer> iterator = values.iterator();
        while (iterator.hasNext()) {
            if (sb.length() > 0)
                sb.append(",");
            Integer value = iterator.next();
            sb.append(String.valueOf(value));
        }
        return sb.toString();
    }

    private static Set<Integer> mergeValues(String aList, String anotherList) {
        Set<Integer> set1 = toSet(aList);
        Set<Integer> set2 = toSet(anotherList);

        Set<Integer> finalList = new HashSet<Integer>();

        Iterator<Integer> iter1 = set1.iterator();
        while(iter1.hasNext()) {
            Integer value = iter1.next();
            if (set2.contains(value)) {
                finalList.add(value);
            }
        }
        
        return finalList;
    }

    /**
     * StringTokenizer skips empty tokens, so "1,,2" gives {1, 2}; a token that is not a plain
     * integer, even one with spaces, throws NumberFormatException.
     */
    private static Set<Integer> toSet(String aList) {
        StringTokenizer st = new StringTokenizer(aList,",");
        Set<Integer> theValues = new HashSet<Integer>();
        while (st.hasMoreElements()) {
            String stStr = (String) st.nextElement();
            theValues.add(Integer.valueOf(stStr));
        }
        return theValues;
    }

}
