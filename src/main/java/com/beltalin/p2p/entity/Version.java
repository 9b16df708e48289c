/*
 * Holds one app version record (number, update notes, update flag, target OS version and two
 * download paths), filled from string key/value pairs through setParam.
 */
package com.beltalin.p2p.entity;

/**
 * 版本号
 * 
 */
public class Version extends JsonSerializable {
    private static final long serialVersionUID = 5712168763142519990L;

    private String verNo;// 版本号

    private String content;// 更新说明

    private int updateFlag;// 更新标识

    private String osVer;// 目标操作系统版本

    private String localUrl;// 本地下载路径

    private String marketUrl;// 应用市场下载路径

    public String getVerNo() {
        return verNo;
    }

    public void setVerNo(String verNo) {
        this.verNo = verNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    @Override
    protected void setParam(String key, String value) {
        // Keys are matched exactly and are case-sensitive; any other key is ignored and leaves its
        // field unchanged.
        if (key.equals("verNo")) {
            verNo = value;
        } else if (key.equals("content")) {
            content = value;
        } else if (key.equals("updateFlag")) {
            // updateFlag is the only numeric field: "1" becomes 1, while a non-numeric value such
            // as "abc" makes Integer.parseInt throw NumberFormatException.
            updateFlag = Integer.parseInt(value);
        } else if (key.equals("osVer")) {
            osVer = value;
        } else if (key.equals("localUrl")) {
            localUrl = value;
        } else if (key.equals("marketUrl")) {
            marketUrl = value;
        }
    }
}
