/*
 * Holds the app-wide constants in one static class: server endpoint URLs, local storage
 * directories, object-storage key prefixes, chart color resource ids and the two-digit strings
 * used by date and time pickers. Every field is public, static and not final, and all are filled
 * by static initializers in declaration order the first time the class is touched. That first
 * touch also calls Environment.getExternalStorageDirectory() for the three directory paths, so it
 * needs the Android runtime even when the caller only wants a URL. There are no methods; callers
 * read the fields directly and share the same string and array objects.
 */
package com.brivibex.caiyunguanjia;

import android.os.Environment;

import java.io.File;

/**
 * 常量：服务器地址、本地目录、OSS 路径前缀、图表颜色和日期选择用的两位数字串。
 * <p>
 * 所有服务器地址都由 {@link #BASE_URL} 拼出来。BASE_URL 取 Java 系统属性 "cygj.server"，
 * 没有设置时为 "http://127.0.0.1:8080/"；它必须以 "/" 结尾。各地址在类加载时计算一次
 * （测试要在加载 Constant 之前设置该属性，或者之后直接给各字段赋值）。
 * <p>
 * 路径规则：接口地址 = BASE_URL + "app/" + 字段名去掉结尾的 "Url"（如 pwdLoginUrl →
 * "app/pwdLogin"）。唯一的例外是 editChargeMoneyUrl：去掉 "Url" 会与 editChargeMoney 重名，
 * 所以保留全名（"app/editChargeMoneyUrl"）。两个网页 introduceUrl、aboutMeUrl 为
 * BASE_URL + "page/introduce.html" 和 BASE_URL + "page/aboutMe.html"。
 */
public class Constant {

    /**
     * 服务器根地址，取自系统属性 "cygj.server"
     */
    public static String BASE_URL = System.getProperty("cygj.server", "http://127.0.0.1:8080/");

    /**
     * 本地目录
     */
    private static final String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    // 拍照、裁剪图片的缓存目录
    public static String CHECK_PHOTO_PATH = SD_ROOT + File.separator + "caiyunguanjia" + File.separator + "photo";

    // 新版本安装包下载目录（以分隔符结尾）
    public static String DOWNLOAD_PATH = SD_ROOT + File.separator + "caiyunguanjia" + File.separator + "download" + File.separator;

    // 日志目录
    public static String LOG_PATH = SD_ROOT + File.separator + "caiyunguanjia" + File.separator + "log";

    /**
     * OSS 对象路径前缀（后面接代理机构编码或文件名）
     */
    public static String OOS_HEADIMG_PATH = "cygj/headimg/";
    /**
     * These prefixes and the headimg one above all share the "cygj/" root, each ends with "/" and
     * none starts with one, so an object key is plain concatenation: OOS_CONTRACT_IMAGE_PATH +
     * "a.jpg" gives "cygj/contract_image/a.jpg". Appending a name that itself starts with "/"
     * would produce a double slash inside the key.
     */
    public static String OOS_CHARGE_COMMIT_AUDIT_PATH = "cygj/charge_commit_audit/";
    public static String OOS_COMMUNICATE_IMAGE_PATH = "cygj/communicate_image/";
    public static String OOS_CONTRACT_IMAGE_PATH = "cygj/contract_image/";
    public static String OOS_FLOW_IMAGE_PATH = "cygj/flow_image/";
    public static String OOS_INTENTION_TO_FOLLOW_IMAGE_PATH = "cygj/intention_to_follow_image/";
    public static String OOS_TASK_IMAGE_PATH = "cygj/task_image/";
    public static String OOS_PRODUCT_IMAGE_PATH = "cygj/product_image/";

    /**
     * 饼图颜色（颜色资源 id）
     */
    public static int[] BG_COLOR = new int[]{R.color.blue, R.color.green, R.color.orange_2, R.color.red};
    /**
     * Both arrays hold R.color resource ids, not ARGB values, so each entry must be resolved
     * through the resources (for example getResources().getColor(id)) before it reaches a chart.
     * BG_COLOR has four ids and BG_COLOR2 six; the first four of BG_COLOR2 are the same ids in the
     * same order, so moving from one array to the other keeps the first four colors and adds
     * yellow and zxz as the fifth and sixth.
     */
    public static int[] BG_COLOR2 = new int[]{R.color.blue, R.color.green, R.color.orange_2, R.color.red, R.color.yellow, R.color.zxz};

