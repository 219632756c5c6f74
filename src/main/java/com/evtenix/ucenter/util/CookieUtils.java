/*
 * Looks a cookie up by exact, case-sensitive name and returns the first one the request lists, or
 * null.
 */
package com.evtenix.ucenter.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Cookie工具
 */
public class CookieUtils {

    /**
     * 获取指定名称的Cookie
     *
     * @param req
     * @param name
     * @return 该Cookie，不存在时为null
     */
    public static Cookie getCookie(HttpServletRequest req, String name) {
        Cookie[] cookies = req.getCookies();
        // getCookies gives null, not an empty array, when the request has none.
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie;
                }
            }
        }
        return null;
    }
}
