package com.dornevan.userstate.dataobj;

/**
 * A user state configuration of a company (GetUserStateConfigurations): a state the users of the
 * company can be in. A state with a parent is the follow-up of that parent (e.g. the end of a
 * visit); a super state is a state that has such follow-ups.
 */
public class UserState {

    private int userStateConfigurationId;
    private int companyId;
    /** 0 for a top-level state. */
    private int parentUserStateConfigurationId;
    private boolean superState;
    private String stateCode;
    private String stateDescription;
    private String stateColor;
    /** One-letter kind of the state: A available, B busy, O off duty. */
    private String stateAction;
    private int userMacroStateId;
    private boolean enabled;

    public int getUserStateConfigurationId() {
        return userStateConfigurationId;
    }

    public void setUserStateConfigurationId(int userStateConfigurationId) {
        this.userStateConfigurationId = userStateConfigurationId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getParentUserStateConfigurationId() {
        return parentUserStateConfigurationId;
    }

    public void setParentUserStateConfigurationId(int parentUserStateConfigurationId) {
        this.parentUserStateConfigurationId = parentUserStateConfigurationId;
    }

    public boolean isSuperState() {
        return superState;
    }

    public void setSuperState(boolean superState) {
        this.superState = superState;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateDescription() {
        return stateDescription;
    }

    public void setStateDescription(String stateDescription) {
        this.stateDescription = stateDescription;
    }

    public String getStateColor() {
        return stateColor;
    }

    public void setStateColor(String stateColor) {
        this.stateColor = stateColor;
    }

    public String getStateAction() {
        return stateAction;
    }

    public void setStateAction(String stateAction) {
        this.stateAction = stateAction;
    }

    public int getUserMacroStateId() {
        return userMacroStateId;
    }

    public void setUserMacroStateId(int userMacroStateId) {
        this.userMacroStateId = userMacroStateId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
