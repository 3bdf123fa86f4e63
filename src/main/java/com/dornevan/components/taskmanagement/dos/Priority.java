/*
 * Represents a task priority as an integer code and a description, read from two parallel resource
 * arrays, for use in choosable lists and picker dialogs. Loading the class reads both arrays and
 * builds one Priority per code, in resource order. values() hands out that shared list, while
 * from() builds a fresh instance on each call. Equality and hashing use only the code and the
 * description, so changing the chosen flag affects neither.
 */
package com.dornevan.components.taskmanagement.dos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.dal.IChoosableListItems;
import com.dornevan.dialogs.PickerDialogItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class Priority implements IChoosableListItems, PickerDialogItem{

	/**
	 * These arrays are read at class load through the application context, which must be available
	 * before Priority is first used. Entry i describes codes[i], so this array must be at least as
	 * long as codes.
	 */
	private static final String[] descriptions = ApplicationContextWrapper.getAppContext().getResources().getStringArray(R.array.priority_desc);
	private static final int[] codes = ApplicationContextWrapper.getAppContext().getResources().getIntArray(R.array.priority_code);
	
	/**
	 * The arrays are declared above this field and the static block, so they are filled before
	 * from() reads them; moving this field above codes would dereference a null array.
	 */
	private static final Collection<Priority> values = new ArrayList<Priority>(codes.length);
	static
	{
		for(int i = 0; i != codes.length; ++i)
			values.add(from(i));
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Factory
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	public static Priority from(int index)
	{
		// Builds a new, chosen instance on every call, separate from the instances held in
		// values(). An index outside 0 to codes.length - 1 throws ArrayIndexOutOfBoundsException.
		return new Priority(descriptions[index], codes[index], true);
	}

	public static Collection<Priority> values()
	{
		// Returns the shared collection itself, so setChoosed on one of its elements is seen by
		// every later caller.
		return values;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	private final int code;
	private final String description;
	private boolean enabled;
	
	private Priority(final String descr, final int code, final boolean choosed)
	{
		this.description = descr;
		this.code = code;
		this.enabled = choosed;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Public interfaces
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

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
		// For a description Low and code 1, this yields Low (1).
		return String.format(Locale.getDefault(), "%s (%d)", description, code);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + code;
		// The chosen flag is left out of the hash, as it is in equals, so toggling it keeps the
		// hash stable in hashed collections.
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Priority))
			return false;

		Priority other = (Priority) obj;

		if (code != other.code)
			return false;

		if (description == null)
		{
			if (other.description != null)
				return false;
		}
		else if (!description.equals(other.description))
			return false;

		return true;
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
		// Like getItemId, this returns the integer code, so the code also serves as the item's
		// identifier.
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

    @Override
    public boolean hasImage() {
        return false;
    }

    @Override
    public Drawable getImage(Context context) {
        return null;
    }

    @Override
    public long getItemId() {
        return this.getCode();
    }

    @Override
    public String getText() {
        return this.getDescription();
    }
}
