/*
 * Builds one QuatenusCompanyFull per CompanyFull element; the base handler fills it through
 * setField and, at the closing tag, adds it to the list only if acceptRow passes.
 */
package com.dornevan.xml;

import com.dornevan.dal.QuatenusCompanyFull;

import java.util.List;

/**
 * Reads CompanyFull: CompanyId, Code, Name, CountryIso3166Alpha2Code. An element without a
 * company id (the server's "no such company") gives no row.
 */
public class QuatenusCompanyFullXmlHandler extends QuatenusRowXmlHandler<QuatenusCompanyFull> {

    public QuatenusCompanyFullXmlHandler(List<QuatenusCompanyFull> companies, QuatenusEncryptedResult result) {
        super(companies, "CompanyFull", result);
    }

    @Override
    protected QuatenusCompanyFull newRow() {
        return new QuatenusCompanyFull();
    }

    @Override
    protected boolean acceptRow(QuatenusCompanyFull row) {
        // Rows whose CompanyId was read as 0 or below are dropped; a missing or unconvertible id
        // keeps whatever value the new row started with.
        return row.getCompanyId() > 0;
    }

    @Override
    protected void setField(QuatenusCompanyFull row, String name) {
        if (name.equals("CompanyId")) {
            row.setCompanyId(getCurrentValueAsInt());
        } else if (name.equals("Code")) {
            row.setCode(getCurrentValueAsString().trim());
        } else if (name.equals("Name")) {
            row.setName(getCurrentValueAsString().trim());
        } else if (name.equals("CountryIso3166Alpha2Code")) {
            String code = getCurrentValueAsString().trim();
            // An empty country code is stored as null, not as an empty string.
            row.setCountryIso3166Alpha2Code(code.isEmpty() ? null : code);
        }
    }
}
