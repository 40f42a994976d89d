/*
 * Holds the identity of the user a thread serves as plain settable fields. url starts as an empty
 * string, so getUrl returns a string rather than null until setUrl stores something else.
 */
package com.evvivex.context.pojo;

/**
 * 当前线程服务的用户
 */
public class User {

    /** 主键 */
    private String pkUuid;
    /** 用户编码 */
    private String userCode;
    /** 机构ID */
    private String organId;
    /** 请求的功能码(URL),用作错误日志目录名 */
    private String url = "";

    public String getPkUuid() {
        return pkUuid;
    }

    public void setPkUuid(String pkUuid) {
        this.pkUuid = pkUuid;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
