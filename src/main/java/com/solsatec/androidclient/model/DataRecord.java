/*
 * Holds one notice row as five strings with no logic. readStatus keeps the text it was given, so
 * any read or unread check compares strings.
 */
package com.solsatec.androidclient.model;

/** One notice: title=name, subtitle=date. */
public class DataRecord {
    private String title;
    private String subtitle;
    private String id;
    private String siteId;
    private String readStatus;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    /**
     * id stays a string; nothing here checks that it is present or numeric.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setSiteId(String siteId) { this.siteId = siteId; }
    public String getReadStatus() { return readStatus; }
    public void setReadStatus(String readStatus) { this.readStatus = readStatus; }
}
