/*
 * Describes one slot in a goods-publishing picture list: either the add placeholder or a local
 * image with its uploaded path, upload status and progress.
 */
package com.lorvorix.xianzhi.entity;

public class PublishGoodsPicBean {

    /**
     * 是否加号
     */
    Boolean isAdd = false;

    /**
     * 图片本地路径
     */
    String localPath = "";

    /**
     * 上传成功的路径
     */
    String sPath = "";

    /**
     * 上传状态
     */
    int status = 0;

    //进度
    int progress = 0;

    public Boolean getAdd() {
        return isAdd;
    }

    public void setAdd(Boolean add) {
        isAdd = add;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getsPath() {
        return sPath;
    }

    public void setsPath(String sPath) {
        this.sPath = sPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
