/*
 * Models the whole reply of the client communication list: a code and message, then records, where
 * each record holds its own replies and attachments and each reply holds its own attachments.
 * Fields are read-only, so instances come only from parsing, and each field name must match its
 * key exactly or it stays null or 0. Serializing a record writes its replies and attachment
 * objects too, so every nested type must stay Serializable.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客户沟通记录列表（getClientCommunicateListUrl 的整个回复），由 Gson 按 JSON 键填充。
 * 记录 DataBeanXX 和回复 ListBean 分别以 "bean_follow" / "bean_follow2" 随 Intent 传递，
 * 因此它们和其中的附件类型都是 Serializable。
 */
public class CommunicateRecord {

    /**
     * Only the outer reply holds code and message, so a record handed on by itself no longer
     * carries them.
     */
    private String code;
    private String message;
    /**
     * No default list is created, so this is null until filled; check before iterating.
     */
    private List<DataBeanXX> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBeanXX> getData() {
        return data;
    }

    /**
     * 一条沟通记录。
     */
    public static class DataBeanXX implements Serializable {
        /**
         * A missing value leaves this at 0, not null.
         */
        private int id;
        private String hfid;
        private String lrry;      // 录入人职员代码
        private String lrmc;      // 录入人名称
        private String ssid;
        private String dljg_bm;
        private String gtxx;      // 沟通内容
        private String grtx;      // 头像地址
        private long lrrq;        // 录入时间（毫秒）
        private long gtsj;        // 沟通时间（毫秒）
        /**
         * Serializing the record also serializes these replies, which is why ListBean must stay
         * Serializable.
         */
        private List<ListBean> list;      // 回复，可为 null
        private List<DataBean> data;      // 附件

        public int getId() {
            return id;
        }

        public String getHfid() {
            return hfid;
        }

        public String getLrry() {
            return lrry;
        }

        public String getLrmc() {
            return lrmc;
        }

        public String getSsid() {
            return ssid;
        }

        public String getDljg_bm() {
            return dljg_bm;
        }

        public String getGtxx() {
            return gtxx;
        }

        public String getGrtx() {
            return grtx;
        }

        public long getLrrq() {
            return lrrq;
        }

        public long getGtsj() {
            return gtsj;
        }

        /**
         * May return null for a record with no replies, so check before calling size or iterating.
         */
        public List<ListBean> getList() {
            return list;
        }

        public List<DataBean> getData() {
            return data;
        }

        /**
         * 记录的附件：文件名和地址（键名为 data）。
         */
        public static class DataBean implements Serializable {
            private String fileName;
            private String data;

            public String getFileName() {
                return fileName;
            }

            public String getData() {
                return data;
            }
        }

        /**
         * 对一条记录的回复。
         */
        public static class ListBean implements Serializable {
            /**
             * Replies repeat the record's hfid, lrry, lrmc, ssid and dljg_bm, add hfxm and hfxx,
             * and have no lrrq.
             */
            private int id;
            private String hfid;
            private String lrry;
            private String lrmc;
            private String ssid;
            private String dljg_bm;
            private String hfxm;      // 被回复人名称
            private String hfxx;      // 回复内容
            private String grtx;      // 头像地址
            private long gtsj;        // 回复时间（毫秒）
            /**
             * DataBeanX has the same two fields as DataBean but is a separate type, so code that
             * handles record and reply attachments together must accept both.
             */
            private List<DataBeanX> data;     // 附件

            public int getId() {
                return id;
            }

            public String getHfid() {
                return hfid;
            }

            public String getLrry() {
                return lrry;
            }

            public String getLrmc() {
                return lrmc;
            }

            public String getSsid() {
                return ssid;
            }

            public String getDljg_bm() {
                return dljg_bm;
            }

            public String getHfxm() {
                return hfxm;
            }

            public String getHfxx() {
                return hfxx;
            }

            public String getGrtx() {
                return grtx;
            }

            public long getGtsj() {
                return gtsj;
            }

            public List<DataBeanX> getData() {
                return data;
            }

            /**
             * 回复的附件：文件名和地址（键名为 data）。
             */
            public static class DataBeanX implements Serializable {
                private String fileName;
                private String data;

                public String getFileName() {
                    return fileName;
                }

                public String getData() {
                    return data;
                }
            }
        }
    }
}
