package com.evtenix.ucenter.filter;

/**
 * Ant风格路径匹配，交由Spring的AntPathMatcher处理
 */
public class AntPathMatcher {

    private static final org.springframework.util.AntPathMatcher matcher = new org.springframework.util.AntPathMatcher();

    /**
     * @param pattern Ant风格的模式，如"/**&#47;public/**"
     * @param path 请求路径
     * @return true为匹配
     */
    public static boolean match(String pattern, String path) {
        return matcher.match(pattern, path);
    }
}
