/*
 * A name and value pair built through its two-argument constructor, whose equality and hash both
 * depend on the two fields together.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterTypeBean {

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("value")
    @Expose
    public String value;

    public RegisterTypeBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;//如果地址指向相同，一定返回true
        if (o == null || getClass() != o.getClass()) return false;

        RegisterTypeBean that = (RegisterTypeBean) o;

        // Both name and value must match, with null equal only to null.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Combines the two hashes with the factor 31; for name "a" and a null value this gives 31
        // × 97 + 0 = 3007.
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
