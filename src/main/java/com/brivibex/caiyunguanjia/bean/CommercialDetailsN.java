/*
 * Holds a parsed response as a tree of plain mutable beans with no logic beyond getters and
 * setters. The outer object carries a code string, a message string and one DataBean. That
 * DataBean holds two strings, one FzrxxBean, one SjjbxxBean, a SjjghxxBean of four keyed sections,
 * and two lists, of GxrysBean and SjtjcpxxBean. Every type in the tree implements Serializable, so
 * the whole object graph can go through Java serialization; a nested field of a non-serializable
 * type would make writing it throw NotSerializableException. Unannotated fields bind to JSON keys
 * spelled exactly like the field under Gson's default naming.
 */
package com.brivibex.caiyunguanjia.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing a
 * field changes it, and bytes written with the earlier shape then fail to read with
 * InvalidClassException. Code and message are strings, so a check on them compares text, for
 * example "200", not the number 200.
 */
public class CommercialDetailsN implements Serializable{

    private String code;
    /**
     * Stays null when the payload has no data key, so a chain such as getData().getSjjbxx() needs
     * a null check at each step.
     */
    private DataBean data;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Each field is filled independently. Any key missing from the JSON leaves its field null, and
     * an empty JSON array gives an empty list rather than null, so callers must handle both cases.
     */
    public static class DataBean implements Serializable{

        private FzrxxBean fzrxx;
        /**
         * This key is lower-case and is distinct from the upper-case CJHT inside SjjbxxBean,
         * because Gson matches field names case-sensitively; the two can carry different values.
         */
        private String cjht;
        private SjjbxxBean sjjbxx;
        private String zcsx;
        /**
         * The element type has exactly the same fields as FzrxxBean, but the two are separate
         * classes, so one cannot be assigned to the other; values are copied field by field.
         */
        private List<GxrysBean> gxrys;
        private List<SjtjcpxxBean> sjtjcpxx;
        private SjjghxxBean sjjghxx;

        public SjjghxxBean getSjjghxx() {
            return sjjghxx;
        }

        public void setSjjghxx(SjjghxxBean sjjghxx) {
            this.sjjghxx = sjjghxx;
        }

        public String getZcsx() {
            return zcsx;
        }

        public void setZcsx(String zcsx) {
            this.zcsx = zcsx;
        }

        public FzrxxBean getFzrxx() {
            return fzrxx;
        }

        public void setFzrxx(FzrxxBean fzrxx) {
            this.fzrxx = fzrxx;
        }

        public SjjbxxBean getSjjbxx() {
            return sjjbxx;
        }

        public void setSjjbxx(SjjbxxBean sjjbxx) {
            this.sjjbxx = sjjbxx;
        }

        public String getCjht() {
            return cjht;
        }

