/*
 * Carries one user's account, contact, office and role data, plus three lists of nested office,
 * group and role records. It can be moved as an Android Parcel and also written with Java
 * serialization. The parcel constructor and writeToParcel walk the fields in the same fixed order.
 * The list elements are written by their own writeToParcel and read back through each nested
 * class's CREATOR. The subclass in com.login.entity rebuilds itself through the protected parcel
 * constructor.
 */
package com.login.newentity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user as the login server returns it (Gson reads the server's "data" object into
 * it). It is kept in the settings (historical users) and, parcelled and Base64-encoded, as the
 * last login ("appConfigLoginUserConfig").
 */
public class LoginInfoBean implements Parcelable, Serializable {
    /**
     * A fixed serialVersionUID makes Java serialization check this number instead of one computed
     * from the class shape. Adding fields later still reads older streams, and the new fields stay
     * at their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every scalar field except recordPassword is a String. Missing values stay null, and a null
     * is written to and read back from a parcel as null.
     */
    private String userId;
    private String userName;
    private String password;
    private String token;
    private String realName;
    private String userCode;
    private String officeId;
    private String officeName;
    private String office;
    private String instituteId;
    private String roleId;
    private String role;
    private String gatewayType;
    private String deviceId;
    private String fname;
    private String lname;
    private String phone;
    private String email;
    private String clusterID;
    /**
     * These flag-like values are kept as text exactly as set, and the getters return them without
     * parsing.
     */
    private String isPwdExpired;
    private String isSuperNurse;
    private String locked;
    private String reason;
    private String salt;
    private String status;
    private boolean recordPassword;
    /**
     * Any of the three lists may be null. Parcel.writeTypedList writes a null list as a -1 length,
     * and createTypedArrayList turns that back into null, so null survives a round trip.
     */
    private List<Office> offices;
    private List<GroupId> groupIds;
    private List<Role> roles;

    /**
     * Lets a bean be built empty and filled through the setters.
     */
    public LoginInfoBean() {
    }

    /**
     * Reads 25 strings, one byte and three typed lists, in exactly the order writeToParcel wrote
     * them. A field added, dropped or moved in only one of the two methods shifts every later read
     * onto the wrong value.
     */
    protected LoginInfoBean(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        password = in.readString();
        token = in.readString();
        realName = in.readString();
        userCode = in.readString();
        officeId = in.readString();
        officeName = in.readString();
        office = in.readString();
        instituteId = in.readString();
        roleId = in.readString();
        role = in.readString();
        gatewayType = in.readString();
        deviceId = in.readString();
        fname = in.readString();
        lname = in.readString();
        phone = in.readString();
        email = in.readString();
        clusterID = in.readString();
        isPwdExpired = in.readString();
        isSuperNurse = in.readString();
        locked = in.readString();
        reason = in.readString();
        salt = in.readString();
        status = in.readString();
        // Any non-zero byte counts as true. writeToParcel only ever writes 1 or 0.
        recordPassword = in.readByte() != 0;
        // Each element is rebuilt by the given CREATOR. The element type must match the one the
        // writer used, because typed lists carry no class names.
        offices = in.createTypedArrayList(Office.CREATOR);
        groupIds = in.createTypedArrayList(GroupId.CREATOR);
        roles = in.createTypedArrayList(Role.CREATOR);
    }

    /**
     * Must mirror the parcel constructor field for field. The flags argument is not used, and
     * nested objects are written without flags of their own.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(token);
        dest.writeString(realName);
        dest.writeString(userCode);
        dest.writeString(officeId);
        dest.writeString(officeName);
        dest.writeString(office);
        dest.writeString(instituteId);
        dest.writeString(roleId);
        dest.writeString(role);
        dest.writeString(gatewayType);
        dest.writeString(deviceId);
        dest.writeString(fname);
        dest.writeString(lname);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(clusterID);
        dest.writeString(isPwdExpired);
        dest.writeString(isSuperNurse);
        dest.writeString(locked);
        dest.writeString(reason);
        dest.writeString(salt);
        dest.writeString(status);
        // The boolean goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (recordPassword ? 1 : 0));
        // writeTypedList calls each element's writeToParcel after a length prefix, so the nested
        // classes control their own layout.
        dest.writeTypedList(offices);
        dest.writeTypedList(groupIds);
        dest.writeTypedList(roles);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires a static CREATOR. createFromParcel defers to the protected constructor,
     * and newArray only makes an empty array of the requested size.
     */
    public static final Creator<LoginInfoBean> CREATOR = new Creator<LoginInfoBean>() {
        @Override
        public LoginInfoBean createFromParcel(Parcel in) {
            return new LoginInfoBean(in);
        }

        @Override
        public LoginInfoBean[] newArray(int size) {
            return new LoginInfoBean[size];
        }
    };

