/*
 * Checks FilterFactoryBean and UserSession end to end with the beans from security-example.xml.
 * Each test signs uids in with InMemoryUnifiedUserService and builds a GET request under /demo,
 * with an optional _token cookie. It then checks the filter's verdict, the mock response, the
 * sessionCache region or what UserSession reports. The runner shares one context, and with it the
 * securityFilter bean, across all tests, so a test that swaps interceptors restores them in
 * finally.
 */
package com.evtenix.ucenter;

import com.evtenix.ucenter.filter.FilterFactoryBean;
import com.evtenix.ucenter.plugin.Interceptor;
import com.evtenix.ucenter.session.UserSession;
import com.evtenix.ucenter.stub.InMemoryUnifiedUserService;
import com.evtenix.ucenter.vo.SessionVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.junit.Assert.*;

/**
 * The library's jobs, through the library as the example's security-example.xml wires it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:security-example.xml")
public class SecurityTest {

    @Autowired
    private ApplicationContext context;
    @Autowired
    private InMemoryUnifiedUserService userSrv;
    @Autowired
    private UserSession userSession;
    @Autowired
    private EhCacheCacheManager cacheMgr;

    private FilterFactoryBean filter;

    @Before
    public void setUp() {
        // Fetched through the static lookup rather than injected, so every test exercises that
        // lookup too.
        filter = FilterFactoryBean.getBean("securityFilter");
    }

    /**
     * uri must include the context path, e.g. "/demo/page"; a null tokenCookie leaves the request
     * with no cookie.
     */
    private static MockHttpServletRequest request(String uri, String tokenCookie) {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", uri);
        req.setContextPath("/demo");
        if (tokenCookie != null) {
            req.setCookies(new Cookie("_token", tokenCookie));
        }
        return req;
    }

    private boolean pass(MockHttpServletRequest req) throws Exception {
        return filter.doFilter(req, new MockHttpServletResponse());
    }

    @Test
    public void getBeanReturnsBeanOfTheCreatingContext() {
        assertSame(context.getBean("securityFilter"), filter);
    }

    @Test
    public void excludedPagesPassWithoutToken() throws Exception {
        // Excluded pages pass with no token: the login page, expired.html even under a subfolder,
        // and anything under /public/. An ordinary page does not pass.
        for (String uri : new String[]{"/demo/login.html", "/demo/x/expired.html", "/demo/public/a.txt"}) {
            assertTrue(uri, pass(request(uri, null)));
        }
        assertFalse(pass(request("/demo/page", null)));

        // Configured only by the setters below, not by the XML; sessionExpireUrl is given without
        // a leading slash and loginUrl with one.
        FilterFactoryBean other = new FilterFactoryBean();
        other.setLoginUrl("/login.html");
        other.setSessionExpireUrl("expired.html");
        other.setCacheMgr(cacheMgr);
        other.setUnifiedUserSrv(userSrv);
        assertFalse("excludeUrl unset excludes nothing",
                other.doFilter(request("/demo/login.html", null), new MockHttpServletResponse()));
        // While excludeUrl is null, even the login page is refused; once an empty list is set, the
        // login page is excluded on its own.
        other.setExcludeUrl(Collections.<String>emptyList());
        assertTrue("loginUrl with a leading /",
                other.doFilter(request("/demo/login.html", null), new MockHttpServletResponse()));
    }

    @Test
    public void liveCookieTokenPassesAndOnlyLiveSessionsAreCached() throws Exception {
        // The region the filter caches sessions in, keyed by token.
        Cache cache = cacheMgr.getCache("sessionCache");
        String token = userSrv.signIn("u2");
        assertTrue(pass(request("/demo/page", token)));
        assertNotNull(cache.get(token));

        // The service has never issued this token, so passing proves the cache is read before the
        // service is asked.
        cache.put("known-only-to-the-cache", new SessionVo());
        assertTrue(pass(request("/demo/page", "known-only-to-the-cache")));

        assertFalse(pass(request("/demo/page", "unknown")));
        assertNull(cache.get("unknown"));
    }

    @Test
    public void interceptorsRunInOrderAndFirstFalseStops() throws Exception {
        // Kept so finally can put the shared bean's interceptors back.
        List<Interceptor> saved = filter.getInterceptors();
        final List<String> ran = new ArrayList<String>();
        // Each lambda returns ran.add's result, always true for an ArrayList, so it records the
        // call and lets the request go on.
        filter.setInterceptors(Arrays.asList(
                (q, s) -> ran.add("first"),
                saved.get(0),   // the example's: /admin/ only for admin
                (q, s) -> ran.add("last")));
        try {
            MockHttpServletResponse res = new MockHttpServletResponse();
            // u3 is not admin, so the middle interceptor sends 403 and returns false, and "last"
            // never runs.
            assertFalse(filter.doFilter(request("/demo/admin/x", userSrv.signIn("u3")), res));
            assertEquals(403, res.getStatus());
            assertEquals(Arrays.asList("first"), ran);

            assertTrue(pass(request("/demo/admin/x", userSrv.signIn("admin"))));
            assertEquals(Arrays.asList("first", "first", "last"), ran);
        } finally {
            filter.setInterceptors(saved);
        }
    }

    @Test
    public void tokenParameterMovesIntoCookieWithRedirect() throws Exception {
        String token = userSrv.signIn("u4");
        MockHttpServletRequest req = request("/demo/page", null);
        req.setParameter("a", "1");
        req.setParameter("_token", token);
        req.setParameter("b", "");
        req.setParameter("c", "1", "2");
        MockHttpServletResponse res = new MockHttpServletResponse();
        // Even a live token in the parameter causes a redirect instead of a pass.
        assertFalse("the request stops at the 302", filter.doFilter(req, res));
        // The redirect drops _token together with b, whose value is empty, and c, which has two
        // values; only a=1 survives.
        assertEquals("/demo/page?a=1", res.getRedirectedUrl());
        assertEquals(token, res.getCookie("_token").getValue());

        // The same token is already in the cookie. The parameter is still stripped, leaving no "?"
        // at all, but the cookie is not set again.
        req = request("/demo/page", token);
        req.setParameter("_token", token);
        res = new MockHttpServletResponse();
        assertFalse(filter.doFilter(req, res));
        assertEquals("/demo/page", res.getRedirectedUrl());
        assertNull("no second cookie", res.getCookie("_token"));
    }

    @Test
    public void requestsWithoutLiveSessionAreSentAway() throws Exception {
        MockHttpServletResponse res = new MockHttpServletResponse();
        assertFalse(filter.doFilter(request("/demo/page", null), res));
        assertEquals("/demo/login.html", res.getRedirectedUrl());

        res = new MockHttpServletResponse();
        // A cookie whose token has no session goes to the expiry page instead of the login page.
        assertFalse(filter.doFilter(request("/demo/page", "expired"), res));
        assertEquals("/demo/expired.html", res.getRedirectedUrl());

        MockHttpServletRequest ajax = request("/demo/page", null);
        ajax.addHeader("X-Requested-With", "XMLHttpRequest");
        res = new MockHttpServletResponse();
        // Set because the mock defaults to ISO-8859-1 and the Chinese reply would not read back
        // intact; SecurityFilter in the example sets it the same way.
        res.setCharacterEncoding("UTF-8");
        assertFalse(filter.doFilter(ajax, res));
        assertNull(res.getRedirectedUrl());
        assertEquals("session失效，请重新登陆。", res.getContentAsString());
    }

    @Test
    public void userSessionGivesTokenUidAndUser() throws Exception {
        String token = userSrv.signIn("u7");
        // Filtering a request points userSession at it; the assertions below show it reflects
        // whichever request was filtered last.
        pass(request("/demo/page", token));
        assertEquals(token, userSession.getToken());
        assertEquals("u7", userSession.getUid());
        assertEquals("u7", userSession.getUser().getUid());

        cacheMgr.getCache("sessionCache").put("short", new SessionVo());
        // A cached session with no user passes, yet this 5-character token yields no uid.
        assertTrue(pass(request("/demo/page", "short")));
        assertNull("a token of 33 characters or fewer", userSession.getUid());
        // Appending x gives a token the service has never issued, so there is no session to read.
        pass(request("/demo/page", token + "x"));
        assertNull("a token without a session", userSession.getUid());
        assertNull("a token without a session has no user", userSession.getUser());
        // Even an excluded request with no cookie replaces what userSession held, leaving the
        // token null.
        assertTrue(pass(request("/demo/login.html", null)));
        assertNull("an excluded page sees its own request", userSession.getToken());

        // Only a _token parameter and no cookie: the filter redirects, and userSession is left
        // with no token.
        MockHttpServletRequest req = request("/demo/page", null);
        req.setParameter("_token", token);
        pass(req);
        assertNull("the token is read from the cookie only", userSession.getToken());
    }

    @Test
    public void sessionAttributesGoToTheService() throws Exception {
        String token = userSrv.signIn("u8");
        pass(request("/demo/page", token));
        userSession.setSessionAttr("k", "v");
        // Read straight from the service to prove the attribute was stored there under the current
        // token.
        assertEquals("v", userSrv.getSessionAttr(token, "k"));
        assertEquals("v", userSession.getSessionAttr("k"));
        userSession.removeSessionAttr("k");
        assertNull(userSession.getSessionAttr("k"));
    }

    @Test
    public void clearLocalCacheSendsTheNextLookUpToTheService() throws Exception {
        String token = userSrv.signIn("u9");
        pass(request("/demo/page", token));
        // Evicts this token's sessionCache entry; getUser still answers because the next look-up
        // goes to the service.
        userSession.clearLocalCache();
        assertNull(cacheMgr.getCache("sessionCache").get(token));
        assertEquals("u9", userSession.getUser().getUid());
    }
}
