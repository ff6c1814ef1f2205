/*
 * Holds a two-level catalogue: sections with display data, each owning a list of big classes. Each
 * big class also has a choose flag that the page toggles. Only choose has a setter; every other
 * field is read-only after parsing.
 */
package com.brivibex.caiyunguanjia.bean;

import java.util.List;

/**
 * 产品板块 / 大类两级目录（getcpbkxx 的回复），由 Gson 按 JSON 键填充（字段名即键名，
 * DM/MC 为大写键）。
 */
public class Cpbkxx {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一个板块：代码、名称、图标地址、文字颜色（"r,g,b"）和其下的大类。
     */
    public static class DataBean {
        /**
         * DM and MC must stay upper-case to match the upper-case keys; renamed fields would be
         * left null.
         */
        private String DM;
        private String MC;
        private String tplj;
        private String tpys;
        private List<BigclassBean> bigclass;

        public String getDM() {
            return DM;
        }

        public String getMC() {
            return MC;
        }

        public String getTplj() {
            return tplj;
        }

        public String getTpys() {
            return tpys;
        }

        public List<BigclassBean> getBigclass() {
            return bigclass;
        }

        /**
         * 一个大类。choose 不来自服务端，由页面标记当前选中的一项。
         */
        public static class BigclassBean {
            private String DM;
            private String MC;
            /**
             * Starts false for every parsed item because the reply does not carry it; nothing here
             * keeps only one item chosen, so the caller clears the other flags.
             */
            private boolean choose;

            public String getDM() {
                return DM;
            }

            public String getMC() {
                return MC;
            }

            public boolean isChoose() {
                return choose;
            }

            public void setChoose(boolean choose) {
                this.choose = choose;
            }
        }
    }
}
