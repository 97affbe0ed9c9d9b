package com.tencent.connect;

/** Stand-in for the Tencent QQ SDK (a sign-in service): the QQ user's profile. */
public class UserInfo {
}
