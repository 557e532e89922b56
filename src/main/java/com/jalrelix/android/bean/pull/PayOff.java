/*
 * Carries one reward tier of a project: price, counts of total, sold and remaining units, end
 * date, whether a shipping address is needed, and text fields. It moves between Android components
 * through the Parcel constructor and writeToParcel, which must keep the same field order, and it
 * can also go through Java serialization. equals and hashCode look only at money, description,
 * total, end_date and is_express, so two tiers with different ids but the same terms count as
 * equal. getRealLeft turns the stored remaining count into -1 when the tier has no cap.
 */
package com.jalrelix.android.bean.pull;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PayOff implements Parcelable, Serializable {

    /**
     * Lets Android rebuild a PayOff from a Parcel through the protected constructor; newArray only
     * allocates an array whose slots are all null.
     */
    public static final Creator<PayOff> CREATOR = new Creator<PayOff>() {
        @Override
        public PayOff createFromParcel(Parcel in) {
            return new PayOff(in);
        }

        @Override
        public PayOff[] newArray(int size) {
            return new PayOff[size];
        }
    };
    /**
     * 回报文字介绍
     */
    private String brief;

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * 回报id
     */
    private int project_payoff_id;
    /**
     * 项目id
     */
    private int project_id;
    /**
     * uid
     */
    private int uid;
    /**
     * 回报金额
     */
    private int money;
    /**
     * 回报名字
     */
    private String description;
    /**
     * 总回报数
     */
    private int total;
    /**
     * 结束时间
     */
    private String end_date;
    /**
     * 0表示不需要地址，1表示需要地址
     */
    private int is_express;
    /**
     * 剩余回报数
     */
    private int left;
    /**
     * 结束时间格式话
     */
    private String end_date_h;
    /**
     * 回报已售
     */
    private int sold;

    /**
     * brief and end_date_h are read last, after left.
     */
    protected PayOff(Parcel in) {
        // Each read must match the type and position of the matching write in writeToParcel;
        // reading one field out of place shifts every later value into the wrong field.
        project_payoff_id = in.readInt();
        project_id = in.readInt();
        uid = in.readInt();
        money = in.readInt();
        description = in.readString();
        total = in.readInt();
        // sold comes straight after total here, not where it is declared, because that is the
        // order writeToParcel uses.
        sold = in.readInt();
        end_date = in.readString();
        is_express = in.readInt();
        left = in.readInt();
        brief = in.readString();
        end_date_h = in.readString();
    }

    public PayOff() {
    }

    public String getEnd_date_h() {
        return end_date_h;
    }

    public void setEnd_date_h(String end_date_h) {
        this.end_date_h = end_date_h;
    }

    public int getProject_payoff_id() {
        return project_payoff_id;
    }

    public void setProject_payoff_id(int project_payoff_id) {
        this.project_payoff_id = project_payoff_id;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSold() {
        return sold;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getIs_express() {
        return is_express;
    }

    public void setIs_express(int is_express) {
        this.is_express = is_express;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    /**
     * 实际的剩余数，-1表示不限量
     */
    public int getRealLeft() {
        // A total of 0 marks an uncapped tier, so left is ignored: total 0 with left 5 gives -1,
        // while total 10 with left 3 gives 3.
        if (total == 0)
            return -1; // 代表不限量
        else
            return left;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order is fixed and mirrored by the Parcel constructor; a new field must be
        // added at the same position in both.
        dest.writeInt(project_payoff_id);

        dest.writeInt(project_id);
        dest.writeInt(uid);
        dest.writeInt(money);
        dest.writeString(description);

        dest.writeInt(total);
        dest.writeInt(sold);
        dest.writeString(end_date);
        dest.writeInt(is_express);

        dest.writeInt(left);
        dest.writeString(brief);
        dest.writeString(end_date_h);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayOff payOff = (PayOff) o;

        // Ids, uid, sold, left, brief and end_date_h are not compared, so a tier still equals an
        // earlier copy of itself after its counts change.
        if (money != payOff.money) return false;
        if (total != payOff.total) return false;
        if (is_express != payOff.is_express) return false;
        // description and end_date may be null; two nulls compare equal.
        if (description != null ? !description.equals(payOff.description) : payOff.description != null) return false;
        return end_date != null ? end_date.equals(payOff.end_date) : payOff.end_date == null;

    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the usual factor of 31, so equal tiers give
        // equal hashes; a field added to one method must be added to the other.
        int result = money;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + total;
        result = 31 * result + (end_date != null ? end_date.hashCode() : 0);
        result = 31 * result + is_express;
        return result;
    }

    @Override
    public String toString() {
        // brief is the one field not shown.
        return "PayOff{" +
                "project_payoff_id=" + project_payoff_id +
                ", project_id=" + project_id +
                ", uid=" + uid +
                ", money=" + money +
                ", description='" + description + '\'' +
                ", total=" + total +
                ", sold=" + sold +
                ", end_date='" + end_date + '\'' +
                ", is_express=" + is_express +
                ", left=" + left +
                ", end_date_h='" + end_date_h + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints and strings are written, with no file descriptors.
        return 0;
    }
}
