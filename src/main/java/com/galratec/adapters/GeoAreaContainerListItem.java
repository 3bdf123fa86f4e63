/*
 * Holds one container row's data: title, child count, node id, item number and checked flag, each
 * of which can be changed with a setter. A node id of -1 marks an information item. The holder
 * uses this to pick the button icon and to hide the radio button.
 */
package com.galratec.adapters;

public class GeoAreaContainerListItem {
    private int nodeId = 0;
    private int itemNumber = 0;
    private String title = null;
    private boolean checked = false;
    private int numChilds = 0;
    
    /**
     * The arguments come in a different order from the fields: title, child count, node id, item
     * number, checked.
     */
    public GeoAreaContainerListItem(String title, int childs,int node_id,int item_id, boolean checked) {
        this.numChilds = childs;
        this.title = title;
        this.nodeId = node_id;
        this.checked = checked;
        this.itemNumber = item_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String v) {
        this.title = v;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean v) {
        this.checked = v;
    }

    public int getNumChilds() {
        return numChilds;
    }

    public void setNumChilds(int v) {
        this.numChilds = v;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int v) {
        this.nodeId = v;
    }
    
    public int getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(int v) {
        this.itemNumber = v;
    }
    
    /**
     * Worked out from nodeId each time it is called, so setNodeId(-1) turns any item into an
     * information item.
     */
    public boolean isInformation() {
        return (this.getNodeId() == -1);
    }
}
