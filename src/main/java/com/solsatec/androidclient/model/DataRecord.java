package com.solsatec.androidclient.model;

/** One notice: title=name, subtitle=date, summary=id, author=read status. */
public class DataRecord {
    private String title;
    private String subtitle;
    private String summary;
    private String coverUrl;
    private String author;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
}
