/*
 * Holds one bid as raw strings plus two long times, filled by setters named after the server's
 * keys. Many fields have two getters, one with the server name and one with a display name, and
 * both read the same field, so one setter call changes what both return. loadedAt is stamped once
 * at construction from SystemClock.elapsedRealtime(). It sits next to the server's planTime and
 * nowTime, so the time passed since loading can be measured on a clock that wall-clock changes do
 * not move.
 */
package com.solsatec.androidclient.model;

import android.os.SystemClock;

/** One bid of the product list; the adapter reads the same fields under display names. */
public class BidItem {
    /**
     * Flags such as isPre, isDay and isMb are kept as text, not booleans, so any check compares
     * strings. Fields that are never set stay null.
     */
    private String id;
    private String name;
    private String status;
    private String timeLimit;
    private String style;
    private String account;
    private String accountYes;
    private String apr;
    private String isMb;
    private String isDay;
    private String timeLimitDay;
    private String username;
    private String scales;
    private String isPre;
    private String vipInterestStatus;
    private String vipInterestString;
    private String isFast;
    private String isDxb;
    private String newerbo;
    private String manuallybo;
    private String addInterestStatus;
    private String addInterest;
    private String newStatus;
    private String isOlduserAddinte;
    private String isChesh;
    /**
     * planTime and nowTime are the only numeric fields. As primitive longs they default to 0
     * rather than null, so a 0 can mean either unset or a real zero.
     */
    private long planTime;
    private String planVerifyTime;
    private long nowTime;
    /** When the item was read from the server's answer, on the clock that countdowns run on. */
    private final long loadedAt = SystemClock.elapsedRealtime();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getTimeLimit() { return timeLimit; }
    public String getMonthPeriod() { return timeLimit; }
    public void setTimeLimit(String timeLimit) { this.timeLimit = timeLimit; }
    public void setStyle(String style) { this.style = style; }
    public String getAccount() { return account; }
    /**
     * getInvestMoney is a second name for account and always returns the same value as getAccount.
     */
    public String getInvestMoney() { return account; }
    public void setAccount(String account) { this.account = account; }
    public void setAccountYes(String accountYes) { this.accountYes = accountYes; }
    public String getApr() { return apr; }
    public String getYearLv() { return apr; }
    public void setApr(String apr) { this.apr = apr; }
    public String getIsMb() { return isMb; }
    public String getMortgage() { return isMb; }
    public void setIsMb(String isMb) { this.isMb = isMb; }
    public String getIsDay() { return isDay; }
    public String getIsDayTerm() { return isDay; }
    public void setIsDay(String isDay) { this.isDay = isDay; }
    public String getTimeLimitDay() { return timeLimitDay; }
    public String getDayPeriod() { return timeLimitDay; }
    public void setTimeLimitDay(String timeLimitDay) { this.timeLimitDay = timeLimitDay; }
    public void setUsername(String username) { this.username = username; }
    public String getScales() { return scales; }
    public String getProgress() { return scales; }
    public void setScales(String scales) { this.scales = scales; }
    public String getIsPre() { return isPre; }
    /**
     * isCountdown returns the isPre string itself, not a boolean, so a caller must compare the
     * text.
     */
    public String isCountdown() { return isPre; }
    public void setIsPre(String isPre) { this.isPre = isPre; }
    public String getVipInterestStatus() { return vipInterestStatus; }
    public String getIsLvAdd() { return vipInterestStatus; }
    public void setVipInterestStatus(String vipInterestStatus) { this.vipInterestStatus = vipInterestStatus; }
    public String getVipInterestString() { return vipInterestString; }
    public String getLvAddText() { return vipInterestString; }
    public void setVipInterestString(String vipInterestString) { this.vipInterestString = vipInterestString; }
    public void setIsFast(String isFast) { this.isFast = isFast; }
    public String getIsDxb() { return isDxb; }
    public String getIsDirection() { return isDxb; }
    public void setIsDxb(String isDxb) { this.isDxb = isDxb; }
    public String getNewerbo() { return newerbo; }
    public String getIsNew() { return newerbo; }
    public void setNewerbo(String newerbo) { this.newerbo = newerbo; }
    public String getManuallybo() { return manuallybo; }
    public String getIsManual() { return manuallybo; }
    public void setManuallybo(String manuallybo) { this.manuallybo = manuallybo; }
    public String getAddInterestStatus() { return addInterestStatus; }
    public String getIsInterest() { return addInterestStatus; }
    public void setAddInterestStatus(String addInterestStatus) { this.addInterestStatus = addInterestStatus; }
    public String getAddInterest() { return addInterest; }
    /**
     * getRate reads addInterest, while getIsInterest reads the separate addInterestStatus. The
     * added rate and its status are stored apart.
     */
    public String getRate() { return addInterest; }
    public void setAddInterest(String addInterest) { this.addInterest = addInterest; }
    public String getNewStatus() { return newStatus; }
    public void setNewStatus(String newStatus) { this.newStatus = newStatus; }
    public String getIsOldUser() { return isOlduserAddinte; }
    public void setIsOlduserAddinte(String isOlduserAddinte) { this.isOlduserAddinte = isOlduserAddinte; }
    public String getIsChesh() { return isChesh; }
    public String getIsDealer() { return isChesh; }
    public void setIsChesh(String isChesh) { this.isChesh = isChesh; }
    public long getPlanTime() { return planTime; }
    /**
     * getEndTime reads planTime, so it always agrees with getPlanTime.
     */
    public long getEndTime() { return planTime; }
    public void setPlanTime(long planTime) { this.planTime = planTime; }
    public String getPlanVerifyTime() { return planVerifyTime; }
    /**
     * getStatusText returns planVerifyTime, the same string that getPlanVerifyTime returns.
     */
    public String getStatusText() { return planVerifyTime; }
    public void setPlanVerifyTime(String planVerifyTime) { this.planVerifyTime = planVerifyTime; }
    public long getNowTime() { return nowTime; }
    /**
     * getCurrentTime returns nowTime as the server supplied it, not the device clock.
     */
    public long getCurrentTime() { return nowTime; }
    public void setNowTime(long nowTime) { this.nowTime = nowTime; }
    /**
     * loadedAt is fixed when the object is built and has no setter. Subtracting it from a later
     * SystemClock.elapsedRealtime() gives the milliseconds since loading. For example, 1,250,000
     * minus 1,200,000 is 50,000 ms, about 50 seconds, and changing the device's date does not
     * alter the result.
     */
    public long getLoadedAt() { return loadedAt; }
}
