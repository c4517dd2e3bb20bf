/*
 * Each row of the DownLoad table is one download task, holding its address, state code, progress
 * and file paths; extra keeps the game's data as JSON text.
 */
package com.example.leyugm.model;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 游戏下载任务。state：5等待下载（已建任务未开始），0下载中，1已暂停，2下载完成可安装（或已卸载），3已安装可打开，4下载出错可重试
 */
@Table(name = "DownLoad")
public class DownLoad {

	@Id
	private int appid;	//手机存储ID
	private String uuid;	//游戏唯一标识，也是下载任务ID
	private String url;	//安装包下载地址
	/**
	 * The codes do not follow progress order, since 5 comes before 0, so states must be compared
	 * by value and not with < or >.
	 */
	private int state;	//下载状态，见类注释
	/**
	 * Two forms of the same percentage: a task a quarter done is 25 here and 25.0 in progress2f,
	 * and one a third done is 33 and 33.33.
	 */
	private long progress;	//下载进度百分比（整数）
	private float progress2f;	//下载进度百分比（两位小数）
	/**
	 * Stored as an int while totalLength is a long; an int tops out at 2,147,483,647 bytes.
	 */
	private int downloadLength;	//已下载字节数
	private long totalLength;	//文件总字节数
	private String taskId;	//下载任务ID
	private String targetPath;	//安装包保存路径
	/**
	 * The field note says it is read after the download finishes, so states before that should not
	 * count on it.
	 */
	private String packName;	//安装包的包名（下载完成后读取）
	private String extra;	//游戏信息（Game的JSON）
	private Date createTime;	//任务创建时间

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public float getProgress2f() {
		return progress2f;
	}

	public void setProgress2f(float progress2f) {
		this.progress2f = progress2f;
	}

	public int getDownloadLength() {
		return downloadLength;
	}

	public void setDownloadLength(int downloadLength) {
		this.downloadLength = downloadLength;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
