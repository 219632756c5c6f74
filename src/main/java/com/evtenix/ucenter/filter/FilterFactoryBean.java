/*
 * Decides for each HTTP request whether it may proceed on a login session. doFilter stores the
 * request in UserSession's ThreadLocal and lets configured URLs and the login and expire pages
 * through. For every other request it takes _token from the cookie, or else from a request
 * parameter. The token is checked in the shared sessionCache, with a fallback to
 * UnifiedUserService whose result is then cached. A parameter token is moved into a cookie by a
 * 302 redirect, and a missing or unknown token leads to the login or expire page. A valid session
 * must then pass the configured Interceptor list in order.
 */
package com.evtenix.ucenter.filter;

import com.evtenix.ucenter.api.UnifiedUserService;
import com.evtenix.ucenter.plugin.Interceptor;
import com.evtenix.ucenter.session.UserSession;
import com.evtenix.ucenter.util.CookieUtils;
import com.evtenix.ucenter.vo.SessionVo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 防非法请求
 */
public class FilterFactoryBean implements ApplicationContextAware {

    Logger log = LoggerFactory.getLogger(FilterFactoryBean.class);

    /**
     * Static so getBean works without an instance; it holds the context Spring last passed to any
     * instance and is null until then.
     */
    private static ApplicationContext applicationContext; // Spring应用上下文环境

    private String loginUrl;
    private String sessionExpireUrl;
    private List<String> excludeUrl;
    private List<Interceptor> interceptors;
    private EhCacheCacheManager cacheMgr;
    private UnifiedUserService unifiedUserSrv;      //用户服务
    /**
     * Must equal the cache name UserSession reads, so sessions cached by existSession are found
     * there.
     */
    private static final String _cacheName = "sessionCache";

