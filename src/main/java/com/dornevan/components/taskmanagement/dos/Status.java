/*
 * Base for statuses identified by a single character, with a description, verb, colors and an
 * event code that subclasses supply. The constructor fills each final field once by calling the
 * overridable set hooks, whose defaults return null. Equality, hashing and toString use the code,
 * description and verb, and a mutable chosen flag lets instances act as choosable list and picker
 * items.
 */
package com.dornevan.components.taskmanagement.dos;

import com.dornevan.dal.IChoosableListItems;
import com.dornevan.dialogs.PickerDialogItem;

import java.util.List;

public abstract class Status implements PickerDialogItem, IChoosableListItems{

	protected Status(char code) 
	{
		// The code is assigned first because the hooks read it through getCode(). The hooks run
		// before the subclass's own field initializers and constructor body, so overrides can rely
		// only on the code and on static state.
		this.code = code;
		this.description = setDescription();
		this.verb = setVerb();
		this.color = setColor();
		this.textColor = setTextColor();
		this.quatenusEventCode = setQuatenusEventCode();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Members
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	private final char code;
	private final String description;
	private final String verb;
	private final String color;
	private final String textColor;
	private final String quatenusEventCode;
	
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Public interfaces
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	public String getDescription()
	{
		return description;
	}
	
	public char getCode()
	{
		return code;
	}

	public String getVerb()
	{
		return verb;
	}
	
	
	public String getQuatenusEventCode()
	{
		return this.quatenusEventCode;
	}

	@Override
	public String toString()
	{
		// %s formats the char code itself; for example, description X with code 'O' gives X (O).
		return String.format("%s (%s)", description, code);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The char widens to its numeric value here, as it does in getId and getItemId; for
		// example, 'O' counts as 79.
		result = prime * result + code;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((verb == null) ? 0 : verb.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Status))
			return false;
		// Any two Status objects, including ones of different subclasses, are equal when code,
		// description and verb match. Color, text color, event code and the chosen flag are
		// ignored.
		Status other = (Status) obj;
		if (code != other.code)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (verb == null) {
			if (other.verb != null)
				return false;
		} else if (!verb.equals(other.verb))
			return false;
		return true;
	}

	public String getColor() {
		return this.color;
	}
	
	public String getTextColor() {
		return this.textColor;
	}
	
	@Override
	public String getText() {
		return getDescription();
	}
	
	@Override
	public long getItemId() {
		return getCode();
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
		return this.getCode();
	}

	@Override
	public List<Integer> getCollection() {
		return null;
	}


    @Override
    public int getParentId() {
        return -1;
    }

    @Override
    public boolean isCollection() {
        return false;
    }
	
	/**
	 * Starts false, so every instance is unchosen until setChoosed(true) is called.
	 */
	private boolean enabled;
	
	/**
	 * These defaults are used when a subclass does not override a hook; the matching final field
	 * then stays null for the object's lifetime.
	 */
	protected String setDescription(){return null;}
	protected String setVerb(){return null;}
	protected String setColor(){return null;}
	protected String setTextColor(){return null;}
	protected String setQuatenusEventCode(){return null;}

    @Override
    public boolean showUppercaseAsHeaders() {
        return false;
    }
}
