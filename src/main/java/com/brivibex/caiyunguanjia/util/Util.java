/*
 * Static helpers for an Android app: lenient Gson reading of server responses, money and number
 * formatting, date and time conversion, relative-time labels, network and app-version lookups, AES
 * string wrapping and payment-type labels. Response text usually goes through getGsonObject, which
 * rewrites nulls to empty strings, and the getNullKey readers then pull typed values with empty or
 * zero defaults instead of throwing. getAssignTime parses through getMillisecond and then mutates
 * the one shared calendar field. Most helpers catch their own failures and return an empty string,
 * zero or the current time.
 */
package com.brivibex.caiyunguanjia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Util {
    /**
     * Used only by getAssignTime; each call resets it with setTime before adding offsets, so
     * earlier offsets do not carry over.
     */
    private static Calendar calendar = Calendar.getInstance();


    /**
     * Groups thousands and always shows two decimals, e.g. 1234.5 becomes "1,234.50" and 0 becomes
     * "0.00".
     */
    public static String changeDouble(double zj_money) {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(zj_money);
    }

    //判断数据是否为合适json
    public static JsonObject getGsonObject(String resContent) {
        JsonObject jsonObject = null;
        // Returns null, not an empty object, for null, empty, the exact text "{}" or a page
        // starting with "<html>", so callers must check for null before reading keys.
        if (resContent != null && resContent.length() > 0 && !resContent.equals("{}") && !resContent.startsWith("<html>")) {
            // Quoted "null" becomes "" first, then every bare null value becomes a quoted empty
            // string, e.g. {"a":null,"b":"null"} parses as {"a":"","b":""}.
            String s = resContent.replaceAll("\"null\"","\"\"").replaceAll("([:,\\[]\\s*)null(?=\\s*[,}\\]])","$1\"\"");
            JsonParser parser = new JsonParser();
            // Malformed text makes Gson throw here, and a top-level array or primitive makes
            // getAsJsonObject throw.
            JsonElement el = parser.parse(s);
            jsonObject = el.getAsJsonObject();
        }
        return jsonObject;
    }

    /**
     * json对象转为键值对迭代器
     * @return
     */
    public static Iterator getJsonObjectEntries(String resContent){
        // Unlike getGsonObject there is no null check or null rewriting; the text must be a JSON
        // object.
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(resContent).getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> jsonEntrys = obj.entrySet();
        return jsonEntrys.iterator();
    }

    //字符串转为JsonArray
    public static JsonArray strToJsonArray(String str) {
        //创建解析器
        JsonParser parser = new JsonParser();
        //得到jsonArray
        return parser.parse(str).getAsJsonArray();
    }

    //获取Gson中的key对应的value
    public static String getNullKeyString(JsonObject jsonObject, String strKey){
        String str = "";
        // The key is searched as a substring of the whole serialized object, so it can match a
        // nested key or a value. When the key is absent at top level, get returns null and the
        // catch keeps the "" default.
        if (jsonObject.toString().indexOf(strKey) != -1){
            try {
                str = jsonObject.get(strKey).getAsString();
            }catch (Exception e){

            }
        }
        return str;
    }

    //获取Gson中的int对应的value
    public static int getNullKeyInt(JsonObject jsonObject, String strKey){
        // Same lookup as getNullKeyString; a missing key or a non-numeric value, including "" left
        // by getGsonObject's null rewriting, yields 0.
        int str = 0;
        if (jsonObject.toString().indexOf(strKey) != -1){
            try {
                str = jsonObject.get(strKey).getAsInt();
            }catch (Exception e){

            }
        }
        return str;
    }

    //获取Gson中的double对应的value
    public static double getNullKeyDouble(JsonObject jsonObject, String strKey){
        // Same rules; a missing or non-numeric value gives 0.0.
        double str = 0;
        if (jsonObject.toString().indexOf(strKey) != -1){
            try {
                str = jsonObject.get(strKey).getAsDouble();
            }catch (Exception e){

            }
        }
        return str;
    }

    //获取Gson中的long对应的value
    public static long getNullKeyLong(JsonObject jsonObject, String strKey){
        // Same rules; a missing or non-numeric value gives 0.
        long str = 0;
        if (jsonObject.toString().indexOf(strKey) != -1){
            try {
                str = jsonObject.get(strKey).getAsLong();
            }catch (Exception e){

            }
        }
        return str;
    }

    //获取主页头部图片Array
    public static String[] getHomeImageArray(JsonArray resContent) {
        // One entry per element, in order; an element that is not an object or has no "tblj" key
        // throws, as nothing here is guarded.
        String[] str = new String[resContent.size()];
        for (int i = 0; i < resContent.size(); i++) {
            JsonObject job = resContent.get(i).getAsJsonObject();
            String tblj = job.get("tblj").getAsString();
            str[i] = tblj;
        }
        return str;
    }

    public static String[] getHomeNameArray(JsonArray resContent) {
        // Mirrors getHomeImageArray but reads "tbmc", so given the same JsonArray both results
        // share indexes.
        String[] str = new String[resContent.size()];
        for (int i = 0; i < resContent.size(); i++) {
            JsonObject job = resContent.get(i).getAsJsonObject();
            String tblj = job.get("tbmc").getAsString();
            str[i] = tblj;
        }
        return str;
    }


    //判断网络是否连接
    public static boolean isOpenNetwork(Context mContext) {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false; otherwise the active network's isAvailable flag decides.
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    //获取当前时间 年
    public static int getYear() {
        // Each getter builds a fresh Calendar in the default zone, so none of them sees the shared
        // calendar's state.
        return Calendar.getInstance().get(Calendar.YEAR);
    }
    //获取当前时间 月
    public static int getMonth() {
        // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
    //获取当前时间 日
    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DATE);
    }
    //获取当前时间 时
    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
    //获取当前时间 分
    public static int getMin() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    //获取当前时间
    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    //通过毫秒设置时期
    public static String getDateTime(Long sjc,String formatStr){
        String date;
        // Zero means no timestamp and gives "", while a null Long throws on unboxing. Other values
        // use formatStr, so "yyyy-MM-dd" keeps only the date.
        if (sjc == 0){
            date = "";
        }else {
            SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
            Date date2 = new Date(sjc);
            date = sdf.format(date2);
        }

        return date;

    }
    //通过时间设置毫秒
    public static long getMillisecond(String sjc,String formatStr){
        long hs;
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            // On a parse failure the current time is returned, so bad input becomes "now" instead
            // of an error.
            hs = sdf.parse(sjc).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            hs = System.currentTimeMillis();
        }

        return hs;

    }

    //获取指定时间的N年N月N天后的时间
    public static String getAssignTime(String sjc,int year, int month, int day) {
        // Only a "yyyy-MM-dd" prefix is parsed, so any time of day is ignored. Unparsable text
        // starts from the current moment.
        Date date = new Date(getMillisecond(sjc,"yyyy-MM-dd"));
        calendar.setTime(date);
        // Year, then month, then day are added, and negatives move backward. After the month step
        // Calendar clamps the day, so the 31st plus one month lands on the last day of a shorter
        // month.
        calendar.add(Calendar.YEAR, year);
        calendar.add(Calendar.MONTH, month);
        calendar.add(Calendar.DATE, day);


        date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    //获取时间差
    public static String getTimeDifference(Long dateNum) {
        String timeStr = "";
        // Null, zero or negative input gives "". A future timestamp makes the difference negative,
        // hence under 1000, and shows "刚刚".
        if (dateNum != null && dateNum > 0){
            long nowTiem = System.currentTimeMillis();
            long difference = nowTiem - dateNum;
            if (difference < 1000){
                timeStr = "刚刚";
            }else if (difference / 1000 < 60){
                timeStr = difference / 1000 + "秒前";
            }else if (difference / 1000 / 60 < 60){
                timeStr = difference / 1000 / 60 + "分钟前";
            }else if (difference / 1000 / 60 / 60 < 24){
                timeStr =difference / 1000 / 60 / 60 + "小时前";
            }else {
                timeStr =difference / 1000 / 60 / 60 / 24 + "天前";
            }

        }
        return timeStr;

    }

    //得到应用程序版本名称
    public static String getAppVersion(Context context) {
        PackageManager pm;
        String myVersion = "";
        try {
            pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            myVersion = pi.versionName;
            // A null or empty versionName ends as "", and any lookup failure is logged and also
            // returns "".
            if (myVersion != null && myVersion.length() > 0) {

            } else {
                myVersion = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return myVersion;
    }

    /**
     * 用于对于字符串的AES解密
     */
    public static String aesDecrypt(String intoStr) {
        String result = "";
        // Null or empty input returns "" without calling the cipher.
        if (intoStr == null || intoStr.length() == 0) {
            return result;
        }
        try {
            // Each listed cipher exception is printed and "" is returned, so callers cannot tell a
            // failure from empty input.
            result = AESCipherForAndroid.aesDecryptString(intoStr, "YOUR_AES_KEY");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     *用于对于字符串的AES加密
     */
    public static String aesEncrypt(String intoStr) {
        String result = "";
        if (intoStr == null || intoStr.length() == 0) {
            return result;
        }
        try {
            // Same contract as aesDecrypt: empty input or any listed failure gives "".
            result = AESCipherForAndroid.aesEncryptString(intoStr, "YOUR_AES_KEY");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    //给整数部分加千位分隔符，小数部分原样保留
    public static String parseNumber(String str) {
        String saveStr = "";
        // Splits into integer part and fraction. Input that is only "." yields no parts and
        // returns "".
        String[] numStr = str.split("\\.");
        if (numStr == null || numStr.length == 0) {
            return saveStr;
        }
        DecimalFormat format = new DecimalFormat(",###,###");
        // The first fraction part is appended unchanged, so "1234567.50" becomes "1,234,567.50". A
        // trailing dot is dropped, and a non-numeric integer part throws NumberFormatException.
        if (numStr.length >= 2) {
            double rtnDouble = Double.parseDouble(numStr[0]);
            saveStr = format.format(rtnDouble);
            saveStr = saveStr + "." + numStr[1];
        } else {
            double rtnDouble = Double.parseDouble(numStr[0]);
            saveStr = format.format(rtnDouble);
        }

        return saveStr;
    }

    //保留两位小数
    public static String doubleToString(double num){
        //使用0.00不足位补0，#.##仅保留有效位
        return new DecimalFormat("0.00").format(num);
    }

    /**
     * 判断是不是emoji表情
     * @param codePoint
     * @return
     */
    public static boolean isEmojiCharacter(char codePoint) {
        // A char holds 16 bits, so this is true for surrogate halves 0xD800 to 0xDFFF and for
        // 0xFFFE and 0xFFFF. Letters, digits and other BMP symbols give false, so a scan over a
        // string matches each half of a supplementary character such as most emoji.
        return (codePoint != 0x0) &&
                (codePoint != 0x9) &&
                (codePoint != 0xA) &&
                (codePoint != 0xD) &&
                (codePoint > 0xD7FF) &&
                ((codePoint < 0xE000) || (codePoint > 0xFFFD)) &&
                ((codePoint < 0x10000) || (codePoint > 0x10FFFF));
    }

    public static void LoginOutHuanXin(){
        // The logout runs on a new thread so the caller is not blocked; nothing reports when or
        // whether it finished.
        new Thread(new Runnable() {
            public void run() {
                EMClient.getInstance().logout(true);
            }
        }).start();
    }

    //选择付款方式的背景显示
    public static String getPayTypeBg(String fkfs,String fkxh){
        String TypeStr = "";
        // fkfs picks the period and fkxh picks timing, "001" for the 后付 label and "002" for 先付, so
        // ("003","002") gives "按季先付". Unknown codes give "", and a null fkfs throws at the switch.
        switch (fkfs){
            case "001":
                if(fkxh.equals("001")){
                    TypeStr = "按年后付";
                }else if (fkxh.equals("002")){
                    TypeStr = "按年先付";
                }
                break;

            case "002":
                if(fkxh.equals("001")){
                    TypeStr = "按半年后付";
                }else if (fkxh.equals("002")){
                    TypeStr = "按半年先付";
                }
                break;
            case "003":
                if(fkxh.equals("001")){
                    TypeStr = "按季后付";
                }else if (fkxh.equals("002")){
                    TypeStr = "按季先付";
                }
                break;
            case "004":
                if(fkxh.equals("001")){
                    TypeStr = "按月后付";
                }else if (fkxh.equals("002")){
                    TypeStr = "按月先付";
                }
                break;
            case "005":
                if(fkxh.equals("001")){
                    TypeStr = "按其他后付";
                }else if (fkxh.equals("002")){
                    TypeStr = "按其他先付";
                }
                break;
            default:
                break;


        }
        return TypeStr;
    }


    //判断String是否是int
    public static boolean isNumeric(String str){
        // The pattern allows zero digits, so "" counts as numeric. Signs, spaces and decimal
        // points fail, and digit strings of any length pass, even past int range.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }


}