    /**
     * 实现ApplicationContextAware接口的回调方法，设置上下文环境
     *
     * @param applicationContext
     * @throws BeansException
     */
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        FilterFactoryBean.applicationContext = applicationContext;
    }

    /**
     * @param name
     * @return Object 一个以所给名字注册的bean的实例
     * @throws BeansException
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name) throws BeansException {
        // Throws NullPointerException if Spring has not yet called setApplicationContext; the cast
        // is unchecked, so a wrong T only fails where the result is used.
        return (T) applicationContext.getBean(name);
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setSessionExpireUrl(String sessionExpireUrl) {
        this.sessionExpireUrl = sessionExpireUrl;
    }

    public void setExcludeUrl(List<String> excludeUrl) {
        this.excludeUrl = excludeUrl;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public void setInterceptors(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public void setCacheMgr(EhCacheCacheManager cacheMgr) {
        this.cacheMgr = cacheMgr;
    }

    public void setUnifiedUserSrv(UnifiedUserService unifiedUserSrv) {
        this.unifiedUserSrv = unifiedUserSrv;
    }

    /**
     * 过滤过滤
     *
     * @param req
     * @param res
     * @return true为合法，false为非法
     * @throws Exception
     */
    public boolean doFilter(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Set first, also for excluded URLs, so UserSession never sees an earlier request of this
        // thread, and before interceptors run so they can use UserSession for this request.
        UserSession.localReqest.set(req);

        // Excluded URLs return before any token check, so they never reach the interceptors or any
        // redirect.
        if (excludeFilterUrl(req)) {  //排除登录与非登录情况
            return true;
        }

        String requestUrl = req.getRequestURI();
        log.debug("请求url:{}", requestUrl);

        boolean isPass;

        String token;
        // The cookie wins when both are present; the parameter is only read if no _token cookie
        // exists.
        Cookie tokenCookie = CookieUtils.getCookie(req, UserSession._token);  //从Cookie中获取
        token = tokenCookie == null ? null : tokenCookie.getValue();
        if (token == null) {
            token = req.getParameter(UserSession._token); //从请求参数中获取，一般的，app端直接使用
        }

        if (token != null && existSession(token)) {
            // A token that came as a parameter is copied into a cookie if none exists, then the
            // browser is redirected to the same URL without _token and this request stops here.
            if (req.getParameter(UserSession._token) != null) {  //302 redirect
                // If a cookie exists the token already came from it, so only requests carrying the
                // token as a parameter alone get a new cookie.
                if (CookieUtils.getCookie(req, UserSession._token) == null) {  //将token添加至Cookie中.
                    Cookie c = new Cookie(UserSession._token, token);
                    res.addCookie(c);
                }
                redirect302Url(req, res);
                // Returns false although the session is valid, because a redirect has been sent;
                // the next request comes back with the cookie and without _token.
                return false;
            }

            isPass = true;

            //添加用户定义的拦截器
            if (interceptors != null && interceptors.size() > 0) {
                // Interceptors run in list order and the first one returning false stops the rest;
                // with a null or empty list, any existing session passes.
                for (Interceptor ict : interceptors) {
                    if (!ict.intercept(req, res)) {
                        isPass = false;
                        break;
                    }
                }
            }

        } else {
            // isHome is true only when no token was found at all; a token matching no session goes
            // to sessionExpireUrl instead.
            redirectSessionTimeoutUrl(req, res, (token == null));
            isPass = false;
        }

        return isPass;
    }


    /**
     * 判断Session是否已存在
     * @param token
     * @return
     */
    private boolean existSession(String token){

        boolean isLogin=false;

        // A cache hit counts as logged in without asking UnifiedUserService, so an entry stays
        // valid here until it is evicted from sessionCache.
        if(cacheMgr.getCache(_cacheName).get(token)==null){
            // On a miss the service is asked and a non-null session is cached under the token, so
            // later requests skip this call; a null result is not cached and is asked again next
            // time.
            SessionVo session=unifiedUserSrv.getSessionByToken(token);
            if(session!=null){
                cacheMgr.getCache(_cacheName).put(token,session);
                isLogin=true;
            }
        }
        else{
            isLogin=true;
        }

        return isLogin;
    }

    /**
     * 排除拦截的请求,包括登录与非登录页面及配置的排除地址
     *
     * @return
     */
    private boolean excludeFilterUrl(HttpServletRequest req) {

        boolean isExclude = false;

        // With no exclude list configured nothing is excluded, including the login and expire
        // pages themselves.
        if (excludeUrl == null) {
            return isExclude;
        }

        String url = req.getRequestURI();

        //登录与非登录页面的跳转处理
        if (AntPathMatcher.match("/**/" + loginUrl, url) ||
                AntPathMatcher.match("/**/" + sessionExpireUrl, url)) {
            isExclude = true;
        } else {
            // Stops at the first matching pattern.
            for (String eUrl : excludeUrl) {
                if (AntPathMatcher.match(eUrl, url)) {
                    isExclude = true;
                    break;
                }
            }
        }

        return isExclude;
    }


    /**
     * 重定向Sesssion过期页面
     *
     * @param req
     * @param res
     * @param isHome true表示没有登录成功引用的loginUrl，false表示session过期引用sessionExpireUrl
     * @throws IOException
     */
    private void redirectSessionTimeoutUrl(HttpServletRequest req, HttpServletResponse res, boolean isHome) throws IOException {

        // Ajax requests get the plain text message written to the body instead of a redirect.
        if (this.isAjax(req)) {
            res.getWriter().print("session失效，请重新登陆。");
            return;
        }

        String ctxPath = req.getContextPath();
        if (isHome) {
            if (loginUrl.substring(0, 1).equals("/")) {
                res.sendRedirect(ctxPath + loginUrl);
            } else {
                res.sendRedirect(ctxPath + "/" + loginUrl);
            }

        } else {
            if (sessionExpireUrl.substring(0, 1).equals("/")) {
                res.sendRedirect(ctxPath + sessionExpireUrl);
            } else {
                res.sendRedirect(ctxPath + "/" + sessionExpireUrl);
            }
        }
    }


    /**
     * 页面302跳转,并隐藏token
     *
     * @param req
     * @param res
     * @throws IOException
     */
    private void redirect302Url(HttpServletRequest req, HttpServletResponse res) throws IOException {

        String url = req.getRequestURI();
        // Rebuilds the query from the parameters, dropping _token and any parameter that is empty
        // or has more than one value, with names and values URL-encoded as UTF-8; e.g. /a with
        // x=1, _token=t and y= redirects to /a?x=1.
        String params = "";

        Enumeration<String> paramNames = req.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String paramName = paramNames.nextElement();
            String[] paramValues = req.getParameterValues(paramName);
            if (paramValues.length == 1) {
                String paramValue = paramValues[0];
                if (paramValue.length() != 0) {
                    if (!paramName.equals(UserSession._token)) {
                        params += "&" + URLEncoder.encode(paramName, "UTF-8") + "=" + URLEncoder.encode(paramValue, "UTF-8");
                    }
                }
            }
        }

        // Each pair was added with a leading &, so the first one is replaced by ?.
        if (!params.equals("")) {
            params = "?" + params.substring(1);
        }

        res.sendRedirect(url + params);
    }

    /**
     * 是否异步请求
     *
     * @param request
     * @return
     */
    private boolean isAjax(HttpServletRequest request) {
        // Only the exact, case-sensitive header value XMLHttpRequest marks a request as Ajax.
        return (request.getHeader("X-Requested-With") != null
                && "XMLHttpRequest".equals(request.getHeader("X-Requested-With"))
        );
    }


}
