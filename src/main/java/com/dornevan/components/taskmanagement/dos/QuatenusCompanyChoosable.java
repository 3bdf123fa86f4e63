/*
 * Holds a fixed integer code and description with a mutable chosen flag, for display in a
 * choosable list; unlike Priority and Status, it keeps Object's identity-based equals and
 * hashCode.
 */
package com.dornevan.components.taskmanagement.dos;

import com.dornevan.dal.IChoosableListItems;

import java.util.List;
import java.util.Locale;

public final class QuatenusCompanyChoosable implements IChoosableListItems {
	
	/**
	 * The chosen flag starts as given and is the only state that can change afterwards.
	 */
	public QuatenusCompanyChoosable(final int code, final String descr, final boolean choosed) {
		this.description = descr;
		this.code = code;
		this.enabled = choosed;
	}
	
	private final int code;
	private final String description;
	private boolean enabled;
	
	public String getDescription()
	{
		return description;
	}

	public int getCode()
	{
		return code;
	}

	@Override
	public String toString()
	{
		return String.format(Locale.getDefault(), "%s (%d)", description, code);
	}

	@Override
	public String getName() {
        return getDescription();
	}

	@Override
	public boolean isChoosed() {
		return enabled;
	}

	@Override
	public void setChoosed(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int getId() {
		// The id is the code itself, so two items built with the same code report the same id
		// while remaining unequal objects.
		return this.getCode();
	}

	@Override
	public List<Integer> getCollection() {
		return null;
	}

    @Override
    public boolean showUppercaseAsHeaders() {
        return false;
    }

    @Override
    public int getParentId() {
        return -1;
    }

    @Override
    public boolean isCollection() {
        return false;
    }

}