        public void setCjht(String cjht) {
            this.cjht = cjht;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller that adds or removes elements
         * changes this bean's contents.
         */
        public List<GxrysBean> getGxrys() {
            return gxrys;
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list show
         * up through getGxrys.
         */
        public void setGxrys(List<GxrysBean> gxrys) {
            this.gxrys = gxrys;
        }

        /**
         * Like getGxrys, this hands out the live list, and it returns null when the key was
         * absent.
         */
        public List<SjtjcpxxBean> getSjtjcpxx() {
            return sjtjcpxx;
        }

        public void setSjtjcpxx(List<SjtjcpxxBean> sjtjcpxx) {
            this.sjtjcpxx = sjtjcpxx;
        }


        /**
         * id is kept as a String while ygid is an int. They are separate keys, and neither is
         * derived from the other.
         */
        public static class FzrxxBean implements Serializable{

            private String name;
            private String user_account;
            private String ygtx;
            private String zydm;
            private String id;

            /**
             * As a primitive, an absent key leaves 0, which cannot be told apart from a real 0.
             * Under Gson, a non-numeric JSON string here fails the whole parse with
             * JsonSyntaxException.
             */
            private int ygid;

            public int getYgid() {
                return ygid;
            }

            public void setYgid(int ygid) {
                this.ygid = ygid;
            }

            public String getZydm() {
                return zydm;
            }

            public void setZydm(String zydm) {
                this.zydm = zydm;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUser_account() {
                return user_account;
            }

            public void setUser_account(String user_account) {
                this.user_account = user_account;
            }

            public String getYgtx() {
                return ygtx;
            }

            public void setYgtx(String ygtx) {
                this.ygtx = ygtx;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }

        /**
         * Of its thirty fields, twenty-nine are strings and one is a long. The upper-case field
         * names must match the JSON keys letter for letter, so renaming a field silently stops it
         * from being filled.
         */
        public static class SjjbxxBean implements Serializable{

            private String CPFLBKDM;
            private String GSMC;
            private String KHUUID;
            private String SJFZRUUID;
            private String CW;
            private String DHHM;
            private String CPFLDM;
            private String LXRXM;
            private String CPFLMC;
            private String SJZT;
            private String QQH;
            private String CPFLBKMC;
            private String WXH;
            private String SJHM;
            private String SJLYEJMC;
            private String SJLYEJDM;
            private String DZYX;
            private String SJFZRXM;
            private String SJLYMC;
            private String LXFS;
            private String CJHT;
            private String SJBH;
            /**
             * The only non-string field here. A 64-bit long holds values past the int limit, for
             * example 4,000,000,000; an absent key leaves 0L.
             */
            private long LRRQ;
            private String SJLYUUID;
            private String KHPH;
            private String SJBQ;
            private String SJUUID;
            private String LRRY;
            private String KHBM;
            private String LRRYMC;

            /**
             * Like every getter in this class, it returns the field unchanged, with no trimming
             * and no empty-string fallback, so an absent key comes back as null.
             */
            public String getSJBQ() {
                return SJBQ;
            }

            public void setSJBQ(String SJBQ) {
                this.SJBQ = SJBQ;
            }

            public String getKHUUID() {
                return KHUUID;
            }

            public void setKHUUID(String KHUUID) {
                this.KHUUID = KHUUID;
            }

            public String getWXH() {
                return WXH;
            }

            public void setWXH(String WXH) {
                this.WXH = WXH;
            }

            public String getKHBM() {
                return KHBM;
            }

            public void setKHBM(String KHBM) {
                this.KHBM = KHBM;
            }

            public String getSJFZRXM() {
                return SJFZRXM;
            }

            public void setSJFZRXM(String SJFZRXM) {
                this.SJFZRXM = SJFZRXM;
            }

            public String getSJUUID() {
                return SJUUID;
            }

            public void setSJUUID(String SJUUID) {
                this.SJUUID = SJUUID;
            }

            public String getSJLYUUID() {
                return SJLYUUID;
            }

            public void setSJLYUUID(String SJLYUUID) {
                this.SJLYUUID = SJLYUUID;
            }

            public String getCPFLMC() {
                return CPFLMC;
            }

            public void setCPFLMC(String CPFLMC) {
                this.CPFLMC = CPFLMC;
            }

            public String getDZYX() {
                return DZYX;
            }

            public void setDZYX(String DZYX) {
                this.DZYX = DZYX;
            }

            public String getSJLYEJDM() {
                return SJLYEJDM;
            }

            public void setSJLYEJDM(String SJLYEJDM) {
                this.SJLYEJDM = SJLYEJDM;
            }

            public String getSJLYEJMC() {
                return SJLYEJMC;
            }

            public void setSJLYEJMC(String SJLYEJMC) {
                this.SJLYEJMC = SJLYEJMC;
            }

            public String getCPFLDM() {
                return CPFLDM;
            }

            public void setCPFLDM(String CPFLDM) {
                this.CPFLDM = CPFLDM;
            }

            public String getSJLYMC() {
                return SJLYMC;
            }

            public void setSJLYMC(String SJLYMC) {
                this.SJLYMC = SJLYMC;
            }

            public String getLXRXM() {
                return LXRXM;
            }

            public void setLXRXM(String LXRXM) {
                this.LXRXM = LXRXM;
            }

            public String getGSMC() {
                return GSMC;
            }

            public void setGSMC(String GSMC) {
                this.GSMC = GSMC;
            }

            /**
             * Returns the raw long with no conversion; any formatting is left to the caller.
             */
            public long getLRRQ() {
                return LRRQ;
            }

            public void setLRRQ(long LRRQ) {
                this.LRRQ = LRRQ;
            }

            public String getCPFLBKDM() {
                return CPFLBKDM;
            }

            public void setCPFLBKDM(String CPFLBKDM) {
                this.CPFLBKDM = CPFLBKDM;
            }

            public String getDHHM() {
                return DHHM;
            }

            public void setDHHM(String DHHM) {
                this.DHHM = DHHM;
            }

            public String getQQH() {
                return QQH;
            }

            public void setQQH(String QQH) {
                this.QQH = QQH;
            }

            public String getCJHT() {
                return CJHT;
            }

            public void setCJHT(String CJHT) {
                this.CJHT = CJHT;
            }

            public String getLRRY() {
                return LRRY;
            }

            public void setLRRY(String LRRY) {
                this.LRRY = LRRY;
            }

            public String getCPFLBKMC() {
                return CPFLBKMC;
            }

            public void setCPFLBKMC(String CPFLBKMC) {
                this.CPFLBKMC = CPFLBKMC;
            }

            public String getCW() {
                return CW;
            }

            public void setCW(String CW) {
                this.CW = CW;
            }

            public String getKHPH() {
                return KHPH;
            }

            public void setKHPH(String KHPH) {
                this.KHPH = KHPH;
            }

            public String getSJZT() {
                return SJZT;
            }

            public void setSJZT(String SJZT) {
                this.SJZT = SJZT;
            }

            public String getSJFZRUUID() {
                return SJFZRUUID;
            }

            public void setSJFZRUUID(String SJFZRUUID) {
                this.SJFZRUUID = SJFZRUUID;
            }

            public String getLRRYMC() {
                return LRRYMC;
            }

            public void setLRRYMC(String LRRYMC) {
                this.LRRYMC = LRRYMC;
            }

            public String getSJHM() {
                return SJHM;
            }

            public void setSJHM(String SJHM) {
                this.SJHM = SJHM;
            }

            public String getLXFS() {
                return LXFS;
            }

            public void setLXFS(String LXFS) {
                this.LXFS = LXFS;
            }

            public String getSJBH() {
                return SJBH;
            }

            public void setSJBH(String SJBH) {
                this.SJBH = SJBH;
            }

        }

        /**
         * ZDJ and ZGJ are doubles and XH is an int. No method relates them to one another, so any
         * ordering or range between the two doubles is not enforced here.
         */
        public static class SjtjcpxxBean implements Serializable{

            private String CPDLMC;
            /**
             * Binary floating point stores many decimals approximately. For example, 0.1 + 0.2
             * gives 0.30000000000000004, so sums shown to users need rounding or BigDecimal.
             */
            private double ZDJ;
            private String YWLX;
            private String CPUUID;
            private String CPMC;
            private double ZGJ;
            private String CPMS;
            private String CPDW;
            /**
             * An absent key leaves 0. Declaring the getter before the setter has no effect on
             * binding.
             */
            private int XH;

            public int getXH() {
                return XH;
            }

            public String getCPDLMC() {
                return CPDLMC;
            }

            public void setCPDLMC(String CPDLMC) {
                this.CPDLMC = CPDLMC;
            }

            public void setXH(int XH) {
                this.XH = XH;
            }

            public double getZDJ() {
                return ZDJ;
            }

            public void setZDJ(double ZDJ) {
                this.ZDJ = ZDJ;
            }

            public String getYWLX() {
                return YWLX;
            }

            public void setYWLX(String YWLX) {
                this.YWLX = YWLX;
            }

            public String getCPUUID() {
                return CPUUID;
            }

            public void setCPUUID(String CPUUID) {
                this.CPUUID = CPUUID;
            }

            public String getCPMC() {
                return CPMC;
            }

            public void setCPMC(String CPMC) {
                this.CPMC = CPMC;
            }

            public double getZGJ() {
                return ZGJ;
            }

            public void setZGJ(double ZGJ) {
                this.ZGJ = ZGJ;
            }

            public String getCPMS() {
                return CPMS;
            }

            public void setCPMS(String CPMS) {
                this.CPMS = CPMS;
            }

            public String getCPDW() {
                return CPDW;
            }

            public void setCPDW(String CPDW) {
                this.CPDW = CPDW;
            }
        }

        /**
         * Has the same six fields as FzrxxBean, but a change to one class does not carry over to
         * the other, so edits to the shape must be made in both.
         */
        public static class GxrysBean implements Serializable{

            private String name;
            private String user_account;
            private String ygtx;
            private String zydm;
            private String id;

            private int ygid;

            public int getYgid() {
                return ygid;
            }

            public void setYgid(int ygid) {
                this.ygid = ygid;
            }

            public String getZydm() {
                return zydm;
            }

            public void setZydm(String zydm) {
                this.zydm = zydm;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUser_account() {
                return user_account;
            }

            public void setUser_account(String user_account) {
                this.user_account = user_account;
            }

            public String getYgtx() {
                return ygtx;
            }

            public void setYgtx(String ygtx) {
                this.ygtx = ygtx;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }

        /**
         * Each of the four sections is its own class, and any of them may be null when its key is
         * missing.
         */
        public static class SjjghxxBean  implements Serializable{

            // JSON keys are numeric section codes, mapped via @SerializedName
            @SerializedName("001001")
            private Section001001Bean section001001;
            /**
             * Java identifiers cannot start with a digit, hence the mismatch between field name
             * and key. Renaming the field is harmless, but changing the annotation string changes
             * which JSON key fills the field.
             */
            @SerializedName("001002")
            private Section001002Bean section001002;
            @SerializedName("001003")
            private Section001003Bean section001003;
            @SerializedName("001004")
            private Section001004Bean section001004;

            /**
             * Returns null when the payload had no such key, independently of the other three
             * sections.
             */
            public Section001001Bean getSection001001() {
                return section001001;
            }

            public void setSection001001(Section001001Bean section001001) {
                this.section001001 = section001001;
            }

            public Section001002Bean getSection001002() {
                return section001002;
            }

            public void setSection001002(Section001002Bean section001002) {
                this.section001002 = section001002;
            }

            public Section001003Bean getSection001003() {
                return section001003;
            }

            public void setSection001003(Section001003Bean section001003) {
                this.section001003 = section001003;
            }

            public Section001004Bean getSection001004() {
                return section001004;
            }

            public void setSection001004(Section001004Bean section001004) {
                this.section001004 = section001004;
            }

            /**
             * Has the same four string fields as Section001003Bean, yet the two are distinct
             * types, so neither can be assigned to a variable of the other.
             */
            public static class Section001004Bean implements Serializable{

                private String ZCDZQYMC;
                private String XQGS;
                private String ZCDZQY;
                private String GSMC;

                public String getZCDZQYMC() {
                    return ZCDZQYMC;
                }

                public void setZCDZQYMC(String ZCDZQYMC) {
                    this.ZCDZQYMC = ZCDZQYMC;
                }

                public String getGSMC() {
                    return GSMC;
                }

                public void setGSMC(String GSMC) {
                    this.GSMC = GSMC;
                }

                public String getZCDZQY() {
                    return ZCDZQY;
                }

                public void setZCDZQY(String ZCDZQY) {
                    this.ZCDZQY = ZCDZQY;
                }

                public String getXQGS() {
                    return XQGS;
                }

                public void setXQGS(String XQGS) {
                    this.XQGS = XQGS;
                }
            }

            /**
             * Its fields match Section001004Bean except for declaration order, which does not
             * affect JSON binding.
             */
            public static class Section001003Bean implements Serializable{

                private String XQGS;
                private String ZCDZQY;
                private String ZCDZQYMC;
                private String GSMC;

                public String getZCDZQYMC() {
                    return ZCDZQYMC;
                }

                public void setZCDZQYMC(String ZCDZQYMC) {
                    this.ZCDZQYMC = ZCDZQYMC;
                }

                public String getGSMC() {
                    return GSMC;
                }

                public void setGSMC(String GSMC) {
                    this.GSMC = GSMC;
                }

                public String getZCDZQY() {
                    return ZCDZQY;
                }

                public void setZCDZQY(String ZCDZQY) {
                    this.ZCDZQY = ZCDZQY;
                }

                public String getXQGS() {
                    return XQGS;
                }

                public void setXQGS(String XQGS) {
                    this.XQGS = XQGS;
                }
            }

            /**
             * Its nine strings include the four shared with Sections 001003 and 001004 (XQGS,
             * ZCDZQY, ZCDZQYMC, GSMC), plus five fields found only here.
             */
            public static class Section001002Bean  implements Serializable{

                private String QYMCBG;
                private String ZCZJBG;
                private String ZCDZQYMC;
                private String ZZRYBG;
                private String XQGS;
                private String QTBG;
                private String ZCDZBG;
                private String ZCDZQY;
                private String GSMC;

                public String getZCZJBG() {
                    return ZCZJBG;
                }

                public void setZCZJBG(String ZCZJBG) {
                    this.ZCZJBG = ZCZJBG;
                }

                public String getZCDZBG() {
                    return ZCDZBG;
                }

                public void setZCDZBG(String ZCDZBG) {
                    this.ZCDZBG = ZCDZBG;
                }

                public String getQYMCBG() {
                    return QYMCBG;
                }

                public void setQYMCBG(String QYMCBG) {
                    this.QYMCBG = QYMCBG;
                }

                public String getZCDZQYMC() {
                    return ZCDZQYMC;
                }

                public void setZCDZQYMC(String ZCDZQYMC) {
                    this.ZCDZQYMC = ZCDZQYMC;
                }

                public String getZZRYBG() {
                    return ZZRYBG;
                }

                public void setZZRYBG(String ZZRYBG) {
                    this.ZZRYBG = ZZRYBG;
                }

                public String getGSMC() {
                    return GSMC;
                }

                public void setGSMC(String GSMC) {
                    this.GSMC = GSMC;
                }

                public String getZCDZQY() {
                    return ZCDZQY;
                }

                public void setZCDZQY(String ZCDZQY) {
                    this.ZCDZQY = ZCDZQY;
                }

                public String getXQGS() {
                    return XQGS;
                }

                public void setXQGS(String XQGS) {
                    this.XQGS = XQGS;
                }

                public String getQTBG() {
                    return QTBG;
                }

                public void setQTBG(String QTBG) {
                    this.QTBG = QTBG;
                }
            }

            /**
             * Its eleven strings share ZCDZQY, ZCDZQYMC and XQGS with the other sections. Unlike
             * those sections, it has no GSMC field.
             */
            public static class Section001001Bean  implements Serializable{

                private String DLJZ;
                private String JYFW;
                /**
                 * Held as a String even when the value looks numeric, so any arithmetic needs the
                 * caller to parse it and handle failure.
                 */
                private String NYYE;
                private String QYLB;
                private String ZCDZQY;
                private String ZYHYDM;
                private String ZCDZQYMC;
                private String ZCDZLY;
                private String XQGS;
                private String HYZZXKZ;
                private String ZYHYMC;

                public String getJYFW() {
                    return JYFW;
                }

                public void setJYFW(String JYFW) {
                    this.JYFW = JYFW;
                }

                public String getZCDZQYMC() {
                    return ZCDZQYMC;
                }

                public void setZCDZQYMC(String ZCDZQYMC) {
                    this.ZCDZQYMC = ZCDZQYMC;
                }

                public String getNYYE() {
                    return NYYE;
                }

                public void setNYYE(String NYYE) {
                    this.NYYE = NYYE;
                }

                public String getZCDZQY() {
                    return ZCDZQY;
                }

                public void setZCDZQY(String ZCDZQY) {
                    this.ZCDZQY = ZCDZQY;
                }

                public String getZYHYDM() {
                    return ZYHYDM;
                }

                public void setZYHYDM(String ZYHYDM) {
                    this.ZYHYDM = ZYHYDM;
                }

                public String getHYZZXKZ() {
                    return HYZZXKZ;
                }

                public void setHYZZXKZ(String HYZZXKZ) {
                    this.HYZZXKZ = HYZZXKZ;
                }

                public String getQYLB() {
                    return QYLB;
                }

                public void setQYLB(String QYLB) {
                    this.QYLB = QYLB;
                }

                public String getZCDZLY() {
                    return ZCDZLY;
                }

                public void setZCDZLY(String ZCDZLY) {
                    this.ZCDZLY = ZCDZLY;
                }

                public String getDLJZ() {
                    return DLJZ;
                }

                public void setDLJZ(String DLJZ) {
                    this.DLJZ = DLJZ;
                }

                public String getZYHYMC() {
                    return ZYHYMC;
                }

                public void setZYHYMC(String ZYHYMC) {
                    this.ZYHYMC = ZYHYMC;
                }

                public String getXQGS() {
                    return XQGS;
                }

                public void setXQGS(String XQGS) {
                    this.XQGS = XQGS;
                }
            }
        }
    }
}
