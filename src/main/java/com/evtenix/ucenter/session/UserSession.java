/*
 * Gives code inside a filtered request access to its login session. Every call reads the _token
 * cookie of the request that FilterFactoryBean stored in localReqest. User and uid lookups try the
 * shared sessionCache first and fall back to UnifiedUserService without caching the result, while
 * attribute calls always go to the service. clearLocalCache evicts the token so the next lookup
 * asks the service again.
 */
package com.evtenix.ucenter.session;

import com.evtenix.ucenter.api.UnifiedUserService;
import com.evtenix.ucenter.util.CookieUtils;
import com.evtenix.ucenter.vo.SessionVo;
import com.evtenix.ucenter.vo.UserVo;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.cache.ehcache.EhCacheCacheManager;

/**
 * Session会话
 */
public class UserSession implements Session {

    /**
     * Set by FilterFactoryBean.doFilter for every request it sees and never removed here, so it
     * is only valid inside such a request.
     */
    public static ThreadLocal<HttpServletRequest> localReqest = new ThreadLocal<HttpServletRequest>();
    private UnifiedUserService unifiedUserSrv;      //用户服务
    private EhCacheCacheManager cacheMgr;
    /**
     * Used by FilterFactoryBean as both the cookie name and the request parameter name.
     */
    public static final String _token = "_token";
    public static final String _UID = "_uid";
    private static final String _cacheName = "sessionCache";

    public void setUnifiedUserSrv(UnifiedUserService unifiedUserSrv) {
        this.unifiedUserSrv = unifiedUserSrv;
    }

    public void setCacheMgr(EhCacheCacheManager cacheMgr) {
        this.cacheMgr = cacheMgr;
    }

    /**
     * Throws instead of returning null when this thread has no stored request, so every
     * token-based method fails early outside a filtered request.
     */
    private HttpServletRequest getHttpServletRequest() {
        HttpServletRequest req = localReqest.get();
        if (req == null) {
            throw new RuntimeException("无法获取当前访问线程的HttpServletRequest.");
        }
        return req;
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public UserVo getUser() {
        String token = this.getToken();
        SessionVo session = cacheMgr.getCache(_cacheName).get(token, SessionVo.class);
        if (session == null) {
            session = unifiedUserSrv.getSessionByToken(token);
        }

        return session == null ? null : session.getUser();
    }

    @Override
    public void clearLocalCache() {

        String token = this.getToken();
        cacheMgr.getCache(_cacheName).evict(token);
    }

    /**
     * 获取用户ID
     *
     * @return
     */
    public String getUid() {

        String token = this.getToken();

        // The uid is everything after the first 33 characters of the token, e.g. a 36-character
        // token yields its last 3 characters; a shorter token, or one with no session, yields
        // null.
        if (token != null && token.length() > 33 && findSession(token) != null) {
            return token.substring(33);
        }

        return null;
    }

    private SessionVo findSession(String token) {
        SessionVo session = cacheMgr.getCache(_cacheName).get(token, SessionVo.class);
        if (session == null) {
            session = unifiedUserSrv.getSessionByToken(token);
        }
        return session;
    }

    /**
     * 设置属性
     *
     * @param key
     * @param value
     */
    public void setSessionAttr(String key, Object value) {
        unifiedUserSrv.setSessionAttr(this.getToken(), key, value);
    }

    /**
     * 获取属性
     *
     * @param key
     * @return
     */
    public Object getSessionAttr(String key) {
        return unifiedUserSrv.getSessionAttr(this.getToken(), key);
    }

    /**
     * 删除指定属性
     *
     * @param key
     */
    public void removeSessionAttr(String key) {
        unifiedUserSrv.removeSessionAttr(this.getToken(), key);
    }

    /**
     * session获取会话token
     *
     * @return
     */
    public String getToken() {

        // Only the cookie is read, unlike FilterFactoryBean, which also accepts a _token request
        // parameter.
        HttpServletRequest req = this.getHttpServletRequest();
        Cookie token = CookieUtils.getCookie(req, _token);

        return token == null ? null : token.getValue();
    }

}
