/*
 * Carries a user's profile, account amounts, goods counts, relationship and gift, and can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * write and read the same fields in the same order, because a Parcel stores values without names.
 * CREATOR is the hook Android uses to rebuild instances from a Parcel. The gift field is left out
 * of both methods, so a bean that passes through a Parcel arrives with gift null.
 */
package com.lorvorix.xianzhi.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoBean implements Parcelable {

    String userId = "";

    String name = "";

    String sex = "";

    String phone = "";

    String sign = "";

    String birthday = "";

    String faceUrl = "";

    /**
     * The bind flags are ints, not booleans, and travel through the Parcel with writeInt and
     * readInt; this class gives no meaning to particular values.
     */
    int hasBindWx =0;

    int hasBindQQ = 0;

    /**
     * Amounts and counts from here down are held as strings, so callers must parse them before
     * doing arithmetic; each defaults to "".
     */
    String usable = "";

    String historyAmount = "";

    String frozen = "";

    String goodsCount = "";

    String goodsSendOutCount = "";

    String goodsWaitCount = "";

    String goodsGetCount = "";

    int relationship = 0;

    String content = "";

    /**
     * Has no default and is neither written nor read by the Parcel methods, so it stays null after
     * unparceling.
     */
    GiftBean gift;

    String thanks = "";

    /**
     * Leaves every field at its declared default: "" for strings, 0 for ints and null for gift.
     */
    public UserInfoBean() {

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them: seven strings, two ints, seven
     * strings, one int, then two strings. A new field must go at the same position in both
     * methods, or every value after it lands in the wrong field. A string that was null when
     * written comes back as null here, not as "".
     */
    protected UserInfoBean(Parcel in) {
        userId = in.readString();
        name = in.readString();
        sex = in.readString();
        phone = in.readString();
        sign = in.readString();
        birthday = in.readString();
        faceUrl = in.readString();
        hasBindWx = in.readInt();
        hasBindQQ = in.readInt();
        usable = in.readString();
        historyAmount = in.readString();
        frozen = in.readString();
        goodsCount = in.readString();
        goodsSendOutCount = in.readString();
        goodsWaitCount = in.readString();
        goodsGetCount = in.readString();
        relationship = in.readInt();
        content = in.readString();
        thanks = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getUsable() {
        return usable;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public String getHistoryAmount() {
        return historyAmount;
    }

    public void setHistoryAmount(String historyAmount) {
        this.historyAmount = historyAmount;
    }

    public String getFrozen() {
        return frozen;
    }

    public void setFrozen(String frozen) {
        this.frozen = frozen;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getGoodsSendOutCount() {
        return goodsSendOutCount;
    }

    public void setGoodsSendOutCount(String goodsSendOutCount) {
        this.goodsSendOutCount = goodsSendOutCount;
    }

    public String getGoodsWaitCount() {
        return goodsWaitCount;
    }

    public void setGoodsWaitCount(String goodsWaitCount) {
        this.goodsWaitCount = goodsWaitCount;
    }

    public String getGoodsGetCount() {
        return goodsGetCount;
    }

    public void setGoodsGetCount(String goodsGetCount) {
        this.goodsGetCount = goodsGetCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public String getThanks() {
        return thanks;
    }

    public void setThanks(String thanks) {
        this.thanks = thanks;
    }

    public int getHasBindWx() {
        return hasBindWx;
    }

    public void setHasBindWx(int hasBindWx) {
        this.hasBindWx = hasBindWx;
    }

    public int getHasBindQQ() {
        return hasBindQQ;
    }

    public void setHasBindQQ(int hasBindQQ) {
        this.hasBindQQ = hasBindQQ;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(phone);
        dest.writeString(sign);
        dest.writeString(birthday);
        dest.writeString(faceUrl);
        dest.writeInt(hasBindWx);
        dest.writeInt(hasBindQQ);
        dest.writeString(usable);
        dest.writeString(historyAmount);
        dest.writeString(frozen);
        dest.writeString(goodsCount);
        dest.writeString(goodsSendOutCount);
        dest.writeString(goodsWaitCount);
        dest.writeString(goodsGetCount);
        dest.writeInt(relationship);
        dest.writeString(content);
        dest.writeString(thanks);
    }

    /**
     * Android looks up a public static field named exactly CREATOR. newArray only allocates the
     * array and leaves its slots null.
     */
    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel in) {
            return new UserInfoBean(in);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };
}
