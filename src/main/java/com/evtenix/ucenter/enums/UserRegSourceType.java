/*
 * Fixed list of user registration sources, each constant carrying an int code, 0 through 5 in
 * declaration order, and a display name, both exposed by getters.
 */
package com.evtenix.ucenter.enums;

/**
 *
 * 用户注册来源
 */
public enum UserRegSourceType {

    yideb1x(0,"医德帮1.0"),
    yideb2x_agent(1,"医德帮2.0代理商备案"),
    yideb2x_self(2,"医德帮2.0用户自备案"),

    miyShop(3,"明医商城"),

    miyOnline(4, "明医在线"),
    miyAsk(5,"明医问问");

    int code;
    String name;

    UserRegSourceType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