    /**
     * Reads the userId field that setUserId writes, despite the difference in capitalisation.
     */
    public String getUserID() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGatewayType() {
        return gatewayType;
    }

    public void setGatewayType(String gatewayType) {
        this.gatewayType = gatewayType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClusterID() {
        return clusterID;
    }

    public void setClusterID(String clusterID) {
        this.clusterID = clusterID;
    }

    public String getIsPwdExpired() {
        return isPwdExpired;
    }

    public void setIsPwdExpired(String isPwdExpired) {
        this.isPwdExpired = isPwdExpired;
    }

    public String getIsSuperNurse() {
        return isSuperNurse;
    }

    public void setIsSuperNurse(String isSuperNurse) {
        this.isSuperNurse = isSuperNurse;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * An is-prefixed getter for the one boolean field.
     */
    public boolean isRecordPassword() {
        return recordPassword;
    }

    public void setRecordPassword(boolean recordPassword) {
        this.recordPassword = recordPassword;
    }

    /**
     * Returns the held list itself, so changes made by the caller show up in this bean.
     */
    public List<Office> getOffices() {
        return offices;
    }

    public void setOffices(List<Office> offices) {
        this.offices = offices;
    }

    public List<GroupId> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<GroupId> groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * Returns the held list, which is null unless it was filled from a parcel or by
     * reflection-based deserialization.
     */
    public List<Role> getRoles() {
        return roles;
    }

    /**
     * An office (department) the user may work for.
     */
    public static class Office implements Parcelable, Serializable {
        /**
         * Each nested class has its own fixed serialVersionUID, since it is serialized as part of
         * the outer bean.
         */
        private static final long serialVersionUID = 1L;
        private String officeId;
        private String officeName;
        private String instituteId;

        public Office() {
        }

        /**
         * Reads officeId, officeName and instituteId in the same order that writeToParcel writes
         * them.
         */
        protected Office(Parcel in) {
            officeId = in.readString();
            officeName = in.readString();
            instituteId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(officeId);
            dest.writeString(officeName);
            dest.writeString(instituteId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The outer constructor passes this creator to createTypedArrayList to rebuild the offices
         * list.
         */
        public static final Creator<Office> CREATOR = new Creator<Office>() {
            @Override
            public Office createFromParcel(Parcel in) {
                return new Office(in);
            }

            @Override
            public Office[] newArray(int size) {
                return new Office[size];
            }
        };

        public String getOfficeId() {
            return officeId;
        }

        public void setOfficeId(String officeId) {
            this.officeId = officeId;
        }

        public String getOfficeName() {
            return officeName;
        }

        public void setOfficeName(String officeName) {
            this.officeName = officeName;
        }

        public String getInstituteId() {
            return instituteId;
        }

        public void setInstituteId(String instituteId) {
            this.instituteId = instituteId;
        }
    }

    /**
     * A diagnosis group the user belongs to.
     */
    public static class GroupId implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;
        private String groupId;

        /**
         * The id is set only here or from a parcel, because the class has no setter.
         */
        public GroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * A GroupId parcel holds exactly one string.
         */
        protected GroupId(Parcel in) {
            groupId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(groupId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the outer constructor to rebuild the groupIds list.
         */
        public static final Creator<GroupId> CREATOR = new Creator<GroupId>() {
            @Override
            public GroupId createFromParcel(Parcel in) {
                return new GroupId(in);
            }

            @Override
            public GroupId[] newArray(int size) {
                return new GroupId[size];
            }
        };

        public String getGroupId() {
            return groupId;
        }
    }

    /**
     * A role of the user; the first one is taken as the user's role at login.
     */
    public static class Role implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;
        private String roleId;

        /**
         * The parcel constructor is the only constructor the class declares, and roleId has no
         * setter.
         */
        protected Role(Parcel in) {
            roleId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(roleId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the outer constructor to rebuild the roles list.
         */
        public static final Creator<Role> CREATOR = new Creator<Role>() {
            @Override
            public Role createFromParcel(Parcel in) {
                return new Role(in);
            }

            @Override
            public Role[] newArray(int size) {
                return new Role[size];
            }
        };

        public String getRoleId() {
            return roleId;
        }
    }
}
