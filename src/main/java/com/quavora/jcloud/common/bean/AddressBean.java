/*
 * Builds a display string for an address that Gson fills from JSON. The district parts are joined
 * with dashes, and the street can be added at the end.
 */
package com.quavora.jcloud.common.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：
 * - 地址信息
 */
public class AddressBean {
    /*
    完整的地址：国内-北京市-北京市-朝阳区    国外-缅甸-曼德勒-普通话
     */
    @SerializedName("district")
    @Expose
    public List<String> district;

    /*
    真实的街道地址
     */
    @SerializedName("street")
    @Expose
    public String street;

    @Override
    public String toString() {
        // Same as toString(false), so the street is left out.
        return toString(false);
    }

    /**
     * Returns "" when district is null, even if showStreet is true and a street is set. A dash
     * goes in only once the builder already holds text. So district [A, B] with street S gives
     * "A-B-S", while an empty district list with street S gives just "S".
     */
    public String toString(boolean showStreet) {
        if (district == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String dist : district) {
                if (sb.length() != 0) {
                    sb.append("-");
                }
                sb.append(dist);
            }
            if (showStreet && !TextUtils.isEmpty(street)) {
                if (sb.length() != 0) {
                    sb.append("-");
                }
                sb.append(street);
            }
            return sb.toString();
        }
    }
}
