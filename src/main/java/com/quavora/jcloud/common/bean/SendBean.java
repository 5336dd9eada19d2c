/*
 * Adds nothing to ContactBean; it types the DiagnoseRepairApplyFormBean.send entries.
 */
package com.quavora.jcloud.common.bean;

public class SendBean extends ContactBean{
}
