package com.galratec.adapters;

/**
 * Told about clicks on a row of the geo area container list; each call carries the row's item
 * number and its container node id (-1 for an information row).
 */
public interface IGeoAreaContainerListItemClick {

    /** The row's text or radio button was clicked: the container is chosen. */
    void onGeoAreaContainerListClick(int itemNumber, int nodeId);

    /** The information button of an information row was clicked. */
    void onGeoAreaContainerInfoClick(int itemNumber, int nodeId);

    /** The disclosure button of a container with children was clicked: open it. */
    void onGeoAreaContainerDisclosureClick(int itemNumber, int nodeId);
}
