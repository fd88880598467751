/*
 * Plain holder for one funds-detail row; every value, amounts included, is kept as a String
 * exactly as set.
 */
package com.solsatec.androidclient.model;

/** One row of the funds detail list; listType is the tab's type. */
public class AccountItem {
    /**
     * Only type, money, remark, addTime, typeTitle and listType can be read back; the other fields
     * are set but have no getter in this class.
     */
    private String id;
    private String userId;
    private String type;
    private String total;
    private String money;
    private String useMoney;
    private String noUseMoney;
    private String collection;
    private String toUser;
    private String remark;
    private String addTime;
    private String username;
    private String toUsername;
    private String typeTitle;
    private String listType;

    public void setId(String id) { this.id = id; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setTotal(String total) { this.total = total; }
    /**
     * Returned as set; no number parsing happens here.
     */
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public void setUseMoney(String useMoney) { this.useMoney = useMoney; }
    public void setNoUseMoney(String noUseMoney) { this.noUseMoney = noUseMoney; }
    public void setCollection(String collection) { this.collection = collection; }
    public void setToUser(String toUser) { this.toUser = toUser; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    /**
     * getTime returns addTime and getTypeName returns typeTitle, so these getter names differ from
     * the fields they read.
     */
    public String getTime() { return addTime; }
    public void setAddTime(String addTime) { this.addTime = addTime; }
    public void setUsername(String username) { this.username = username; }
    public void setToUsername(String toUsername) { this.toUsername = toUsername; }
    public String getTypeName() { return typeTitle; }
    public void setTypeTitle(String typeTitle) { this.typeTitle = typeTitle; }
    /**
     * Reads listType, not type.
     */
    public String getStatusType() { return listType; }
    public void setListType(String listType) { this.listType = listType; }
}
