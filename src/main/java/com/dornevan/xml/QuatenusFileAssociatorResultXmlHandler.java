/*
 * Turns the FileAssociatorResult root element into a QuatenusFileAssociatorResult added to the
 * given list; the root element itself is the row, so each reply adds one entry.
 */
package com.dornevan.xml;

import com.dornevan.dal.QuatenusFileAssociatorResult;

import java.util.List;

/**
 * Reads the reply of a file association:
 * {@code <FileAssociatorResult><Status>true</Status><StatusDetail/><DigitalObjectId>901</DigitalObjectId></FileAssociatorResult>}.
 */
public class QuatenusFileAssociatorResultXmlHandler extends QuatenusRowXmlHandler<QuatenusFileAssociatorResult> {

    public QuatenusFileAssociatorResultXmlHandler(List<QuatenusFileAssociatorResult> results,
                                                  QuatenusEncryptedResult result) {
        super(results, "FileAssociatorResult", result);
    }

    @Override
    protected QuatenusFileAssociatorResult newRow() {
        return new QuatenusFileAssociatorResult();
    }

    @Override
    protected void setField(QuatenusFileAssociatorResult row, String name) {
        if (name.equals("Status")) {
            // A Status other than "true" or "1" counts as failure.
            row.setStatus(getCurrentValueAsBoolean());
        } else if (name.equals("StatusDetail")) {
            row.setStatusDetail(getCurrentValueAsString().trim());
        } else if (name.equals("DigitalObjectId")) {
            // An empty or non-numeric DigitalObjectId throws inside getCurrentValueAsInt; the base
            // handler logs it and leaves the id unset.
            row.setDigitalObjectId(getCurrentValueAsInt());
        }
    }
}
