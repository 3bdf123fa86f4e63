package com.dornevan.web.dal;

/**
 * One folder (container) of a company as listed flat by the server, with whether the user may put
 * tasks in it. Container 1 is the company's root folder.
 */
public class GetContainersFlatResult {

    private int containerId;
    private int parentContainerId;
    private String description;
    /** Null when the server did not say; callers treat that as not authorized. */
    private Boolean authorized;

    public GetContainersFlatResult() {
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /** Id of the enclosing folder, 0 for a top-level folder. */
    public int getParentContainerId() {
        return parentContainerId;
    }

    public void setParentContainerId(int parentContainerId) {
        this.parentContainerId = parentContainerId;
    }

    /** The folder's name as shown to the user. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(Boolean authorized) {
        this.authorized = authorized;
    }

    @Override
    public String toString() {
        return description + " (" + containerId + ")";
    }
}
