/*
 * Models the reply listing an intended client's follow-ups: a reply code and message, the client's
 * current stage code, and a list whose entries each split into content and attachments. There are
 * only getters, so instances come only from parsing with field names matching the keys. Each entry
 * and everything inside it is Serializable, so one follow-up can go to another screen without the
 * outer reply.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 意向客户的跟进列表（getAllFollowInfoUrl 的整个回复），由 Gson 按 JSON 键填充。
 * 单条跟进 FollowUpInfoBean 以 "bean_follow" 随 Intent 传递，因此它和嵌套类型都是 Serializable。
 */
public class IntentionToFollowUp {

    private String code;
    private String message;
    // 当前阶段："000" 新商机 … "004" 确定流失、"005" 签约
    private String followType;
    /**
     * No default list is created, so check for null before iterating.
     */
    private List<FollowUpInfoBean> followUpInfo;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getFollowType() {
        return followType;
    }

    public List<FollowUpInfoBean> getFollowUpInfo() {
        return followUpInfo;
    }

    /**
     * 一条跟进：内容和附件。
     */
    public static class FollowUpInfoBean implements Serializable {
        /**
         * Can be null on its own even when followUpFiles is present, so check it before calling
         * its getters.
         */
        private FollowUpContentInfoBean followUpContentInfo;
        private List<FollowUpFilesBean> followUpFiles;

        public FollowUpContentInfoBean getFollowUpContentInfo() {
            return followUpContentInfo;
        }

        public List<FollowUpFilesBean> getFollowUpFiles() {
            return followUpFiles;
        }

        /**
         * 跟进内容。
         */
        public static class FollowUpContentInfoBean implements Serializable {
            private int id;
            /**
             * Kept per entry and separate from the outer followType, so one entry's value need not
             * equal the client's current stage.
             */
            private String followType;        // 跟进阶段
            /**
             * followTime and inputTime are separate values, so an entry can be logged later than
             * the follow-up it records.
             */
            private long followTime;          // 跟进时间（毫秒）
            private long inputTime;           // 录入时间（毫秒）
            private String followUpContent;   // 跟进内容
            private String inputPeopleCode;   // 录入人职员代码
            private String inputPeopleName;   // 录入人名称
            private String inputPeoplePhoto;  // 录入人头像地址

            public int getId() {
                return id;
            }

            public String getFollowType() {
                return followType;
            }

            public long getFollowTime() {
                return followTime;
            }

            public long getInputTime() {
                return inputTime;
            }

            public String getFollowUpContent() {
                return followUpContent;
            }

            public String getInputPeopleCode() {
                return inputPeopleCode;
            }

            public String getInputPeopleName() {
                return inputPeopleName;
            }

            public String getInputPeoplePhoto() {
                return inputPeoplePhoto;
            }
        }

        /**
         * 跟进附件：文件名和地址。
         */
        public static class FollowUpFilesBean implements Serializable {
            private String fileName;
            private String fileUrl;

            public String getFileName() {
                return fileName;
            }

            public String getFileUrl() {
                return fileUrl;
            }
        }
    }
}
