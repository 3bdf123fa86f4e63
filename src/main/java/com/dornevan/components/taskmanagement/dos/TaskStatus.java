/*
 * Turns parallel string arrays from the app resources into a fixed set of task status instances,
 * one per configured code, and answers lookups by that code. The static block reads the
 * description, verb, color, text color, quatenus code and code arrays. It keeps the codes in
 * resource order and maps each code to a new instance. The overridden set* methods find an
 * instance's position in that order and return the entry at the same index from the matching
 * array. Icons are chosen from the nine code constants instead, so a code present in the resources
 * but not among them gets no image.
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

/**
 * <p>
 * Task status values, loaded from the application resources
 * </p>
 */
public class TaskStatus extends Status {

    public final static char CLOSED = 'C';

    public final static char CANCELED = 'X';

    public final static char OPEN = 'O';

    public final static char SUSPENDED = 'P';

    public final static char READY = 'R';

    public final static char STARTED = 'S';

    public final static char REJECTED = 'J';

    public final static char SCHEDULE = 'H';

    public final static char VALIDATION = 'I';

    /**
     * These fixed-size lists are all indexed by a code's position in codes. Each resource array
     * needs at least as many entries as task_status_code, or get throws IndexOutOfBoundsException.
     */
    private static final List<String> descriptions;
    private static final List<String> verbs,colors, textColors, quatenusCodes;

    private static final List<Character> codes;
    /**
     * Being a HashMap, this keeps no order, which is why codes is kept alongside it for ordered
     * listing and index lookups.
     */
    private static final Map<Character, Status> values;

    static {

        descriptions = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().
                getStringArray(R.array.task_status_desc));

        verbs = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().
                getStringArray(R.array.task_status_verb));

        colors = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().
                getStringArray(R.array.task_status_color));

        textColors = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().
                getStringArray(R.array.task_status_textcolor));

        quatenusCodes = Arrays.asList(ApplicationContextWrapper.getAppContext().getResources().
                getStringArray(R.array.task_status_quatenuscodes));

        String []codesTmp = ApplicationContextWrapper.getAppContext().getResources().
                getStringArray(R.array.task_status_code);

        codes = new ArrayList<Character>(codesTmp.length);
        values = new HashMap<Character, Status>(codesTmp.length);

        Character character;

        // Only the first character of each code string is used. An empty entry throws
        // ArrayIndexOutOfBoundsException and fails class loading. A repeated first character
        // leaves a duplicate in codes while the map keeps only the last instance built.
        for(int i=0;i!=codesTmp.length;i++){
            character = codesTmp[i].toCharArray()[0];
            // The code is appended before its instance is built, so the indexOf lookups in the
            // set* methods can find it as soon as the instance exists.
            codes.add(character);
            values.put(character, new TaskStatus(character));
        }
    }

    /**
     * Returns null for a code not listed in the resources.
     */
    public static Status from(char code) {
        return values.get(code);
    }

    /**
     * Builds a new list on each call by walking codes, so statuses come back in resource order
     * rather than hash order. A duplicated code yields the same instance twice.
     */
    public static Collection<Status> values(){

        final Collection<Status> statuses = new ArrayList<Status>();

        for(final Character character : codes){
            statuses.add(values.get(character));
        }

        return statuses;
    }

    /**
     * <p>
     * Constructor
     * </p>
     */
    private TaskStatus(char code) {
        super(code);
    }

    @Override
    protected String setDescription() {

        // The position in codes links a status to every parallel list: the code at position 2 gets
        // descriptions.get(2). Each set* method below repeats this lookup.
        final int index = codes.indexOf(getCode());

        // Instances are only built in the static block after their code is added, so this is
        // reached only if getCode returns something else.
        if(index == -1){
            throw new IllegalStateException("Illegal code value supplied! Value was: " + getCode());
        }

        return descriptions.get(index);
    }

    @Override
    protected String setQuatenusEventCode() {

        final int index = codes.indexOf(getCode());

        if(index == -1){
            throw new IllegalStateException("Illegal code value supplied! Value was: " + getCode());
        }

        return quatenusCodes.get(index);
    }

    @Override
    protected String setVerb() {

        final int index = codes.indexOf(getCode());

        if(index == -1){
            throw new IllegalStateException("Illegal code value supplied! Value was: " + getCode());
        }

        return verbs.get(index);
    }

    @Override
    protected String setColor() {

        final int index = codes.indexOf(getCode());

        if(index == -1){
            throw new IllegalStateException("Illegal code value supplied! Value was: " + getCode());
        }

        return colors.get(index);
    }

    @Override
    protected String setTextColor() {

        final int index = codes.indexOf(getCode());

        if(index == -1){
            throw new IllegalStateException("Illegal code value supplied! Value was: " + getCode());
        }

        return textColors.get(index);
    }

    @Override
    public boolean hasImage() {

        // True exactly for the nine code constants; any other resource-defined code falls to
        // default, matching getImage returning null for it.
        switch(getCode()){

            case CLOSED:
            case CANCELED:
            case OPEN:
            case SUSPENDED:
            case READY:
            case STARTED:
            case REJECTED:
            case SCHEDULE:
            case VALIDATION:
                return true;

            default:
                return false;
        }
    }

    @Override
    public Drawable getImage(Context context) {

        final Drawable drawable;

        // Each constant maps to its own drawable resource loaded through ContextCompat with the
        // caller's context; OPEN is the one case using a pressed variant.
        switch(getCode()){

            case CLOSED:
                drawable = ContextCompat.getDrawable(context,R.drawable.ic_button_task_closed_unpressed);
                break;

            case CANCELED:
                drawable = ContextCompat.getDrawable(context,R.drawable.ic_button_task_canceled_unpressed);
                break;

            case OPEN:
                drawable = ContextCompat.getDrawable(context,R.drawable.ic_button_task_open_pressed);
                break;

            case SUSPENDED:
                drawable = ContextCompat.getDrawable(context,R.drawable.ic_button_task_stoped_unpressed);
                break;

            case READY:
                drawable = ContextCompat.getDrawable(context,R.drawable.ic_button_task_ready_unpressed);
                break;

            case STARTED:
                drawable = ContextCompat.getDrawable(context,R.drawable.ic_button_task_started_unpressed);
                break;

            case REJECTED:
                drawable = ContextCompat.getDrawable(context,R.drawable.ic_button_task_rejected_unpressed);
                break;

            case SCHEDULE:
                drawable = ContextCompat.getDrawable(context,R.drawable.ic_button_task_scheduled_unpressed);
                break;

            case VALIDATION:
                drawable = ContextCompat.getDrawable(context,R.drawable.ic_button_task_validation_unpressed);
                break;

            default:
                drawable = null;
                break;
        }

        return drawable;
    }
}
