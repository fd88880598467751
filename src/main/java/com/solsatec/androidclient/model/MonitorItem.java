/*
 * Holds one camera entry as three strings. image is read back through getImagePath; name and link
 * are stored as given, with no check on the path or the link.
 */
package com.solsatec.androidclient.model;

/** One camera of the monitoring list. */
public class MonitorItem {
    private String image;
    private String name;
    private String link;

    public String getImagePath() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
}
