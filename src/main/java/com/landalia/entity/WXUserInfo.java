package com.landalia.entity;

import java.io.Serializable;

/** A WeChat login: unionid identifies the WeChat user across apps, nickname is shown to the user. */
public class WXUserInfo implements Serializable {
    public String unionid;
    public String nickname;
}
