/*
 * Serializable record of one download's state, source, token, byte progress, title, save path and
 * version, as public fields with no logic.
 */
package com.lorvorix.xianzhi.entity;

import java.io.Serializable;

public class DownloadItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int state;
    public String url;
    public String token;
    public long total_size;
    public long current_download;
    public String title;
    public String save_path;
    public String version;

}
