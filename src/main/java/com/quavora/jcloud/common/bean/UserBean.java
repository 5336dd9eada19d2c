/*
 * Holds the data returned for a user: a token, a profile object and a list of Reg entries, each
 * bound by Gson to its JSON key. Info nests a Behavior object, and Reg nests an AddressBean. Reg
 * alone overrides equals and hashCode, so collections of Reg compare and hash entries by id only.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据实体
 */
public class UserBean {

    /**
     * userToken : <token>
     * user : {"lastLogin":"2018-01-12 11:12","roles":["加工","维修"]}
     * reg : [{"cnc":"","name":"任职信息","tag":["加工","维修"],"address":{"pro":"河南省","city":"郑州市","dis":"管城回族区","detail":"郑州市~填写"}}]
     */

    @Expose
    @SerializedName("userToken")
    public String token;
    @Expose
    @SerializedName("user")
    public Info info;
    @Expose
    @SerializedName("reg")
    public List<Reg> reg;

    public static class Info {
        /**
         * lastLogin : 2018-01-12 11:12
         * roles : ["加工","维修"]
         */

        @Expose
        @SerializedName("company")
        public String company;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("lastLogin")
        public String lastLogin;
        @Expose
        @SerializedName("roles")
        public List<String> roles;
        @Expose
        @SerializedName("qcode")
        public String qCode;
        @Expose
        @SerializedName("behavior")
        public Behavior behavior;
    }

    /**
     * Keeps all four entries as raw strings, so any structure inside them is left for the caller
     * to interpret.
     */
    public static class Behavior {
        @Expose
        @SerializedName("group")
        public String group;
        @Expose
        @SerializedName("cnc")
        public String cnc;
        @Expose
        @SerializedName("analysis_items")
        public String analysisItems;
        @Expose
        @SerializedName("count_items")
        public String countItems;
    }

    public static class Reg {
        /**
         * cnc :
         * name : 任职信息
         * id : id
         * tag : ["加工","维修"]
         * address : {"pro":"河南省","city":"郑州市","dis":"管城回族区","detail":"郑州市~填写"}
         * sysType
         * company
         * mobile
         * role
         * detail
         */

        @Expose
        @SerializedName("cnc")
        public String cnc;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("tag")
        public List<String> tag;
        @Expose
        @SerializedName("address")
        public AddressBean addressBean;
        @Expose
        @SerializedName("sysType")
        public ArrayList<String> sysType;
        @Expose
        @SerializedName("company")
        public String company;
        @Expose
        @SerializedName("mobile")
        public String mobile;
        @Expose
        @SerializedName("role")
        public String role;
        @Expose
        @SerializedName("detail")
        public String detail;

        /**
         * Two Reg objects are equal when their ids match, whatever their other fields hold, so
         * Regs with id "7" and names "a" and "b" compare equal. Two Regs with null ids also
         * compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison, unlike instanceof, means an instance of a subclass never
            // equals a plain Reg.
            if (o == null || getClass() != o.getClass()) return false;

            Reg reg = (Reg) o;

            return id != null ? id.equals(reg.id) : reg.id == null;
        }

        @Override
        public int hashCode() {
            // The hash depends on id alone, which keeps it consistent with equals, and a null id
            // hashes to 0. Changing id while a Reg sits in a HashSet or serves as a HashMap key
            // makes it unfindable.
            return id != null ? id.hashCode() : 0;
        }
    }
}
