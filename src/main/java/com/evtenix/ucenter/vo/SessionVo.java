/*
 * Carries one session's signed-in user; one made without setUser keeps user null.
 */
package com.evtenix.ucenter.vo;

/**
 * 用户Session，由UnifiedUserService.getSessionByToken返回，并缓存在本地sessionCache中
 */
public class SessionVo {

    private UserVo user;    //登录用户

    public UserVo getUser() {
        return user;
    }

    public void setUser(UserVo user) {
        this.user = user;
    }
}
