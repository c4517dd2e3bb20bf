// Stand-in for the file-downloader library's SQLDownLoadInfo (not served): a plain bean describing one
// download task (id, url, target file, sizes), serializable by fastjson.
package com.zhuiji7.filedownloader.download.dbcontrol.bean;

public class SQLDownLoadInfo {
    private String taskID;
    private String url;
    private String filePath;
    private long fileSize;      // 总大小，未知时为0
    private long downloadSize;  // 已下载的字节数

    public SQLDownLoadInfo() {
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
