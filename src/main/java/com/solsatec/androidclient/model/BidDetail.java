/*
 * Holds twelve independent String fields of one borrower, each with its own getter and setter.
 * There is no logic between them: nothing here parses, checks or links the values, so a field
 * keeps whatever text it was given and reads as null until its setter runs.
 */
package com.solsatec.androidclient.model;

/** Borrower details cut out of a bid's description text. */
public class BidDetail {
    /**
     * Every field is a String, so values such as age and income keep the exact text they were
     * given, with no numeric parsing or range check.
     */
    private String borrower;
    private String city;
    private String companyType;
    private String age;
    private String income;
    private String house;
    private String marriage;
    private String children;
    private String loanIntro;
    private String assets;
    private String windControl;
    private String repayingSource;

    /**
     * Getters return the stored reference unchanged, so any field never set comes back null and a
     * caller showing it has to handle that case.
     */
    public String getBorrower() { return borrower; }
    public void setBorrower(String borrower) { this.borrower = borrower; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCompanyType() { return companyType; }
    public void setCompanyType(String companyType) { this.companyType = companyType; }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getIncome() { return income; }
    public void setIncome(String income) { this.income = income; }
    public String getHouse() { return house; }
    public void setHouse(String house) { this.house = house; }
    public String getMarriage() { return marriage; }
    public void setMarriage(String marriage) { this.marriage = marriage; }
    public String getChildren() { return children; }
    public void setChildren(String children) { this.children = children; }
    public String getLoanIntro() { return loanIntro; }
    public void setLoanIntro(String loanIntro) { this.loanIntro = loanIntro; }
    public String getAssets() { return assets; }
    public void setAssets(String assets) { this.assets = assets; }
    public String getWindControl() { return windControl; }
    public void setWindControl(String windControl) { this.windControl = windControl; }
    public String getRepayingSource() { return repayingSource; }
    public void setRepayingSource(String repayingSource) { this.repayingSource = repayingSource; }
}
