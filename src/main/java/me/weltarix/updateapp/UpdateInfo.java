/*
 * Serializable holder for one version-check result. Its public string fields are copied unchanged
 * from the server response, each with a getter and setter. It also carries a needUpdate flag,
 * which UpdateChecker computes by comparing versions instead of reading it from the response.
 */
package me.weltarix.updateapp;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    public String version;
    public String downlink;
    public String content;
    public String addTime;
    public String updateFlag;
    public String lotteryStatus;

    public String getLotteryStatus() {
        return lotteryStatus;
    }

    public void setLotteryStatus(String lotteryStatus) {
        this.lotteryStatus = lotteryStatus;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    /**
     * Holds the raw "isupdate" string; needUpdate is not derived from it.
     */
    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    /**
     * Stays false unless UpdateChecker's three-part comparison finds the server version newer.
     */
    public boolean needUpdate = false;


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownlink() {
        return downlink;
    }

    public void setDownlink(String downlink) {
        this.downlink = downlink;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
