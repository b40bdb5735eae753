/*
 * Plain holder for an app version, kept both as an int and as text, plus update messages in
 * English and Vietnamese. AppUpdateItem fills it from one JSON number, and setters let callers
 * change any part afterward.
 */
package com.selnedor.lib.model;

public class AppVersion {
    int appVersionInt;
    String appVersionString;
    String updateMessageEnglish;
    String updateMessageVietnam;

    /**
     * Nothing ties the int to the string; both are stored as given, so a caller can pass 12 and
     * "1.2" and each getter returns its own value.
     */
    public AppVersion(int appVersionInt, String appVersionString, String updateMessageEnglish, String updateMessageVietnam) {
        this.appVersionInt = appVersionInt;
        this.appVersionString = appVersionString;
        this.updateMessageEnglish = updateMessageEnglish;
        this.updateMessageVietnam = updateMessageVietnam;
    }

    public int getAppVersionInt() {
        return appVersionInt;
    }

    public void setAppVersionInt(int appVersionInt) {
        this.appVersionInt = appVersionInt;
    }

    public String getAppVersionString() {
        return appVersionString;
    }

    public void setAppVersionString(String appVersionString) {
        this.appVersionString = appVersionString;
    }

    public String getUpdateMessageEnglish() {
        return updateMessageEnglish;
    }

    public void setUpdateMessageEnglish(String updateMessageEnglish) {
        this.updateMessageEnglish = updateMessageEnglish;
    }

    public String getUpdateMessageVietnam() {
        return updateMessageVietnam;
    }

    public void setUpdateMessageVietnam(String updateMessageVietnam) {
        this.updateMessageVietnam = updateMessageVietnam;
    }

    /**
     * Quotes the string fields but not the int, so the output reads like appVersionInt=12,
     * appVersionString='12'.
     */
    @Override
    public String toString() {
        return "AppVersion{" +
                "appVersionInt=" + appVersionInt +
                ", appVersionString='" + appVersionString + '\'' +
                ", updateMessageEnglish='" + updateMessageEnglish + '\'' +
                ", updateMessageVietnam='" + updateMessageVietnam + '\'' +
                '}';
    }
}
