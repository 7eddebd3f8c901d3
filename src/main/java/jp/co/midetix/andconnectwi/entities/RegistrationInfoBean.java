/*
 * Holds one user's profile and device settings as sixteen String fields, each with one getter and
 * one setter and no checks or defaults, so every field is null until it is set. The four flag
 * accessors, such as getbpEnable and setwsEnable, keep a lowercase letter after get or set, so
 * callers must use those exact names.
 */
package jp.co.midetix.andconnectwi.entities;

import java.io.Serializable;

/** One user profile row of DataBase, with the per-device manual entry flags ("yes"/"no"). */
public class RegistrationInfoBean implements Serializable {
    private String userName;
    private String userLastname;
    private String userEmail;
    private String userPassword;
    private String userSex;
    private String userDateBirth;
    /**
     * Height is text and means nothing without userHeightUnit, so set both together when changing
     * either.
     */
    private String userHeight;
    private String userHeightUnit;
    private String userTimeZone;
    private String glucoseUnit;
    /**
     * The enable flags are "yes" or "no" text, not booleans, so a flag that was never set is null
     * and matches neither value; whoever reads it must decide how to treat that.
     */
    private String glucoseEnable;
    private String bpEnable;
    private String wsEnable;
    private String spoEnable;
    private String thEnable;
    private String trackerName;

    public String getUserName() { return userName; }
    public void setUserName(String v) { userName = v; }
    public String getUserLastname() { return userLastname; }
    public void setUserLastname(String v) { userLastname = v; }
    public String getUserEmail() { return userEmail; }
    public void setUserEmail(String v) { userEmail = v; }
    public String getUserPassword() { return userPassword; }
    public void setUserPassword(String v) { userPassword = v; }
    public String getUserSex() { return userSex; }
    public void setUserSex(String v) { userSex = v; }
    public String getUserDateBirth() { return userDateBirth; }
    public void setUserDateBirth(String v) { userDateBirth = v; }
    public String getUserHeight() { return userHeight; }
    public void setUserHeight(String v) { userHeight = v; }
    public String getUserHeightUnit() { return userHeightUnit; }
    public void setUserHeightUnit(String v) { userHeightUnit = v; }
    public String getUserTimeZone() { return userTimeZone; }
    public void setUserTimeZone(String v) { userTimeZone = v; }
    public String getGlucoseUnit() { return glucoseUnit; }
    public void setGlucoseUnit(String v) { glucoseUnit = v; }
    public String getGlucoseEnable() { return glucoseEnable; }
    public void setGlucoseEnable(String v) { glucoseEnable = v; }
    public String getbpEnable() { return bpEnable; }
    public void setbpEnable(String v) { bpEnable = v; }
    public String getwsEnable() { return wsEnable; }
    public void setwsEnable(String v) { wsEnable = v; }
    public String getspoEnable() { return spoEnable; }
    public void setspoEnable(String v) { spoEnable = v; }
    public String getthEnable() { return thEnable; }
    public void setthEnable(String v) { thEnable = v; }
    public String getTrackerName() { return trackerName; }
    public void setTrackerName(String v) { trackerName = v; }

}
