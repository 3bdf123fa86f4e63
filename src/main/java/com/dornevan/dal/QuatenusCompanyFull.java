package com.dornevan.dal;

/**
 * The details of one company beyond what the company list gives, in particular its country.
 */
public class QuatenusCompanyFull {

    private int companyId;
    private String code;
    private String name;
    /** Two-letter ISO 3166 country code, e.g. "PT"; null or empty when the company has none. */
    private String countryIso3166Alpha2Code;

    public QuatenusCompanyFull() {
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryIso3166Alpha2Code() {
        return countryIso3166Alpha2Code;
    }

    public void setCountryIso3166Alpha2Code(String countryIso3166Alpha2Code) {
        this.countryIso3166Alpha2Code = countryIso3166Alpha2Code;
    }

    @Override
    public String toString() {
        return code + " (" + companyId + ", " + countryIso3166Alpha2Code + ")";
    }
}
