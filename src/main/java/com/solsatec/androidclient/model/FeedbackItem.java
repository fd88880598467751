/*
 * Holds one feedback message as strings. getSenderType returns isReply, getMessageType returns
 * isPic and getUpdateTime reads addTime, all as raw text, so callers compare the flags as strings.
 */
package com.solsatec.androidclient.model;

/** One feedback message; isReply "1" is the platform's reply, isPic "1" an image path. */
public class FeedbackItem {
    private String id;
    private String content;
    private String pid;
    private String addUserId;
    private String addTime;
    private String isReply;
    private String isPic;

    public void setId(String id) { this.id = id; }
    /**
     * content holds either message text or an image path, depending on isPic. This class does not
     * tell them apart.
     */
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setPid(String pid) { this.pid = pid; }
    public void setAddUserId(String addUserId) { this.addUserId = addUserId; }
    public String getUpdateTime() { return addTime; }
    public void setAddTime(String addTime) { this.addTime = addTime; }
    public String getSenderType() { return isReply; }
    public void setIsReply(String isReply) { this.isReply = isReply; }
    public String getMessageType() { return isPic; }
    public void setIsPic(String isPic) { this.isPic = isPic; }
}
