/*
 * Answers 403 and returns false, stopping the caller, when the URI after the context path starts
 * with /admin/ and the UserSession uid is not "admin"; otherwise returns true.
 */
package com.evtenix.ucenter.example;

import com.evtenix.ucenter.plugin.Interceptor;
import com.evtenix.ucenter.session.UserSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 仅admin可访问/admin/下的页面，其他用户返回403
 */
public class AdminInterceptor implements Interceptor {

    private UserSession userSession;

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public boolean intercept(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // E.g. under /demo, /demo/admin/x is checked but /demo/administer is not, because of the
        // trailing slash; the uid is read only for matching paths.
        if (req.getRequestURI().startsWith(req.getContextPath() + "/admin/") && !"admin".equals(userSession.getUid())) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return false;
        }
        return true;
    }
}
