/*
 * Parsed reply with result, msg and a data list whose items each carry a material_image and a
 * material_name string. Gson maps JSON keys to these field names, and a missing key leaves the
 * field null, or 0 for result.
 */
package com.obvanor.Bean;

import java.util.List;

/** Reply of /material/list. */
public class ClassifyRightBean {

    /**
     * data is a list at the top level here, unlike ClassifyBean where it is an object; it is null
     * when the key is absent.
     */
    private List<DataBean> data;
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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String material_image;
        private String material_name;

        public String getMaterial_image() {
            return material_image;
        }

        public void setMaterial_image(String material_image) {
            this.material_image = material_image;
        }

        public String getMaterial_name() {
            return material_name;
        }

        public void setMaterial_name(String material_name) {
            this.material_name = material_name;
        }
    }
}
