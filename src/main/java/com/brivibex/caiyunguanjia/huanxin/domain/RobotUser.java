/*
 * Wraps a chat username as an EaseUser, handing it to the parent lower-cased.
 */
package com.brivibex.caiyunguanjia.huanxin.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

    public RobotUser(String username){
        super(username.toLowerCase());
    }

}
