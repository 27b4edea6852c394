/*
 * Holds the identifying strings of a device: serial number, system name, software version and
 * factory name. update copies part of another instance into this one, and isValid tells whether
 * enough fields are filled for the object to be used.
 */
package com.zenreno.ble.data.business;

import android.text.TextUtils;

/**
 * 系统信息, 包括序列号，系统名称，软件版本名称等数据
 *
 */

public class SystemInfo {
    private String seriesNumber;//序列号
    private String systemName;//系统名称
    private String softwareVer;//软件版本名称
    private String factoryName;//工厂名称

    public SystemInfo() {
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    /**
     * Copies only systemName and factoryName, so seriesNumber and softwareVer keep their values. A
     * null argument changes nothing, but null fields in a non-null argument do overwrite the
     * current values.
     */
    public void update(SystemInfo systemInfo) {
        if (systemInfo != null) {
            this.systemName = systemInfo.getSystemName();
            this.factoryName = systemInfo.getFactoryName();
        }
    }

    @Override
    public String toString() {
        return "SystemInfo{" +
                "seriesNumber='" + seriesNumber + '\'' +
                ", systemName='" + systemName + '\'' +
                ", softwareVer='" + softwareVer + '\'' +
                ", factoryName='" + factoryName + '\'' +
                '}';
    }

    /**
     * TextUtils.isEmpty is true for null or empty, so seriesNumber, systemName and softwareVer
     * must all hold text. factoryName is not checked, so an object without a factory name can
     * still be valid.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(seriesNumber) || TextUtils.isEmpty(systemName) ||
                TextUtils.isEmpty(softwareVer))
            return false;
        return true;
    }
}