    /**
     * 日期时间选择：月、日、时、分（两位数字）
     */
    public static String[] SJDY = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * Days run "01" to "31" at indices 0 to 30, so day d is SJDY_DAY[d - 1] (day 9 → index 8 →
     * "09"); the month array above works the same way, month 7 → SJDY[6] → "07". The array always
     * lists 31 days, so on its own it does not limit February or 30-day months. These arrays are
     * shared objects: writing into one changes what every later reader sees.
     */
    public static String[] SJDY_DAY = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
    /**
     * Hours start at "00", so unlike months and days the index equals the value: hour 13 →
     * SJDY_Hour[13] → "13", and the 24 entries cover 0 to 23.
     */
    public static String[] SJDY_Hour = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    /**
     * Minutes also start at "00": minute m is SJDY_Min[m] for m from 0 to 59. Because every entry
     * has two digits, a picked hour and minute join straight into "HH:mm" text, e.g. SJDY_Hour[8]
     * + ":" + SJDY_Min[5] = "08:05".
     */
    public static String[] SJDY_Min = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46", "47", "48", "49", "50", "51", "52", "53", "54", "55", "56", "57", "58", "59"};

    /**
     * 网页
     */
    public static String introduceUrl = BASE_URL + "page/introduce.html"; // 功能介绍
    public static String aboutMeUrl = BASE_URL + "page/aboutMe.html"; // 关于我们

