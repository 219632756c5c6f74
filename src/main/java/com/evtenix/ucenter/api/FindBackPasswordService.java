package com.evtenix.ucenter.api;

public interface FindBackPasswordService {

    /**
     * FIND_BACK_BY_MOBILE is the only mode defined, so both methods below currently receive it
     * together with the identity string.
     */
    public enum FindBackMode{

        FIND_BACK_BY_MOBILE

    }

    /**
     * 根据找回模式FindBackMode与验证信息，获取找回时问题的问题信息
     * @param findBackMode 找回方式模式FindBackMode
     * @param identityStr 验证信息，如手机号码、用户账号等
     * @return result{message:错误码,data:问题参数}
     */
    public String getFindBackQA(FindBackMode findBackMode,String identityStr);

    /**
     * 根据找回模式FindBackMode与验证信息，发起找回请求
     * @param findBackMode 找回方式模式FindBackMode
     * @param identityStr 验证信息，如手机号码、用户账号等
     * @return result{message:"错误码",data:{需要回传的参数}}
     */
    public String findBack(FindBackMode findBackMode,String identityStr);

}
