/*
 * Stand-in for the user-center service (the sign-in server behind UnifiedUserService), which is
 * not part of this library. It keeps its sessions in memory, signs a uid in and answers the four
 * calls that FilterFactoryBean and UserSession make; every other method is refused.
 */
package com.evtenix.ucenter.stub;

import com.evtenix.ucenter.api.UnifiedUserService;
import com.evtenix.ucenter.vo.SessionVo;
import com.evtenix.ucenter.vo.UserVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InMemoryUnifiedUserService implements UnifiedUserService {

    private final Map<String, SessionVo> sessions = new HashMap<String, SessionVo>();
    private final Map<String, Map<String, Object>> sessionAttrs = new HashMap<String, Map<String, Object>>();

    /**
     * 登录：为uid开启Session
     *
     * @param uid
     * @return token，33位随机前缀加uid
     */
    public synchronized String signIn(String uid) {
        String token = UUID.randomUUID().toString().substring(0, 33) + uid;
        UserVo user = new UserVo();
        user.setUid(uid);
        SessionVo session = new SessionVo();
        session.setUser(user);
        sessions.put(token, session);
        sessionAttrs.put(token, new HashMap<String, Object>());
        return token;
    }

    public synchronized SessionVo getSessionByToken(String loginToken) {
        return sessions.get(loginToken);
    }

    public synchronized void setSessionAttr(String sessionToken, String key, Object value) {
        Map<String, Object> attrs = sessionAttrs.get(sessionToken);
        if (attrs != null) {
            attrs.put(key, value);
        }
    }

    public synchronized void removeSessionAttr(String sessionToken, String key) {
        Map<String, Object> attrs = sessionAttrs.get(sessionToken);
        if (attrs != null) {
            attrs.remove(key);
        }
    }

    public synchronized Object getSessionAttr(String sessionToken, String key) {
        Map<String, Object> attrs = sessionAttrs.get(sessionToken);
        return attrs == null ? null : attrs.get(key);
    }

    public UserVo register(UserVo user) { throw new UnsupportedOperationException(); }

    public boolean doAuth(String identity, String password) { throw new UnsupportedOperationException(); }

    public UserVo getUserByUid(String uid) { throw new UnsupportedOperationException(); }

    public UserVo getUserByIdentity(String identity, String type) { throw new UnsupportedOperationException(); }

    public UserVo getUserByMobile(String mobile) { throw new UnsupportedOperationException(); }

    public UserVo getUserByWeiXinUnionId(String unionId) { throw new UnsupportedOperationException(); }

    public boolean bindUserWeiXin(String uid, String unionId, String openId) { throw new UnsupportedOperationException(); }

    public UserVo modifyUser(UserVo user) { throw new UnsupportedOperationException(); }

    public UserVo modifyUser(String uid, UserVo user) { throw new UnsupportedOperationException(); }

    public boolean modifyPassword(String uid, String oldPwd, String newPwd) { throw new UnsupportedOperationException(); }

    public boolean modifyPasswordByMobile(String mobile, String oldPwd, String newPwd) { throw new UnsupportedOperationException(); }

    public boolean modifyPasswordByMobile(String mobile, String newPwd) { throw new UnsupportedOperationException(); }

    public boolean resetPasswordByMobile(String mobile, String newPwd) { throw new UnsupportedOperationException(); }

    public boolean existByUid(String uid) { throw new UnsupportedOperationException(); }

    public boolean existByMobile(String mobile) { throw new UnsupportedOperationException(); }

    public boolean existByWeiXinUnionId(String unionId) { throw new UnsupportedOperationException(); }

    public String getUserNameByUid(String uid) { throw new UnsupportedOperationException(); }

    public List<String> getUserNamesByUids(List<String> uids) { throw new UnsupportedOperationException(); }

    public boolean isLoginByToken(String loginToken) { throw new UnsupportedOperationException(); }
}
