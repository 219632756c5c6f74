package com.evtenix.ucenter.session;

import com.evtenix.ucenter.vo.UserVo;

/**
 * UserSession reads the token from the cookie of the request bound to the current thread, so these
 * calls need a request that passed the filter.
 */
public interface Session {

    public static final int defaultExpireTime = 60;

    /**
     * 获取用户信息
     *
     * @return
     */
    public UserVo getUser();

    /**
     * 获取用户ID
     *
     * @return
     */
    public String getUid();

    /**
     * session获取会话id
     *
     * @return
     */
    public String getToken();

    /**
     * 设置属性
     *
     * @param key
     * @param value
     */

    public void setSessionAttr(String key, Object value);

    /**
     * 获取属性
     *
     * @param key
     * @return
     */
    public Object getSessionAttr(String key);

    /**
     * 删除指定属性
     *
     * @param key
     */
    public void removeSessionAttr(String key);

    /**
     * 强制清除本地会话缓存
     */
    public void clearLocalCache();

}
