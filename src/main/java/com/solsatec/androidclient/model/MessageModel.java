/*
 * Holds one inbox message as thirteen strings, each filled by a setter named after the server's
 * key. Only id and content have getters, and every value is stored exactly as given.
 */
package com.solsatec.androidclient.model;

/** One message of my inbox. */
public class MessageModel {
    private String id;
    /**
     * sentUser and receiveUser are separate from sentUsername and receiveUsername. Each is set
     * independently, so nothing keeps an id matched to its name.
     */
    private String sentUser;
    private String receiveUser;
    private String name;
    private String status;
    private String type;
    private String sented;
    private String delType;
    private String content;
    private String addTime;
    private String addIp;
    private String sentUsername;
    private String receiveUsername;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setSentUser(String sentUser) { this.sentUser = sentUser; }
    public void setReceiveUser(String receiveUser) { this.receiveUser = receiveUser; }
    public void setName(String name) { this.name = name; }
    public void setStatus(String status) { this.status = status; }
    public void setType(String type) { this.type = type; }
    public void setSented(String sented) { this.sented = sented; }
    public void setDelType(String delType) { this.delType = delType; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setAddTime(String addTime) { this.addTime = addTime; }
    public void setAddIp(String addIp) { this.addIp = addIp; }
    public void setSentUsername(String sentUsername) { this.sentUsername = sentUsername; }
    public void setReceiveUsername(String receiveUsername) { this.receiveUsername = receiveUsername; }
}
