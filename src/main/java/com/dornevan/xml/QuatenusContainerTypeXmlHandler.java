package com.dornevan.xml;

import com.dornevan.dal.QuatenusContainerType;

import java.util.List;

/**
 * Reads the folder tree nodes as the server lists them, flat: NodeId, ParentNodeId, Name. The
 * loader links them into trees.
 */
public class QuatenusContainerTypeXmlHandler extends QuatenusRowXmlHandler<QuatenusContainerType> {

    public QuatenusContainerTypeXmlHandler(List<QuatenusContainerType> nodes, QuatenusEncryptedResult result) {
        super(nodes, "ContainerType", result);
    }

    @Override
    protected QuatenusContainerType newRow() {
        return new QuatenusContainerType();
    }

    @Override
    protected void setField(QuatenusContainerType row, String name) {
        if (name.equals("NodeId")) {
            row.setNodeId(getCurrentValueAsInt());
        } else if (name.equals("ParentNodeId")) {
            Integer parentId = getCurrentValueAsIntOrNull();
            row.setParentNodeId(parentId == null ? 0 : parentId);
        } else if (name.equals("Name")) {
            row.setName(getCurrentValueAsString().trim());
        }
    }
}
