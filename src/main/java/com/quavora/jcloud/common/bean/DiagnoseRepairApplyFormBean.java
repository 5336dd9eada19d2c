/*
 * Groups the parts of a repair application as Gson reads them: one RepairCNCBean, one ContactBean,
 * and lists of AlarmBean and SendBean entries.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiagnoseRepairApplyFormBean {
    @SerializedName("cnc")
    @Expose
    public RepairCNCBean cnc;//机床信息
    @SerializedName("contact")
    @Expose
    public ContactBean contact;//联系人
    @SerializedName("alarm")
    @Expose
    public List<AlarmBean> alarm;//报警
    @SerializedName("send")
    @Expose
    public List<SendBean> send;//已发送人
}
