/*
 * Describes one installed app for the AppInfo table: its names, package, version, its size both as
 * a number and as text, and its icon as PNG bytes. The Drawable and Intent fields hold objects
 * that exist only at runtime.
 */
package com.example.leyugm.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.math.BigDecimal;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 本机已安装的应用信息（图标与卸载意图不入库）
 */
@Table(name = "AppInfo")
public class AppInfo {

	@Id
	private int id;	//手机存储ID
	private String appName;	//应用名称
	private String pkgName;	//包名
	private String versionName;	//版本名称
	private int version;	//版本号
	/**
	 * The size is kept twice: the BigDecimal for calculations and strSize for display. Nothing
	 * here keeps the two in step, so both setters should be called together.
	 */
	private BigDecimal size;	//安装包大小（MB）
	private String strSize;	//安装包大小文字（MB）
	/**
	 * The raw bytes let the icon be stored and rebuilt later, while appIcon is a live Drawable.
	 */
	private byte[] image;	//图标PNG数据
	private Drawable appIcon;	//图标
	private Intent intent;	//卸载意图

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public BigDecimal getSize() {
		return size;
	}

	public void setSize(BigDecimal size) {
		this.size = size;
	}

	public String getStrSize() {
		return strSize;
	}

	public void setStrSize(String strSize) {
		this.strSize = strSize;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
