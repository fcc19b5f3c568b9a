/*
 * Holds the offered version as four strings filled by JsonUtil.getVersionInfo; vCode stays text,
 * so comparing it with an installed version code needs an int parse first.
 */
package com.my.daguanjia.entity;

/**
 * 版本信息: the app version the server offers (see JsonUtil.getVersionInfo).
 */
public class VersionInfo {
	private String vCode;
	private String version;
	private String vDesc;
	private String downLoadUrl;

	public String getvCode() {
		return vCode;
	}

	public void setvCode(String vCode) {
		this.vCode = vCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getvDesc() {
		return vDesc;
	}

	public void setvDesc(String vDesc) {
		this.vDesc = vDesc;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
}
