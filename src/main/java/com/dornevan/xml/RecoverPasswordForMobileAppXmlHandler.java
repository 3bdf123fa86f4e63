/*
 * Supplies the row type and field mapping that the row handler base uses for
 * RecoverPasswordForMobileAppResponse elements, collecting each response into the given list.
 */
package com.dornevan.xml;

import com.dornevan.web.dal.RecoverPasswordForMobileAppResponse;

import java.util.List;

/**
 * Reads the password recovery reply:
 * {@code <RecoverPasswordForMobileAppResponse><Success>..</Success><Message>..</Message></RecoverPasswordForMobileAppResponse>}.
 */
public class RecoverPasswordForMobileAppXmlHandler extends QuatenusRowXmlHandler<RecoverPasswordForMobileAppResponse> {

    public RecoverPasswordForMobileAppXmlHandler(List<RecoverPasswordForMobileAppResponse> responses,
                                                 QuatenusEncryptedResult result) {
        super(responses, "RecoverPasswordForMobileAppResponse", result);
    }

    @Override
    protected RecoverPasswordForMobileAppResponse newRow() {
        return new RecoverPasswordForMobileAppResponse();
    }

    @Override
    protected void setField(RecoverPasswordForMobileAppResponse row, String name) {
        // Any other child name is ignored, so unknown elements leave the row's fields at their
        // defaults.
        if (name.equals("Success")) {
            row.setSuccess(getCurrentValueAsBoolean());
        } else if (name.equals("Message")) {
            row.setMessage(getCurrentValueAsString().trim());
        }
    }
}
