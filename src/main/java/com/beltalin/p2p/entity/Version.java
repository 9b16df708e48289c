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
    protected void setParam(String k, String v) {
        if (k.equals("verNo")) {
            verNo = v;
        } else if (k.equals("content")) {
            content = v;
        } else if (k.equals("updateFlag")) {
            updateFlag = Integer.parseInt(v);
        } else if (k.equals("osVer")) {
            osVer = v;
        } else if (k.equals("localUrl")) {
            localUrl = v;
        } else if (k.equals("marketUrl")) {
            marketUrl = v;
        }
    }
}
