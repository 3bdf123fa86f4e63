/*
 * Defines resource statuses as single-character codes. Each code has a description, verb,
 * background color, text color and event code, taken from parallel string resource arrays at the
 * same index. Loading the class builds one ResourceStatus per code and stores it in a map, so
 * from() and values() hand out shared instances, including their chosen flag. Status's constructor
 * calls the five set hooks, which find the code's position in codes and return the matching entry.
 * hasImage and getImage map the nine declared constants to drawables.
 */
package com.dornevan.components.taskmanagement.dos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.dal.ApplicationContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceStatus extends Status{
	
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Resource Status types
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
		
	public static final char OPEN = 'O';
	public static final char SENT = 'S';
	public static final char ACCEPTED = 'A';
	public static final char STARTED = 'T';
	public static final char PAUSED = 'P';
	public static final char COMPLETED = 'C';
	public static final char DECLINED = 'D';
	public static final char WAITING = 'W';
	public static final char ABORTED = 'X';
	
	
	/**
	 * Entry i of each list belongs to the code at position i of the code array, so every list must
	 * be at least as long as that array; otherwise the hooks below throw
	 * IndexOutOfBoundsException.
	 */
	private static final List<String> descriptions = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().getStringArray(R.array.resource_status_desc));
	private static final List<String> verbs = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().getStringArray(R.array.resource_status_verb));
	private static final List<String> colors = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().getStringArray(R.array.resource_status_color));
	private static final List<String> textColors = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().getStringArray(R.array.resource_status_textcolor));
	private static final List<String> quatenusCodes = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().getStringArray(R.array.resource_status_quatenuscodes));
	
	private static final List<Character> codes;
	private static final Map<Character, Status> values;
	static
	{
		final String[] cds = ApplicationContextWrapper.getAppContext().getResources().getStringArray(R.array.resource_status_code);
		codes = new ArrayList<Character>(cds.length);
		values = new HashMap<Character, Status>(cds.length);
		
		for(int i = 0; i != cds.length; ++i)
		{
			// Only the first character of each code string is used, so an empty entry throws
			// ArrayIndexOutOfBoundsException. Two entries starting with the same character keep
			// one map entry but two list positions, and indexOf finds the first of them.
			char cd = cds[i].toCharArray()[0];
			// The code must be added to codes before the constructor runs, because super(code)
			// calls the set hooks, which look up codes.indexOf and would otherwise throw
			// IllegalStateException.
			codes.add(cd);
			values.put(cd, new ResourceStatus(cd));
		}
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Factory
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static Status from(char code)
	{
		// Returns the single shared instance for the code, or null for any character absent from
		// the resource array.
		return values.get(code);
	}
	
	public static Collection<Status> values()
	{
		// Builds a new list on each call in resource order rather than the map's hash order; its
		// elements are still the shared instances.
		final List<Status> list = new ArrayList<Status>();
		for (Character char1 : codes) {
			list.add(values.get(char1));
		}
		return list;
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	
	private boolean enabled;
	private ResourceStatus(char code) {
		super(code);
	}
	
	@Override
	protected String setDescription() {
		
		// This runs inside super(code), before any ResourceStatus instance initializer, which is
		// why it reads only static lists. A code missing from codes throws here; the four hooks
		// below repeat the same lookup against their own list.
		final int index = codes.indexOf(getCode());
		if(index == -1)
			throw new IllegalStateException("Illegal code value supplied! Value was: " 
					+ Character.toString(getCode()));
		
		return descriptions.get(index);	
	}
	
	@Override
	protected String setQuatenusEventCode() {
		
		final int index = codes.indexOf(getCode());
		if(index == -1)
			throw new IllegalStateException("Illegal code value supplied! Value was: " 
					+ Character.toString(getCode()));
		
		return quatenusCodes.get(index);	
	}

	@Override
	protected String setVerb() {

		final int index = codes.indexOf(getCode());
		if(index == -1)
			throw new IllegalStateException("Illegal code value supplied! Value was: " 
					+ Character.toString(getCode()));
		
		return verbs.get(index);

	}

	@Override
	protected String setColor() {
		
		final int index = codes.indexOf(getCode());
		if(index == -1)
			throw new IllegalStateException("Illegal code value supplied! Value was: " 
					+ Character.toString(getCode()));
		
		return colors.get(index);
	}
	
	@Override
	protected String setTextColor() {
		
		final int index = codes.indexOf(getCode());
		if(index == -1)
			throw new IllegalStateException("Illegal code value supplied! Value was: " 
					+ Character.toString(getCode()));

		return textColors.get(index);
		
	}

    @Override
    public boolean hasImage() {

        char currentCode = getCode();

        // True exactly for the nine declared constants; getImage below has a case for each of
        // them.
        return  currentCode == OPEN ||
                currentCode == SENT ||
                currentCode == ACCEPTED ||
                currentCode == STARTED ||
                currentCode == PAUSED ||
                currentCode == COMPLETED ||
                currentCode == DECLINED ||
                currentCode == WAITING ||
                currentCode == ABORTED;
    }

    @Override
    public Drawable getImage(Context context) {

        Drawable image = null;
        char currentCode = getCode();

        // A code from the resource array outside these nine reaches default and yields null.
        switch (currentCode){
            case OPEN:
                image = ContextCompat.getDrawable(context, R.drawable.ic_button_user_task_open_unpressed);
                break;
            case SENT:
                image = ContextCompat.getDrawable(context, R.drawable.ic_button_user_task_sent_unpressed);
                break;
            case ACCEPTED:
                image = ContextCompat.getDrawable(context, R.drawable.ic_button_user_task_accepted_unpressed);
                break;
            case STARTED:
                image = ContextCompat.getDrawable(context, R.drawable.ic_button_user_task_start_unpressed);
                break;
            case PAUSED:
                image = ContextCompat.getDrawable(context, R.drawable.ic_button_user_task_paused_unpressed);
                break;
            case COMPLETED:
                image = ContextCompat.getDrawable(context, R.drawable.ic_button_user_task_done_unpressed);
                break;
            case WAITING:
                image = ContextCompat.getDrawable(context, R.drawable.ic_button_user_task_wait_unpressed);
                break;
            case ABORTED:
                image = ContextCompat.getDrawable(context, R.drawable.ic_button_user_task_aborted_unpressed);
                break;
            case DECLINED:
                image = ContextCompat.getDrawable(context, R.drawable.ic_button_user_task_declined_unpressed);
                break;
            default:
                break;
        }
        return image;
    }
}
