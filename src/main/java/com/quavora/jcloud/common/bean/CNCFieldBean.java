/*
 * Holds option lists from JSON. The brand and cutType fields are maps from a group name to its
 * items. fixTag and sys are plain lists. The fields are private, so callers read them only through
 * the getters. The getters flatten the two maps into one list and never return null. Because the
 * maps are LinkedHashMaps, the flattened order follows the order in which the keys were read.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述：
 * - 配置信息
 */
public class CNCFieldBean {
    /*
    接口返回的所有其他条件:
    {"brand":{"大众的":["世界车","三菱车"],"大阳的":["停车","上发车"]},"cutType":{"立车":["立式车削中心","立式车削加工中心"],"卧车":["卧式车削中心","卧式车削加工中心"],"铣立":["立式加工中心","高速加工中心"],"铣卧":["卧式加工中心","多面加工中心"],"铣龙":["龙门加工中心","龙门镗铣床"],"特殊":["内燃机曲轴箱机床","汽车侧围冲压线"],"特种":["自动转座","汽车翻转线"]},"fixTag":["应急","老手修机","新手熟人修机","预防性维护"],"sys":["OTHER","FANUC","MITSUBISHI","SIEMENS","HEIDENHAIN"]}

    brand 为 Map<String, String[]> 类型
    {"大众的":["世界车","三菱车"],"大阳的":["停车","上发车"]}

    cutType 为 Map<String, String[]> 类型
    {"立车":["立式车削中心","立式车削加工中心"],"卧车":["卧式车削中心","卧式车削加工中心"],"铣立":["立式加工中心","高速加工中心"],"铣卧":["卧式加工中心","多面加工中心"],"铣龙":["龙门加工中心","龙门镗铣床"],"特殊":["内燃机曲轴箱机床","汽车侧围冲压线"],"特种":["自动转座","汽车翻转线"]}

    fixTag 为 数组类型
    ["应急","老手修机","新手熟人修机","预防性维护"]

    sys 为 数组类型
    ["OTHER","FANUC","MITSUBISHI","SIEMENS","HEIDENHAIN"]
     */

    @SerializedName("brand")
    @Expose
    private LinkedHashMap<String, ArrayList<String>> brand;

    @SerializedName("cutType")
    @Expose
    private LinkedHashMap<String, ArrayList<String>> cutType;

    @SerializedName("fixTag")
    @Expose
    private ArrayList<String> fixTag;

    @SerializedName("sys")
    @Expose
    private ArrayList<String> sys;

    /**
     * Walks every group in map order and appends its items. The group keys are dropped. For
     * example, {g1:[a,b], g2:[c]} gives [a, b, c]. A new list is built on each call, and an empty
     * one is returned when the map is null or has no entries.
     */
    public ArrayList<String> getBrands() {
        if (brand != null && brand.size() != 0) {
            ArrayList<String> brands = new ArrayList<>();
            Iterator<Map.Entry<String, ArrayList<String>>> iterator = brand.entrySet().iterator();
            while (iterator.hasNext()) {
                for (String children : iterator.next().getValue()) {
                    brands.add(children);
                }
            }
            return brands;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Flattens cutType the same way getBrands does. The group name is read, but it is never added
     * to the result.
     */
    public ArrayList<String> getCutType() {
        if (cutType != null && cutType.size() != 0) {
            ArrayList<String> types = new ArrayList<>();
            for (Map.Entry<String, ArrayList<String>> group : cutType.entrySet()) {
                String groupName = group.getKey();
                for (String child : group.getValue()) {
                    types.add(child);
                }
            }
            return types;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * A new empty list is returned only when fixTag is null or empty. Otherwise the bean's own
     * list is returned, so a caller that changes it changes the bean too.
     */
    public ArrayList<String> getFixTag() {
        if (fixTag == null || fixTag.size() == 0) {
            return new ArrayList<>();
        } else {
            return fixTag;
        }
    }

    /**
     * Follows the same rule as getFixTag: a new empty list when sys is absent, otherwise the field
     * itself.
     */
    public ArrayList<String> getSysType() {
        if (sys == null || sys.size() == 0) {
            return new ArrayList<>();
        } else {
            return sys;
        }
    }
}
