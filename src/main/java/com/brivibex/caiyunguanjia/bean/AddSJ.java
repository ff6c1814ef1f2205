/*
 * Holds a result made of a string code, a string message and a DataBean payload. The payload
 * carries three strings of its own, one SjjbxxBean with twenty-nine fields, and a list of
 * TJCPXXBean rows. Every type here only stores values: setters keep the argument exactly as given,
 * and getters return the stored value, with no checks, copies or conversions. Nothing keeps
 * same-named keys in step across levels. All four classes implement Serializable, so the whole
 * tree can be serialized as one object graph.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Top-level holder; the class never inspects code or message, so any meaning of their values is
 * left to the code that reads them.
 */
public class AddSJ implements Serializable {

   private String code;
   /**
    * Null until setData is called, so callers that reach into nested values must check it first.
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
    * Static nested class: instances hold no reference to an enclosing AddSJ and can be created or
    * serialized on their own.
    */
   public static class DataBean implements Serializable {

      /**
       * KHUUID, GSMC and SJUUID here are separate fields from the same-named ones in SjjbxxBean,
       * and SJUUID also appears in TJCPXXBean. Setting one never updates the others, so they can
       * disagree unless whoever fills the bean sets them alike.
       */
      private String KHUUID;
      private String GSMC;

      private SjjbxxBean sjjbxx;
      private String SJUUID;
      /**
       * The list is stored by reference, and getTJCPXX returns that same list, so adding or
       * removing through it changes this bean. Serialization succeeds only if the assigned List
       * implementation and every element in it are serializable. The field is null when unset,
       * which is different from an empty list.
       */
      private List<TJCPXXBean> TJCPXX;


      public String getKHUUID() {
         return KHUUID;
      }

      public void setKHUUID(String KHUUID) {
         this.KHUUID = KHUUID;
      }

      public String getGSMC() {
         return GSMC;
      }

      public void setGSMC(String GSMC) {
         this.GSMC = GSMC;
      }

      public SjjbxxBean getSjjbxx() {
         return sjjbxx;
      }

      public void setSjjbxx(SjjbxxBean sjjbxx) {
         this.sjjbxx = sjjbxx;
      }

      public String getSJUUID() {
         return SJUUID;
      }

      public void setSJUUID(String SJUUID) {
         this.SJUUID = SJUUID;
      }

      public List<TJCPXXBean> getTJCPXX() {
         return TJCPXX;
      }

      public void setTJCPXX(List<TJCPXXBean> TJCPXX) {
         this.TJCPXX = TJCPXX;
      }

      /**
       * Every one of the twenty-nine fields is a String except LRRQ. The accessors are declared in
       * a different order from the fields, but each field has exactly one getter and one setter
       * with a matching name.
       */
      public static class SjjbxxBean  implements Serializable{

         private String SJLYMC;
         private String GSMC;
         /**
          * This is a primitive long, so an unset value reads as 0 rather than null. An unset value
          * therefore cannot be told apart from an explicit 0.
          */
         private long LRRQ;
         private String SJZT;
         private String SJBQ;
         private String SJFZRUUID;
         private String LRRYMC;
         private String SJLYUUID;
         private String SJHM;
         private String LXFS;
         private String DHHM;
         private String QQH;
         private String SJLYEJDM;
         private String CPFLMC;
         private String SJFZRXM;
         private String SJBH;
         private String SJLYEJMC;
         private String LXRXM;
         private String CPFLDM;
         private String SJUUID;
         private String DZYX;
         private String LRRY;
         private String CPFLBKMC;
         private String WXH;
         private String KHUUID;
         private String CPFLBKDM;
         private String CW;
         private String KHBM;
         private String KHPH;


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
          * Returns 0 when setLRRQ was never called, because the field is primitive.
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
       * One element of DataBean's TJCPXX list. Its SJUUID is its own field, so a row may hold a
       * different value from DataBean's SJUUID unless the producer keeps them equal.
       */
      public static class TJCPXXBean  implements Serializable{

         private String SJUUID;
         private String CPUUID;

         /**
          * The underscore is kept in the accessor names getDLJG_ID and setDLJG_ID, so renaming the
          * field also means renaming both methods.
          */
         private String DLJG_ID;
         private String XH;
         private String YWLX;

         public String getXH() {
            return XH;
         }

         public void setXH(String XH) {
            this.XH = XH;
         }

         public String getYWLX() {
            return YWLX;
         }

         public void setYWLX(String YWLX) {
            this.YWLX = YWLX;
         }

         public String getDLJG_ID() {
            return DLJG_ID;
         }

         public void setDLJG_ID(String DLJG_ID) {
            this.DLJG_ID = DLJG_ID;
         }

         public String getCPUUID() {
            return CPUUID;
         }

         public void setCPUUID(String CPUUID) {
            this.CPUUID = CPUUID;
         }

         public String getSJUUID() {
            return SJUUID;
         }

         public void setSJUUID(String SJUUID) {
            this.SJUUID = SJUUID;
         }
      }
   }
}
