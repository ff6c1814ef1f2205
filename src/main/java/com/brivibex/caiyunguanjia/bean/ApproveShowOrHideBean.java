/*
 * Groups six independent boolean flags, each read through an isX getter and written through a setX
 * setter. All six start false and change only when a caller sets them.
 */
package com.brivibex.caiyunguanjia.bean;

public class ApproveShowOrHideBean {

   /**
    * The explicit false matches Java's default for boolean fields. Each setter changes only its
    * own flag, so a caller must set every flag it wants true.
    */
   private boolean isContractListShow = false;
   private boolean isContractAuditShow = false;
   private boolean isContractExtensionShow = false;
   private boolean isSFTZShow = false;
   private boolean isSFSHShow = false;
   private boolean isDFTZShow = false;


   public boolean isContractListShow() {
      return isContractListShow;
   }

   public void setContractListShow(boolean contractListShow) {
      isContractListShow = contractListShow;
   }

   public boolean isContractAuditShow() {
      return isContractAuditShow;
   }

   public void setContractAuditShow(boolean contractAuditShow) {
      isContractAuditShow = contractAuditShow;
   }

   public boolean isContractExtensionShow() {
      return isContractExtensionShow;
   }

   public void setContractExtensionShow(boolean contractExtensionShow) {
      isContractExtensionShow = contractExtensionShow;
   }

   public boolean isSFTZShow() {
      return isSFTZShow;
   }

   public void setSFTZShow(boolean SFTZShow) {
      isSFTZShow = SFTZShow;
   }

   public boolean isSFSHShow() {
      return isSFSHShow;
   }

   public void setSFSHShow(boolean SFSHShow) {
      isSFSHShow = SFSHShow;
   }

   public boolean isDFTZShow() {
      return isDFTZShow;
   }

   public void setDFTZShow(boolean DFTZShow) {
      isDFTZShow = DFTZShow;
   }
}
