/*
 * Carries six independent text sections of one car-dealer bid. Each has a getter and setter of the
 * same name and no checks, so any section never set reads as null.
 */
package com.solsatec.androidclient.model;

/** Description of a car-dealer bid. */
public class CheshDetail {
    private String description;
    private String borrower;
    private String use;
    private String logistics;
    private String insurance;
    private String security;

    /**
     * description is stored apart from the other five sections. Nothing here builds it from them
     * or splits it into them.
     */
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getBorrower() { return borrower; }
    public void setBorrower(String borrower) { this.borrower = borrower; }
    public String getUse() { return use; }
    public void setUse(String use) { this.use = use; }
    public String getLogistics() { return logistics; }
    public void setLogistics(String logistics) { this.logistics = logistics; }
    public String getInsurance() { return insurance; }
    public void setInsurance(String insurance) { this.insurance = insurance; }
    public String getSecurity() { return security; }
    public void setSecurity(String security) { this.security = security; }
}
