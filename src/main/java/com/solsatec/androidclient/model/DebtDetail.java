/*
 * Holds seven pledge facts of one debt as plain strings. Each is set and read on its own with no
 * validation, so any fact never set reads as null.
 */
package com.solsatec.androidclient.model;

/** Pledge details cut out of a debt's description text. */
public class DebtDetail {
    private String pledgeName;
    private String pledgeType;
    /**
     * gps, registration and registrationDetail are separate fields; registrationDetail is not
     * derived from registration.
     */
    private String gps;
    private String registration;
    private String registrationDetail;
    /**
     * assessValue stays a string, so any sum or comparison needs the caller to parse it first.
     */
    private String assessValue;
    private String repaymentSource;

    public String getPledgeName() { return pledgeName; }
    public void setPledgeName(String pledgeName) { this.pledgeName = pledgeName; }
    public String getPledgeType() { return pledgeType; }
    public void setPledgeType(String pledgeType) { this.pledgeType = pledgeType; }
    public String getGps() { return gps; }
    public void setGps(String gps) { this.gps = gps; }
    public String getRegistration() { return registration; }
    public void setRegistration(String registration) { this.registration = registration; }
    public String getRegistrationDetail() { return registrationDetail; }
    public void setRegistrationDetail(String registrationDetail) { this.registrationDetail = registrationDetail; }
    public String getAssessValue() { return assessValue; }
    public void setAssessValue(String assessValue) { this.assessValue = assessValue; }
    public String getRepaymentSource() { return repaymentSource; }
    public void setRepaymentSource(String repaymentSource) { this.repaymentSource = repaymentSource; }
}
