package com.dornevan.userstate.dataobj;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A user state configuration as a cell of the state grid: the configuration plus how the cell is
 * shown for the user's current state (marked, active, disabled).
 */
public class UserStateGrid extends UserState implements Parcelable {

    /** The user is in this (super) state: choosing it again ends it. */
    private boolean marked;
    /** The cell stands for the user's current state. */
    private boolean active;
    /** The cell cannot be chosen while the user is in another super state. */
    private boolean disabled;

    public UserStateGrid() {
    }

    protected UserStateGrid(Parcel in) {
        setUserStateConfigurationId(in.readInt());
        setCompanyId(in.readInt());
        setParentUserStateConfigurationId(in.readInt());
        setSuperState(in.readInt() != 0);
        setStateCode(in.readString());
        setStateDescription(in.readString());
        setStateColor(in.readString());
        setStateAction(in.readString());
        setUserMacroStateId(in.readInt());
        setEnabled(in.readInt() != 0);
        marked = in.readInt() != 0;
        active = in.readInt() != 0;
        disabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getUserStateConfigurationId());
        dest.writeInt(getCompanyId());
        dest.writeInt(getParentUserStateConfigurationId());
        dest.writeInt(isSuperState() ? 1 : 0);
        dest.writeString(getStateCode());
        dest.writeString(getStateDescription());
        dest.writeString(getStateColor());
        dest.writeString(getStateAction());
        dest.writeInt(getUserMacroStateId());
        dest.writeInt(isEnabled() ? 1 : 0);
        dest.writeInt(marked ? 1 : 0);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(disabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserStateGrid> CREATOR = new Creator<UserStateGrid>() {
        @Override
        public UserStateGrid createFromParcel(Parcel in) {
            return new UserStateGrid(in);
        }

        @Override
        public UserStateGrid[] newArray(int size) {
            return new UserStateGrid[size];
        }
    };

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Id of the cell: the configuration id. */
    public long getEventTypeId() {
        return getUserStateConfigurationId();
    }

    /** Text of the cell. */
    public String getDisplayText() {
        return getStateDescription() == null ? "" : getStateDescription();
    }

    /**
     * Icon of a state. The server keeps no icons for user state configurations, so there is none
     * (null) and the cell shows its color only.
     */
    public static Drawable getPhotoDrawable(Context context, int companyId, int userStateConfigurationId) {
        return null;
    }

    /**
     * The cells of the grid for a user in the state info: the top-level states (follow-up states,
     * those with a parent, are reached by choosing their marked parent again). The current state
     * is active; when it is a super state it is also marked and the other super states are
     * disabled until it ends. When the current state is a follow-up, its parent is active.
     */
    public static List<UserStateGrid> filterList(List<UserStateGrid> states, UserStateInfo info) {
        List<UserStateGrid> result = new ArrayList<>();
        if (states == null) {
            return result;
        }
        int currentId = info != null ? info.getUserStateConfigurationId() : 0;
        UserStateGrid current = null;
        for (UserStateGrid state : states) {
            if (currentId > 0 && state.getUserStateConfigurationId() == currentId) {
                current = state;
            }
        }
        boolean inSuperState = current != null && current.isSuperState() && current.getParentUserStateConfigurationId() < 1;
        for (UserStateGrid state : states) {
            state.setMarked(false);
            state.setActive(false);
            state.setDisabled(false);
            if (state.getParentUserStateConfigurationId() >= 1) {
                continue;
            }
            if (current != null && (state == current
                    || state.getUserStateConfigurationId() == current.getParentUserStateConfigurationId())) {
                state.setActive(true);
            }
            if (inSuperState) {
                if (state == current) {
                    state.setMarked(true);
                } else if (state.isSuperState()) {
                    state.setDisabled(true);
                }
            }
            result.add(state);
        }
        return result;
    }
}
