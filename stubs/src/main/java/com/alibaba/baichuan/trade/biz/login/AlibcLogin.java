// Stand-in for the Baichuan sign-in SDK's AlibcLogin: Taobao sign-in is not available, so it reports failure.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static class Session {
        public String nick = "";
        public String openId = "";

        @Override
        public String toString() {
            return "Session{nick='" + nick + "', openId='" + openId + "'}";
        }
    }

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(-1, "淘宝登录服务不可用");
    }

    public Session getSession() {
        return new Session();
    }
}
