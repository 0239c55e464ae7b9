/*
 * Holds user and account attributes for reporting. getInstance returns the one object that
 * InstanceHolder creates. The fields are plain values with getters and setters, without checks or
 * synchronization. Every field starts as null or 0, except reportPolicy, which starts as REALTIME.
 */
package com.zaldenex.data;

public class ReportInfo {

    private Gender gender;

    /**
     * Stays 0 until setAge is called, and no range is enforced.
     */
    private int age;

    private String serverId;

    private String level;

    private String accountId;

    private String accountName;

    private String roleId;

    private AccountType accountType;

    /**
     * This is the only field with a default; if it is never set, getReportPolicy returns REALTIME.
     */
    private ReportPolicy reportPolicy = ReportPolicy.REALTIME;

    /**
     * Package-private, so code in other packages reaches the shared instance through getInstance
     * instead of building its own.
     */
    ReportInfo() {
    }

    public static ReportInfo getInstance() {
        return InstanceHolder.instance;
    }

    public Gender getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }


    public String getServerId() {
        return serverId;
    }

    public String getLevel() {
        return level;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getRoleId() {
        return roleId;
    }

    public AccountType getAccountType() {
        return accountType;
    }



    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }


    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public ReportPolicy getReportPolicy() {
        return reportPolicy;
    }

    public void setReportPolicy(ReportPolicy reportPolicy) {
        this.reportPolicy = reportPolicy;
    }


}
