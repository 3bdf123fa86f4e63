/*
 * Turns a FileUploadResult root element into one QuatenusFileUploadResult appended to the given
 * list; the base handler calls setField at each inner closing tag.
 */
package com.dornevan.xml;

import com.dornevan.dal.QuatenusFileUploadResult;

import java.util.ArrayList;

/**
 * Reads the reply of a file upload:
 * {@code <FileUploadResult><Success>true</Success><FileUploadId>41</FileUploadId><Message/></FileUploadResult>}.
 */
public class QuatenusFileUploadResultXmlHandler extends QuatenusRowXmlHandler<QuatenusFileUploadResult> {

    public QuatenusFileUploadResultXmlHandler(ArrayList<QuatenusFileUploadResult> results,
                                              QuatenusEncryptedResult result) {
        super(results, "FileUploadResult", result);
    }

    @Override
    protected QuatenusFileUploadResult newRow() {
        return new QuatenusFileUploadResult();
    }

    @Override
    protected void setField(QuatenusFileUploadResult row, String name) {
        if (name.equals("Success")) {
            row.setSuccess(getCurrentValueAsBoolean());
        } else if (name.equals("FileUploadId")) {
            // An empty or non-numeric FileUploadId fails to parse; the base handler logs it and
            // the field stays unset.
            row.setFileUploadId(getCurrentValueAsInt());
        } else if (name.equals("Message")) {
            // An empty Message element gives an empty string, not null.
            row.setMessage(getCurrentValueAsString().trim());
        }
    }
}
