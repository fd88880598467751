/*
 * Coupon that Android can pass between components through a Parcel. writeToParcel writes five
 * strings and then four ints, and the protected constructor reads them back in the same order, so
 * the two must change together. Several setters are aliases for one field: setName and
 * setCouponName, setValue and setCouponValue, setType and setCouponType, setLowestAmount and
 * setUseLowest, setCheckState and setSelected. The last call made wins.
 */
package com.solsatec.androidclient.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A red packet ("red_type") or interest coupon ("jxq_type"); value is its money or rate. */
public class RedJxqModel implements Parcelable {
    private String couponId;
    private String name;
    private String value;
    private String type;
    private String endTime;
    /**
     * The int fields default to 0 when never set, and a 0 travels through the parcel like any
     * other value.
     */
    private int minInvest;
    private int minMonths;
    private int selectable;
    private int checkState;

    public RedJxqModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing either side alone
     * shifts every later value; for example, the minInvest read could then pick up bytes written
     * for another field.
     */
    protected RedJxqModel(Parcel in) {
        couponId = in.readString();
        name = in.readString();
        value = in.readString();
        type = in.readString();
        endTime = in.readString();
        minInvest = in.readInt();
        minMonths = in.readInt();
        selectable = in.readInt();
        checkState = in.readInt();
    }

    /**
     * Android finds the public static field named CREATOR to rebuild the object from a parcel, so
     * its name and modifiers must stay as they are.
     */
    public static final Creator<RedJxqModel> CREATOR = new Creator<RedJxqModel>() {
        @Override
        public RedJxqModel createFromParcel(Parcel in) { return new RedJxqModel(in); }

        @Override
        public RedJxqModel[] newArray(int size) { return new RedJxqModel[size]; }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponId);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(type);
        dest.writeString(endTime);
        dest.writeInt(minInvest);
        dest.writeInt(minMonths);
        dest.writeInt(selectable);
        dest.writeInt(checkState);
    }

    public String getId() { return couponId; }
    public String getCouponId() { return couponId; }
    public void setCouponId(String couponId) { this.couponId = couponId; }
    public String getExplain() { return name; }
    public void setName(String name) { this.name = name; }
    public void setCouponName(String name) { this.name = name; }
    public String getValue() { return value; }
    public String getCouponValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setCouponValue(String value) { this.value = value; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setCouponType(String type) { this.type = type; }
    public String getExpireTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public int getMinInvest() { return minInvest; }
    /**
     * setLowestAmount and setUseLowest both write minInvest, so the value from the later call is
     * the one getMinInvest returns.
     */
    public void setLowestAmount(int minInvest) { this.minInvest = minInvest; }
    public void setUseLowest(int minInvest) { this.minInvest = minInvest; }
    public int getMinMonths() { return minMonths; }
    public void setUseBorrowType(int minMonths) { this.minMonths = minMonths; }
    public int getSelectable() { return selectable; }
    /**
     * setStatus writes selectable, not a separate status field, so the value set here is what
     * getSelectable returns.
     */
    public void setStatus(int selectable) { this.selectable = selectable; }
    public int getCheckState() { return checkState; }
    public void setCheckState(int checkState) { this.checkState = checkState; }
    public void setSelected(int checkState) { this.checkState = checkState; }
}
