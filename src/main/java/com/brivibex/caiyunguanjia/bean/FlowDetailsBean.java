/*
 * Holds one flow's details: header fields, a list of flow attachments, and a list of steps, each
 * with its own attachments. Only lcid and lcbz have setters, so a bean built locally rather than
 * parsed carries just those two and returns null or 0 for everything else. Passing the bean on
 * writes the whole tree, so every nested type must remain Serializable.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 流程详情（flowDetailsUrl 的 data），由 Gson 按 JSON 键填充（字段名即键名）。
 * AddFlowActivity 也会新建一个只带 lcid/lcbz 的实例。它和所有嵌套类型都是 Serializable，
 * 以 "bean" 随 Intent 传给 AddStepActivity。
 */
public class FlowDetailsBean implements Serializable {

    /**
     * Numeric row id, separate from the text lcid; a locally built bean leaves it 0.
     */
    private int id;
    private String lcid;      // 流程id
    /**
     * The step total is text, not int, so callers that need a number must parse it and handle null
     * or non-numeric values.
     */
    private String lcbz;      // 步骤总数
    private String lcmc;      // 流程名称
    private String lcms;      // 流程描述
    private String lrryMc;    // 录入人
    /**
     * Stays 0 on a bean built locally with only lcid and lcbz.
     */
    private long lrrq;        // 录入日期（毫秒）
    private String sfxmMc;    // 收费项目名称
    private String sfxmDm;    // 收费项目代码
    /**
     * Null on a locally built bean and whenever nothing fills it; check before iterating.
     */
    private List<ListLcgljbxxfjBean> listLcgljbxxfj;   // 流程附件
    private List<ListLcglbzxxBean> listLcglbzxx;       // 流程步骤

    public int getId() {
        return id;
    }

    public String getLcid() {
        return lcid;
    }

    public void setLcid(String lcid) {
        this.lcid = lcid;
    }

    public String getLcbz() {
        return lcbz;
    }

    public void setLcbz(String lcbz) {
        this.lcbz = lcbz;
    }

    public String getLcmc() {
        return lcmc;
    }

    public String getLcms() {
        return lcms;
    }

    public String getLrryMc() {
        return lrryMc;
    }

    public long getLrrq() {
        return lrrq;
    }

    public String getSfxmMc() {
        return sfxmMc;
    }

    public String getSfxmDm() {
        return sfxmDm;
    }

    public List<ListLcgljbxxfjBean> getListLcgljbxxfj() {
        return listLcgljbxxfj;
    }

    public List<ListLcglbzxxBean> getListLcglbzxx() {
        return listLcglbzxx;
    }

    /**
     * 流程附件：文件名和地址。
     */
    public static class ListLcgljbxxfjBean implements Serializable {
        /**
         * fjcclj is the storage address paired with the display name fjmc; step attachments use
         * the same names in a separate class.
         */
        private String fjmc;
        private String fjcclj;

        public String getFjmc() {
            return fjmc;
        }

        public String getFjcclj() {
            return fjcclj;
        }
    }

    /**
     * 流程的一个步骤。
     */
    public static class ListLcglbzxxBean implements Serializable {
        /**
         * An int here, while the flow's lcbz total is a String, so comparing the two needs a
         * parse.
         */
        private int dqbz;         // 第几步
        private String bzmc;      // 步骤名称
        private String bzxx;      // 步骤说明
        /**
         * Test with "0".equals(cxbxbz) rather than ==; any other value, null included, then counts
         * as parallel.
         */
        private String cxbxbz;    // "0" 串行，其他 并行
        private String lcid;      // 流程id
        private String bzid;      // 步骤id
        private List<ListLcglbzfjBean> listLcglbzfj;   // 步骤附件

        public int getDqbz() {
            return dqbz;
        }

        public String getBzmc() {
            return bzmc;
        }

        public String getBzxx() {
            return bzxx;
        }

        public String getCxbxbz() {
            return cxbxbz;
        }

        public String getLcid() {
            return lcid;
        }

        public String getBzid() {
            return bzid;
        }

        public List<ListLcglbzfjBean> getListLcglbzfj() {
            return listLcglbzfj;
        }

        /**
         * 步骤附件：文件名和地址。
         */
        public static class ListLcglbzfjBean implements Serializable {
            private String fjmc;
            private String fjcclj;

            public String getFjmc() {
                return fjmc;
            }

            public String getFjcclj() {
                return fjcclj;
            }
        }
    }
}
