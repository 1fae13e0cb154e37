/*
 * Plain holder of app update settings for iOS and Android: display versions, version codes,
 * force-update values, descriptions, download links, a package checksum, a delete flag and a
 * creation time. Each field has only a getter and a setter, with no checks, conversion or
 * defaults, so any field not set stays null. Deciding whether an update is offered or forced is
 * left to callers.
 */
package com.lanvotia.colavideo.model;

import java.util.Date;

public class UpdateInfo {
    /**
     * The only numeric field; every version and flag below is held as text.
     */
    private Integer id;
    /**
     * Version codes are Strings, so compareTo orders them as text, not as numbers. For example
     * "10" sorts before "9", and a numeric comparison must parse them first.
     */
    private String iosUpdateVersion;
    //ios最新版本号(显示用)
    private String iosUpdateVersionCode;
    //ios最新版本号
    private String iosForceVersion;
    //ios强制更新版本号(显示用)
    private String iosForceVersionCode;
    //ios强制更新版本号
    private String iosDesc;
    //ios更新描述
    private String iosUrl;
    //ios更新链接
    private String androidUpdateVersion;
    //android最新版本号(显示用)
    private String androidUpdateVersionCode;
    //android最新版本号
    private String androidForceVersion;
    //android强制更新版本号(显示用)
    private String androidForceVersionCode;
    //android强制更新版本号
    private String androidForce;
    //android是否强制更新
    private String androidDesc;
    //android更新描述
    private String androidUrl;
    //android更新链接
    private String androidMd5;
    //android更新包md5
    private String delFlag;
    //有效标识
    private Date createTime;

    /**
     * The accessors below only store and return fields; setting one value never changes another,
     * so the iOS and Android groups are fully independent.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return this.id;
    }


    public void setIosUpdateVersion(String iosUpdateVersion) {
        this.iosUpdateVersion = iosUpdateVersion;
    }

    public String getIosUpdateVersion() {
        return this.iosUpdateVersion;
    }


    public void setIosUpdateVersionCode(String iosUpdateVersionCode) {
        this.iosUpdateVersionCode = iosUpdateVersionCode;
    }

    public String getIosUpdateVersionCode() {
        return this.iosUpdateVersionCode;
    }


    public void setIosForceVersion(String iosForceVersion) {
        this.iosForceVersion = iosForceVersion;
    }

    public String getIosForceVersion() {
        return this.iosForceVersion;
    }


    public void setIosForceVersionCode(String iosForceVersionCode) {
        this.iosForceVersionCode = iosForceVersionCode;
    }

    public String getIosForceVersionCode() {
        return this.iosForceVersionCode;
    }


    public void setIosDesc(String iosDesc) {
        this.iosDesc = iosDesc;
    }

    public String getIosDesc() {
        return this.iosDesc;
    }


    public void setIosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
    }

    public String getIosUrl() {
        return this.iosUrl;
    }


    public void setAndroidUpdateVersion(String androidUpdateVersion) {
        this.androidUpdateVersion = androidUpdateVersion;
    }

    public String getAndroidUpdateVersion() {
        return this.androidUpdateVersion;
    }


    public void setAndroidUpdateVersionCode(String androidUpdateVersionCode) {
        this.androidUpdateVersionCode = androidUpdateVersionCode;
    }

    public String getAndroidUpdateVersionCode() {
        return this.androidUpdateVersionCode;
    }


    public void setAndroidForceVersion(String androidForceVersion) {
        this.androidForceVersion = androidForceVersion;
    }

    public String getAndroidForceVersion() {
        return this.androidForceVersion;
    }


    public void setAndroidForceVersionCode(String androidForceVersionCode) {
        this.androidForceVersionCode = androidForceVersionCode;
    }

    public String getAndroidForceVersionCode() {
        return this.androidForceVersionCode;
    }


    public void setAndroidForce(String androidForce) {
        this.androidForce = androidForce;
    }

    public String getAndroidForce() {
        return this.androidForce;
    }


    public void setAndroidDesc(String androidDesc) {
        this.androidDesc = androidDesc;
    }

    public String getAndroidDesc() {
        return this.androidDesc;
    }


    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    public String getAndroidUrl() {
        return this.androidUrl;
    }


    /**
     * Stored exactly as given; this class neither computes nor checks any digest.
     */
    public void setAndroidMd5(String androidMd5) {
        this.androidMd5 = androidMd5;
    }

    public String getAndroidMd5() {
        return this.androidMd5;
    }


    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getDelFlag() {
        return this.delFlag;
    }


    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

}
