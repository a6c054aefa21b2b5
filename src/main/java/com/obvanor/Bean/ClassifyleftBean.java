/*
 * Parsed reply whose data is a list of key and value string pairs, each with an extra select flag.
 * Gson fills key and value from the JSON; select stays false unless the reply holds it or
 * setSelect is called.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /material/materialList; select is set by the client only. */
public class ClassifyleftBean {

    private List<Data> data;
    private String msg;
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

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {

        private String key;
        private String value;
        /**
         * A plain boolean, so each item starts unselected after parsing and keeps whatever
         * setSelect last stored.
         */
        private boolean select;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
