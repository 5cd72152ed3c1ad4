/*
 * Holds a server reply's status message, which LoginActivity compares to "OK", and a url, through
 * plain getters and setters.
 */
package com.cylabex.bean;

public class LoginBean {
    String statusMsg;
    String url;


    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getStatusMsg() {
        return statusMsg;
    }

    public String getUrl() {
        return url;
    }


}
