/*
 * Holds a parsed JSON reply: result and msg at the top, and under data a leftList and a rightList.
 * Gson fills the private fields by name, so each field name must match its JSON key exactly. A key
 * missing from the reply leaves null for objects and lists and 0 for ints. The getters and setters
 * only read and write the fields.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /test/classify and /test/classifyRight. */
public class ClassifyBean {

    /**
     * Null when the reply has no data key, so callers must check it before reaching either list.
     */
    private DataBean data;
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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<LeftListBean> leftList;
        private List<RightListBean> rightList;

        public List<LeftListBean> getLeftList() {
            return leftList;
        }

        public void setLeftList(List<LeftListBean> leftList) {
            this.leftList = leftList;
        }

        public List<RightListBean> getRightList() {
            return rightList;
        }

        public void setRightList(List<RightListBean> rightList) {
            this.rightList = rightList;
        }

        public static class LeftListBean {

            private String name;
            /**
             * Kept as an int rather than a boolean, so the JSON must carry a number here; it reads
             * 0 when the key is absent.
             */
            private int isSelect;
            /**
             * id is a String, so both quoted and bare numbers in the reply are accepted and kept
             * as text.
             */
            private String id;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getIsSelect() {
                return isSelect;
            }

            public void setIsSelect(int isSelect) {
                this.isSelect = isSelect;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }

        public static class RightListBean {

            private String icon;
            private String name;
            private String id;

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
