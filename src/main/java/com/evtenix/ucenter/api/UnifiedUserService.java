package com.evtenix.ucenter.api;

import com.evtenix.ucenter.vo.SessionVo;
import com.evtenix.ucenter.vo.UserVo;

import java.util.List;

/**
 * FilterFactoryBean and UserSession treat a null from getSessionByToken as "no session" and call
 * it whenever the local sessionCache misses. They key everything by the login token, so an
 * implementation must return null, not throw, for an unknown or expired token.
 * modifyPasswordByMobile(mobile, newPwd) and resetPasswordByMobile skip the old-password check, so
 * callers must verify the requester first.
 */
public interface UnifiedUserService {

    /**
     * 用户注册
     * @param user
     * @return 错误详见{@link ErrorCode}
     */
    public UserVo register(UserVo user);

    /**
     * 鉴权，非常规的对外提供接口
     * @param identity 身份
     *  一般的，如注册手机号，微信第三方的union id等
     *  至于uid是否被接受，请看系统返回情况
     * @param password 验证凭证
     *  可以是密码、第三方授权等方式
     * @return true授权成功，false授权失败
     */
    public boolean doAuth(String identity, String password);

    /**
     * 根据用户uid获取用户信息
     * @param uid
     * @return
     */
    public UserVo getUserByUid(String uid);

    /**
     * 根据身份号码以及用户身份获取用户信息
     * @param  identity 身份，主要有mobile与uid
     * @param type 类型：auth、id
     * @return
     */
    public UserVo getUserByIdentity(String identity, String type);

    /**
     * 根据手机号码获取用户信息
     * @param mobile
     * @return
     */
    public UserVo getUserByMobile(String mobile);

    /**
     * 根据微信第三方授权号码,获取用户信息
     * @param unionId
     * @return
     */
    public UserVo getUserByWeiXinUnionId(String unionId);

    /**
     * 绑定微信
     * @param uid 用户uid
     * @param unionId 微信unionId
     * @param openId 微信openId
     * @return true绑定成功，false绑定失败<br/>
     * 绑定失败情况：<br/>
     * unionId已被其他用户绑定<br/>
     * <br/>
     */
    public boolean bindUserWeiXin(String uid, String unionId, String openId);

    /**
     * 根据userVo对象修改用户信息(不包含密码修改),只需要设置user.uid即可
     * @param user
     * @return
     */
    public UserVo modifyUser(UserVo user);

    /**
     * Takes the uid as a separate argument, unlike the one-argument overload above, which reads it
     * from user.uid.
     */
    public UserVo modifyUser(String uid, UserVo user);


    /**
     * 用户密码修改
     * @param uid 用户id
     * @param oldPwd   原始密码
     * @param newPwd   新密码
     * @return
     */
    public boolean modifyPassword(String uid, String oldPwd, String newPwd);

    /**
     * 用户密码修改（根据手机号码）
     * @param mobile 用户手机号码
     * @param oldPwd 用户密码
     * @param newPwd 新密码
     * @return
     */
    public boolean modifyPasswordByMobile(String mobile, String oldPwd, String newPwd);

    /**
     * 用户密码修改（根据Session 强制修改，不用验证密码）
     * @param mobile 手机号
     * @param newPwd 新密码
     * @return 错误详见{@link ErrorCode}
     */
    public boolean modifyPasswordByMobile(String mobile, String newPwd);

    /**
     * 强制重置密码
     * 请确保，该中请求，已验证过合法性
     * @param mobile 手机号
     * @param newPwd 新密码
     * @return 错误详见{@link ErrorCode}
     */
    public boolean resetPasswordByMobile(String mobile, String newPwd);

    /**
     * 根据用户uid查询用户是否存在
     * @param uid
     * @return
     */
    public boolean existByUid(String uid);

    /**
     * 根据用户手机号查询用户是否存在
     * @param mobile
     * @return
     */
    public boolean existByMobile(String mobile);

    /**
     * 根据用户微信第三方授权号查询用户是否存在
     * @param unionId
     * @return
     */
    public boolean existByWeiXinUnionId(String unionId);

    /**
     * 根据用户ID获取用户名称
     * @param uid
     * @return
     */
    public String getUserNameByUid(String uid);

    /**
     * 根据用户ID列表获用户名称列表
     * @param uids
     * @return
     */
    public List<String> getUserNamesByUids(List<String> uids);

    /**
     * 根据Token获取用户Session,为空表示未登录成功
     * @param loginToken
     * @return
     */
    public SessionVo getSessionByToken(String loginToken);

    /**
     * 设置session属性
     * @param sessionToken
     * @param key
     * @param value
     */
    public void setSessionAttr(String sessionToken, String key,Object value);

    /**
     * 移除session属性
     * @param sessionToken
     * @param key
     */
    public void removeSessionAttr(String sessionToken,String key);

    /**
     * 获取Session属性值
     * @param sessionToken
     * @param key
     * @return
     */
    public Object getSessionAttr(String sessionToken, String key);

    /**
     * 判断是否存在登录态
     * @return
     */
    public boolean isLoginByToken(String loginToken);

}
