package com.dornevan.dal;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a company's folder (container) tree. The server lists the nodes flat with their parent
 * ids; the loader links them into trees through {@link #getChilds()}.
 */
public class QuatenusContainerType {

    private int nodeId;
    /** 0 for a top-level node. */
    private int parentNodeId;
    private String name;
    private final List<QuatenusContainerType> childs = new ArrayList<>();

    public QuatenusContainerType() {
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getParentNodeId() {
        return parentNodeId;
    }

    public void setParentNodeId(int parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The direct children, in server order; never null. */
    public List<QuatenusContainerType> getChilds() {
        return childs;
    }

    public void addChild(QuatenusContainerType child) {
        childs.add(child);
    }

    @Override
    public String toString() {
        return name + " (" + nodeId + ")";
    }
}
