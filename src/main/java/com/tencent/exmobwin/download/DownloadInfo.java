/*
 * Mutable record of one plugin download with no logic of its own. Each alias accessor pair below
 * reads and writes the same backing field as its partner, so a value set under one name can be
 * read under the other.
 */
package com.tencent.exmobwin.download;

/**
 * 一个插件的下载记录
 * 
 * DownloadManager与DownloadDao以两组名称读写同样的字段：
 * type/adType, fileSize/length, path/storePath, pluginVersion/version, status/pluginStatus
 */
public class DownloadInfo
{
    /**
     * Ad type; the table's _adtype primary key, so there is one stored record per type.
     */
    private int type;
    private String name;
    private String url;
    private String md5;
    /**
     * Total length in bytes, exposed both as fileSize and as length.
     */
    private int fileSize;
    private String path;
    private String pluginVersion;
    // 已下载的字节数
    private int offset;
    // 0 未开始或已结束，1 下载中断，2 已下载但未能移入插件目录
    private int status;
    /**
     * Result code for reporting; no column in the download table holds it.
     */
    private int reportCode;
    /**
     * Start and end times likewise have no column in the download table.
     */
    private long startTime;
    private long endTime;
    /**
     * Kept as text, like the table's _modifytime column.
     */
    private String modifyTime;

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Alias pair for type.
     */
    public int getAdType()
    {
        return type;
    }

    public void setAdType(int adType)
    {
        this.type = adType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getMd5()
    {
        return md5;
    }

    public void setMd5(String md5)
    {
        this.md5 = md5;
    }

    public int getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(int fileSize)
    {
        this.fileSize = fileSize;
    }

    /**
     * Alias pair for fileSize.
     */
    public int getLength()
    {
        return fileSize;
    }

    public void setLength(int length)
    {
        this.fileSize = length;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    /**
     * Getter for path; setPath and setStorePath both write it.
     */
    public String getStorePath()
    {
        return path;
    }

    public void setStorePath(String storePath)
    {
        this.path = storePath;
    }

    public String getPluginVersion()
    {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion)
    {
        this.pluginVersion = pluginVersion;
    }

    /**
     * Alias pair for pluginVersion.
     */
    public String getVersion()
    {
        return pluginVersion;
    }

    public void setVersion(String version)
    {
        this.pluginVersion = version;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Alias pair for status; the meaning of its values is given on the field.
     */
    public int getPluginStatus()
    {
        return status;
    }

    public void setPluginStatus(int pluginStatus)
    {
        this.status = pluginStatus;
    }

    public int getReportCode()
    {
        return reportCode;
    }

    public void setReportCode(int reportCode)
    {
        this.reportCode = reportCode;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public void setModifyTime(String modifyTime)
    {
        this.modifyTime = modifyTime;
    }
}