    /**
     * 接口
     */
    public static String addBusiness = BASE_URL + "app/addBusiness";
    public static String addClientCommunicateUrl = BASE_URL + "app/addClientCommunicate";
    public static String addClientUrl = BASE_URL + "app/addClient";
    public static String addCommercialUrl = BASE_URL + "app/addCommercial";
    public static String addContractUrl = BASE_URL + "app/addContract";
    public static String addDtjl = BASE_URL + "app/addDtjl";
    public static String addFlowUrl = BASE_URL + "app/addFlow";
    public static String addFollowInfoUrl = BASE_URL + "app/addFollowInfo";
    public static String addPaymentUrl = BASE_URL + "app/addPayment";
    public static String addressUrl = BASE_URL + "app/address";
    public static String addStepUrl = BASE_URL + "app/addStep";
    public static String addTaskFollowUrl = BASE_URL + "app/addTaskFollow";
    public static String appBunnerUrl = BASE_URL + "app/appBunner";
    public static String approveContractUrl = BASE_URL + "app/approveContract";
    public static String appStartUrl = BASE_URL + "app/appStart";
    public static String badebts = BASE_URL + "app/badebts";
    /**
     * changeInfo and changeInformationUrl below call two different paths, "app/changeInfo" and
     * "app/changeInformation", even though one name is a prefix of the other.
     */
    public static String changeInfo = BASE_URL + "app/changeInfo";
    public static String changeInformationUrl = BASE_URL + "app/changeInformation";
    public static String changePwdUrl = BASE_URL + "app/changePwd";
    public static String changeTelephoneUrl = BASE_URL + "app/changeTelephone";
    public static String changlogo = BASE_URL + "app/changlogo";
    public static String chargeListUrl = BASE_URL + "app/chargeList";
    public static String chargeSBTJSHUrl = BASE_URL + "app/chargeSBTJSH";
    public static String codeLoginUrl = BASE_URL + "app/codeLogin";
    public static String commercialCountUrl = BASE_URL + "app/commercialCount";
    public static String commercialDetailsUrl = BASE_URL + "app/commercialDetails";
    public static String commercialListUrl = BASE_URL + "app/commercialList";
    public static String commitCommercialUrl = BASE_URL + "app/commitCommercial";
    public static String companyMsgUrl = BASE_URL + "app/companyMsg";
    public static String confirmRw = BASE_URL + "app/confirmRw";
    public static String contactsBookUrl = BASE_URL + "app/contactsBook";
    public static String contractDetailsUrl = BASE_URL + "app/contractDetails";
    public static String contractListUrl = BASE_URL + "app/contractList";
    public static String contractSign = BASE_URL + "app/contractSign";
    public static String delContractUrl = BASE_URL + "app/delContract";
    public static String deleteClientCommunicateUrl = BASE_URL + "app/deleteClientCommunicate";
    public static String deleteCommercialUrl = BASE_URL + "app/deleteCommercial";
    public static String deleteFlowUrl = BASE_URL + "app/deleteFlow";
    public static String deleteFollowInfoUrl = BASE_URL + "app/deleteFollowInfo";
    public static String deletePaymentUrl = BASE_URL + "app/deletePayment";
    public static String deleteProduct = BASE_URL + "app/deleteProduct";
    public static String deleteProductLink = BASE_URL + "app/deleteProductLink";
    public static String deleteTaskUrl = BASE_URL + "app/deleteTask";
    public static String deleteywhz = BASE_URL + "app/deleteywhz";
    public static String delsjxx = BASE_URL + "app/delsjxx";
    public static String editAuditfee = BASE_URL + "app/editAuditfee";
    /**
     * editcharge, editChargeMoney and editChargeMoneyUrl are three separate paths, and the
     * lower-case "c" in "app/editcharge" is part of the path string exactly as written.
     */
    public static String editcharge = BASE_URL + "app/editcharge";
    public static String editChargeMoney = BASE_URL + "app/editChargeMoney";
    public static String editChargeMoneyUrl = BASE_URL + "app/editChargeMoneyUrl";
    public static String editCommercialUrl = BASE_URL + "app/editCommercial";
    public static String editContractUrl = BASE_URL + "app/editContract";
    public static String editFlowUrl = BASE_URL + "app/editFlow";
    public static String editPaymentUrl = BASE_URL + "app/editPayment";
    public static String editsjjbxx = BASE_URL + "app/editsjjbxx";
    public static String editUserInfo = BASE_URL + "app/editUserInfo";
    public static String findAllHjGzjl = BASE_URL + "app/findAllHjGzjl";
    public static String findProduct = BASE_URL + "app/findProduct";
    public static String finishHj = BASE_URL + "app/finishHj";
    public static String flowDetailsUrl = BASE_URL + "app/flowDetails";
    public static String flowListUrl = BASE_URL + "app/flowList";
    public static String forgetPwdUrl = BASE_URL + "app/forgetPwd";
    public static String generateRw = BASE_URL + "app/generateRw";
    public static String getAddfeedback = BASE_URL + "app/getAddfeedback";
    /**
     * The underscore suffix belongs to the path as well: "app/getAllCpxx_SJ".
     */
    public static String getAllCpxx_SJ = BASE_URL + "app/getAllCpxx_SJ";
    public static String getAllFollowInfoUrl = BASE_URL + "app/getAllFollowInfo";
    public static String getAuditPayTypeUrl = BASE_URL + "app/getAuditPayType";
    public static String getChangeShowStatic = BASE_URL + "app/getChangeShowStatic";
    public static String getChargeDetail = BASE_URL + "app/getChargeDetail";
    public static String getChargeList = BASE_URL + "app/getChargeList";
    public static String getClientCommunicateListUrl = BASE_URL + "app/getClientCommunicateList";
    public static String getClientListUrl = BASE_URL + "app/getClientList";
    public static String getcpbkxx = BASE_URL + "app/getcpbkxx";
    public static String getDbCompanyInfo = BASE_URL + "app/getDbCompanyInfo";
    public static String getDetail = BASE_URL + "app/getDetail";
    public static String getdljgfwtzyy = BASE_URL + "app/getdljgfwtzyy";
    public static String getJbxx = BASE_URL + "app/getJbxx";
    public static String getkhxx = BASE_URL + "app/getkhxx";
    public static String getPaymentSFXMUrl = BASE_URL + "app/getPaymentSFXM";
    public static String getProductLink = BASE_URL + "app/getProductLink";
    public static String getProductList = BASE_URL + "app/getProductList";
    public static String getProductModular = BASE_URL + "app/getProductModular";
    public static String getReceptionInfo = BASE_URL + "app/getReceptionInfo";
    public static String getReceptionList = BASE_URL + "app/getReceptionList";
    public static String getRw = BASE_URL + "app/getRw";
    public static String getRwhjxx = BASE_URL + "app/getRwhjxx";
    public static String getRwxx = BASE_URL + "app/getRwxx";
    public static String getTaskFollowUrl = BASE_URL + "app/getTaskFollow";
    public static String gettjcp = BASE_URL + "app/gettjcp";
    public static String getUserInfo = BASE_URL + "app/getUserInfo";
    public static String getUserLogo = BASE_URL + "app/getUserLogo";
    public static String getUUID = BASE_URL + "app/getUUID";
    public static String getZffs = BASE_URL + "app/getZffs";
    public static String gluuid = BASE_URL + "app/gluuid";
    public static String gxsj = BASE_URL + "app/gxsj";
    public static String homeMsgUrl = BASE_URL + "app/homeMsg";
    public static String initWXPayUrl = BASE_URL + "app/initWXPay";
    public static String initZFBPayUrl = BASE_URL + "app/initZFBPay";
    public static String insertProduct = BASE_URL + "app/insertProduct";
    public static String insertProductLink = BASE_URL + "app/insertProductLink";
    public static String invalid = BASE_URL + "app/invalid";
    public static String isJurisdictionUrl = BASE_URL + "app/isJurisdiction";
    public static String khtzyy = BASE_URL + "app/khtzyy";
    public static String loginOutUrl = BASE_URL + "app/loginOut";
    public static String messageListUrl = BASE_URL + "app/messageList";
    public static String notReadMsgUrl = BASE_URL + "app/notReadMsg";
    public static String orderListUrl = BASE_URL + "app/orderList";
    public static String payInfoUrl = BASE_URL + "app/payInfo";
    public static String paymentListUrl = BASE_URL + "app/paymentList";
    public static String payTypeUrl = BASE_URL + "app/payType";
    public static String pwdLoginUrl = BASE_URL + "app/pwdLogin";
    public static String querylist = BASE_URL + "app/querylist";
    public static String revocationContractUrl = BASE_URL + "app/revocationContract";
    public static String revoke = BASE_URL + "app/revoke";
    public static String rwfp = BASE_URL + "app/rwfp";
    public static String saveDispatchUrl = BASE_URL + "app/saveDispatch";
    public static String saveJJXX = BASE_URL + "app/saveJJXX";
    public static String saveRwHj = BASE_URL + "app/saveRwHj";
    public static String saveSfdd = BASE_URL + "app/saveSfdd";
    public static String searchCountByRwgl = BASE_URL + "app/searchCountByRwgl";
    public static String sendCodeUrl = BASE_URL + "app/sendCode";
    public static String sendSFTXUrl = BASE_URL + "app/sendSFTX";
    public static String sendtoaudit = BASE_URL + "app/sendtoaudit";
    public static String sjinfo = BASE_URL + "app/sjinfo";
    public static String sjsx = BASE_URL + "app/sjsx";
    public static String sjzc = BASE_URL + "app/sjzc";
    public static String stopServeUrl = BASE_URL + "app/stopServe";
    public static String subjectUrl = BASE_URL + "app/subject";
    public static String syhzjk = BASE_URL + "app/syhzjk";
    public static String systemNoticeUrl = BASE_URL + "app/systemNotice";
    public static String taskManagerListUrl = BASE_URL + "app/taskManagerList";
    /**
     * This field and UpdateRwxx below keep their capital first letter in the path, and the
     * underscore part stays too, giving "app/UngeneratedTasks_HT".
     */
    public static String UngeneratedTasks_HT = BASE_URL + "app/UngeneratedTasks_HT";
    public static String updateFollowInfoUrl = BASE_URL + "app/updateFollowInfo";
    public static String updateGSGGReadUrl = BASE_URL + "app/updateGSGGRead";
    public static String UpdateRwxx = BASE_URL + "app/UpdateRwxx";
    public static String updateRwZT = BASE_URL + "app/updateRwZT";
    public static String updateStepUrl = BASE_URL + "app/updateStep";
    public static String updateUrl = BASE_URL + "app/update";
    public static String viewinfomation = BASE_URL + "app/viewinfomation";
}
