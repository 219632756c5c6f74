package com.evtenix.ucenter.plugin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interceptors run in list order after the session check; the first false stops the rest and fails
 * the request.
 */
public interface Interceptor {

    /**
     * 请求拦截器，返回true继续请求，返回false阻断请求
     * @param req
     * @param res
     * @return false不授权，true授权
     */
    public boolean intercept(HttpServletRequest req, HttpServletResponse res) throws Exception;

}
