/*
 * Holds only a user's uid, stored as given with no checks.
 */
package com.evtenix.ucenter.vo;

/**
 * 用户信息
 */
public class UserVo {

    private String uid;     //用户ID

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
