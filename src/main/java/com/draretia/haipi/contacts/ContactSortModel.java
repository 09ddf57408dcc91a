/*
 * Holds one contact's data (name, mobile, ids, charges, rating and store/company fields) so it can
 * be passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * form a pair: they must write and read the same twelve fields in the same order and types.
 * Equality and hashing depend only on name and mobile, so two records that differ in ids or
 * charges still count as the same contact in sets and maps.
 */
package com.draretia.haipi.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactSortModel implements Parcelable {

    private String name;   //联系人姓名
    /**
     * Not written to the parcel, so a copy rebuilt from a Parcel always has 0 here; the same holds
     * for companyNo, supportPrint and companyName.
     */
    private double totalCharge; //账户欠款金额
    private String sortLetters;  //显示数据拼音的首字母
    private String accountId;
    private String id; //全局id
    private double initialCharge; // 初始欠款
    private String memberId;
    private String resourceOwner;
    private String mobile;//手机号码
    private String remark;//备注
    private int resource;

    private int star;

    private String storeId;

    private String companyNo;   //公司id

    private boolean supportPrint;  //是否可以使用打印

    /**
     * Sets only the name; every other field keeps its Java default (null, 0, 0.0 or false) until a
     * setter is called.
     */
    public ContactSortModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public double getTotalCharge() {
        return totalCharge;
    }

    public void setTotalCharge(double totalCharge) {
        this.totalCharge = totalCharge;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getInitialCharge() {
        return initialCharge;
    }

    public void setInitialCharge(double initialCharge) {
        this.initialCharge = initialCharge;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getResourceOwner() {
        return resourceOwner;
    }

    public void setResourceOwner(String resourceOwner) {
        this.resourceOwner = resourceOwner;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * Returns the same shared CREATOR instance below, not a new one.
     */
    public static Creator<ContactSortModel> getCreator() {
        return CREATOR;
    }

    /**
     * Android uses this to rebuild instances and arrays when reading a Parcel; createFromParcel
     * hands the work to the Parcel constructor.
     */
    public static final Creator<ContactSortModel> CREATOR = new Creator<ContactSortModel>() {
        @Override
        public ContactSortModel[] newArray(int size) {
            return new ContactSortModel[size];
        }

        @Override
        public ContactSortModel createFromParcel(Parcel in) {
            return new ContactSortModel(in);
        }
    };

    @Override
    public int describeContents() {
        // 0 because only strings and numbers are written, never file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a contract with the Parcel constructor: inserting, removing or reordering
        // a field here without the same change there shifts every later read onto the wrong bytes.
        dest.writeString(name);
        dest.writeString(sortLetters);
        dest.writeString(accountId);
        dest.writeString(id);
        dest.writeDouble(initialCharge);
        dest.writeString(memberId);
        dest.writeString(mobile);
        dest.writeString(remark);
        dest.writeInt(resource);
        dest.writeInt(star);
        dest.writeString(storeId);
        dest.writeString(resourceOwner);
    }

    /**
     * Reads must mirror writeToParcel exactly, e.g. initialCharge is the fifth value and must be
     * read with readDouble, matching writeDouble.
     */
    public ContactSortModel(Parcel in){
        name            = in.readString();
        sortLetters     = in.readString();
        accountId       = in.readString();
        id              = in.readString();
        initialCharge   = in.readDouble();
        memberId        = in.readString();
        mobile          = in.readString();
        remark          = in.readString();
        resource        = in.readInt();
        star            = in.readInt();
        storeId         = in.readString();
        resourceOwner   = in.readString();
    }


    @Override
    public boolean equals(Object obj) {

       // Returns false when obj is not a ContactSortModel; null name or mobile values compare equal only to null.
       if (!(obj instanceof ContactSortModel))
           return false;
       ContactSortModel con = (ContactSortModel) obj;

        // Each side is compared null-safely: a null name matches only a null name, and the same
        // for mobile; ids, charges and all other fields are ignored.
        if ((name == null ? con.getName() == null : name.equals(con.getName()))
                && (mobile == null ? con.getMobile() == null : mobile.equals(con.getMobile())))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal objects share a hash; with a null name h is
        // 0 and the result is just the mobile's hash.
        int h = name == null ? 0 : name.hashCode();
        return 31 * h + (mobile == null ? 0 : mobile.hashCode());
    }


    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public boolean isSupportPrint() {
        return supportPrint;
    }

    public void setSupportPrint(boolean supportPrint) {
        this.supportPrint = supportPrint;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Declared after its accessors; Java allows fields to be declared anywhere in the class body,
     * so the getter and setter above still use this field.
     */
    private String companyName;

}
