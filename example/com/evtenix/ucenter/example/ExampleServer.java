package com.evtenix.ucenter.example;

import com.evtenix.ucenter.filter.FilterFactoryBean;
import com.evtenix.ucenter.session.UserSession;
import com.evtenix.ucenter.stub.InMemoryUnifiedUserService;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例：加载security-example.xml，在用户中心替身登录参数中的各uid并打印"uid token"，
 * 然后在本机端口8080（系统属性port）以上下文/demo提供页面
 */
public class ExampleServer {

    public static void main(String[] args) throws Exception {
        // Must exist before any request, since SecurityFilter and SessionPage fetch their beans
        // through FilterFactoryBean.getBean, which the test shows returns this context's beans.
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("security-example.xml");
        InMemoryUnifiedUserService userSrv = ctx.getBean(InMemoryUnifiedUserService.class);
        for (String uid : args) {
            // A printed token can be sent as the _token cookie to browse as that uid.
            System.out.println(uid + " " + userSrv.signIn(uid));
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        // Integer.getInteger reads the system property port, e.g. -Dport=9090, and falls back to
        // 8080 when it is missing or not a number.
        connector.setPort(Integer.getInteger("port", 8080));
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/demo");
        // REQUEST only, so forwards and includes inside the app skip the filter.
        context.addFilter(new FilterHolder(new SecurityFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        // 排除的页面不读取UserSession
        context.addServlet(new ServletHolder(new PlainPage()), "*.html");
        context.addServlet(new ServletHolder(new PlainPage()), "/public/*");
        // / is the default mapping, so any path not caught by the two mappings above lands here.
        context.addServlet(new ServletHolder(new SessionPage()), "/");
        server.setHandler(context);
        server.start();
        server.join();
    }

    /**
     * 编码UTF-8，经FilterFactoryBean.doFilter通过后才继续
     */
    public static class SecurityFilter implements Filter {

        public void init(FilterConfig filterConfig) {
        }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            res.setCharacterEncoding("UTF-8");
            FilterFactoryBean filter = FilterFactoryBean.getBean("securityFilter");
            try {
                // False means the bean has already answered by redirect, 403 or message, so the
                // chain stops and no servlet runs.
                if (filter.doFilter((HttpServletRequest) req, (HttpServletResponse) res)) {
                    chain.doFilter(req, res);
                }
            } catch (Exception e) {
                // Wrapped because a Filter may throw only IOException or ServletException.
                throw new ServletException(e);
            }
        }

        public void destroy() {
        }
    }

    public static class PlainPage extends HttpServlet {

        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            res.setContentType("text/plain");
            res.getWriter().println("page " + req.getRequestURI());
        }
    }

    /**
     * 显示token、uid与用户；?key=K[&value=V|&remove]读写Session属性，&clear清除本地缓存
     */
    public static class SessionPage extends HttpServlet {

        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            UserSession session = FilterFactoryBean.getBean("userSession");
            if (req.getParameter("clear") != null) {
                // Cleared before the reads below, so they go back to the service.
                session.clearLocalCache();
            }
            String line = "token=" + session.getToken() + " uid=" + session.getUid() + " user=" + session.getUser().getUid();
            String key = req.getParameter("key");
            if (key != null) {
                // value wins over remove, and with neither the attribute is only read; e.g.
                // ?key=k&value=v prints k=v and ?key=k&remove prints k=null.
                if (req.getParameter("value") != null) {
                    session.setSessionAttr(key, req.getParameter("value"));
                } else if (req.getParameter("remove") != null) {
                    session.removeSessionAttr(key);
                }
                line += " " + key + "=" + session.getSessionAttr(key);
            }
            res.setContentType("text/plain");
            res.getWriter().println(line);
        }
    }
}
