/*
 * Builds one QuatenusResourceGroup per ResourceGroup element; every closing tag inside the row
 * reaches setField, so the members nested in TeamUsers are collected on the same row.
 */
package com.dornevan.xml;

import com.dornevan.dal.QuatenusResourceGroup;

import java.util.List;

/**
 * Reads ResourceGroup rows: TeamId, CompanyId, Code, Name, Enabled, ResponsibleUserId and the
 * UserId elements of TeamUsers.
 */
public class QuatenusResourceGroupXmlHandler extends QuatenusRowXmlHandler<QuatenusResourceGroup> {

    public QuatenusResourceGroupXmlHandler(List<QuatenusResourceGroup> groups, QuatenusEncryptedResult result) {
        super(groups, "ResourceGroup", result);
    }

    @Override
    protected QuatenusResourceGroup newRow() {
        return new QuatenusResourceGroup();
    }

    @Override
    protected void setField(QuatenusResourceGroup row, String name) {
        if (name.equals("TeamId")) {
            // TeamId and CompanyId must be integers; otherwise the base handler logs the error and
            // skips that field.
            row.setTeamId(getCurrentValueAsInt());
        } else if (name.equals("CompanyId")) {
            row.setCompanyId(getCurrentValueAsInt());
        } else if (name.equals("Code")) {
            row.setCode(getCurrentValueAsString().trim());
        } else if (name.equals("Name")) {
            row.setName(getCurrentValueAsString().trim());
        } else if (name.equals("Enabled")) {
            // An empty Enabled gives null rather than false.
            row.setEnabled(getCurrentValueAsBooleanOrNull());
        } else if (name.equals("ResponsibleUserId")) {
            Integer userId = getCurrentValueAsIntOrNull();
            // An empty ResponsibleUserId is stored as 0.
            row.setResponsibleUserId(userId == null ? 0 : userId);
        } else if (name.equals("UserId")) {
            // Only the members listed in TeamUsers carry a plain UserId.
            Integer userId = getCurrentValueAsIntOrNull();
            if (userId != null) {
                // Each UserId is appended, so a duplicate in the reply gives a duplicate entry;
                // empty ones are skipped.
                row.getUsers().add(userId);
            }
        }
    }
}
