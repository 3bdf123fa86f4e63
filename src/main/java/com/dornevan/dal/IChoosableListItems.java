package com.dornevan.dal;

import java.util.List;

/**
 * An entry of a list the user picks from (filters, managed companies, teams). The choice is kept
 * in the entry itself and persisted as the ids of the chosen entries.
 */
public interface IChoosableListItems {

	/** Text shown for the entry. */
	String getName();

	boolean isChoosed();

	void setChoosed(boolean choosed);

	/** Id the choice is stored under. */
	int getId();

	/** Id of the entry this one is grouped under, or -1 when it has none. */
	int getParentId();

	/** True when the entry stands for a group of ids, listed by {@link #getCollection()}. */
	boolean isCollection();

	/** Member ids of a collection entry; null for a plain entry. */
	List<Integer> getCollection();

	/** True when the list should show the upper-case initials of the names as section headers. */
	boolean showUppercaseAsHeaders();
}
