/*
 * Builds one GetContainersFlatResult per Container element and appends it to the given list; the
 * base handler creates the row at the opening tag and calls setField at each inner closing tag.
 */
package com.dornevan.xml;

import com.dornevan.web.dal.GetContainersFlatResult;

import java.util.List;

/**
 * Reads Container rows of the flat folder list: ContainerId, ParentContainerId, Description,
 * IsAuthorized.
 */
public class GetContainersFlatXmlHandler extends QuatenusRowXmlHandler<GetContainersFlatResult> {

    public GetContainersFlatXmlHandler(List<GetContainersFlatResult> containers, QuatenusEncryptedResult result) {
        super(containers, "Container", result);
    }

    @Override
    protected GetContainersFlatResult newRow() {
        return new GetContainersFlatResult();
    }

    @Override
    protected void setField(GetContainersFlatResult row, String name) {
        if (name.equals("ContainerId")) {
            row.setContainerId(getCurrentValueAsInt());
        } else if (name.equals("ParentContainerId")) {
            Integer parentId = getCurrentValueAsIntOrNull();
            // Empty text means no parent and is stored as 0.
            row.setParentContainerId(parentId == null ? 0 : parentId);
        } else if (name.equals("Description")) {
            row.setDescription(getCurrentValueAsString().trim());
        } else if (name.equals("IsAuthorized")) {
            // Empty text gives null rather than false.
            row.setAuthorized(getCurrentValueAsBooleanOrNull());
        }
    }
}
