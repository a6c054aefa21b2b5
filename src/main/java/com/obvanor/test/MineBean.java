/*
 * Data holder for a user reply: a result code, a message and a data object holding the user's name
 * and icon, each read and written through plain getters and setters.
 */
package com.obvanor.test;

/** Reply of /post/user. */
public class MineBean {

    private DataBean data;
    private String msg;
    /**
     * Stays 0, the int default, when never set.
     */
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested so it can be created without an outer MineBean instance.
     */
    public static class DataBean {

        private String user_name;
        private String user_icon;

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public void setUser_icon(String user_icon) {
            this.user_icon = user_icon;
        }
    }
}
