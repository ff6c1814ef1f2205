package com.brivibex.caiyunguanjia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 请求签名。
 * <p>
 * 规则（服务端按同样规则校验）：
 * <ol>
 * <li>取 params 的全部键（不含 appkey、sign，调用方本来就不放），按字符串自然顺序升序排列；</li>
 * <li>每一项拼成 "键=值"，值为 null 时按 "" 处理；encode 为 true 时值先用
 * URLEncoder.encode(值, "UTF-8") 编码（空格成 "+"），为 false 时用原值；</li>
 * <li>各项用 "&amp;" 连接，前面加上 tokenPrefix（调用方传 "token=" + token + "&amp;"）；</li>
 * <li>对整串按 UTF-8 做 MD5，结果为 32 位大写十六进制，作为 sign 提交。</li>
 * </ol>
 * 例：params {timestamp=1, a=x y}，encode=true，前缀 "token=T&amp;" →
 * MD5("token=T&amp;a=x+y&amp;timestamp=1") 的大写形式。
 */
public class SignToken {

    public static String createSign(Map<String, String> params, boolean encode, String tokenPrefix) throws UnsupportedEncodingException {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder(tokenPrefix);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (value == null) {
                value = "";
            }
            if (encode) {
                value = URLEncoder.encode(value, "UTF-8");
            }
            if (i > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
        }
        return MD5.getMD5ForUTF8(sb.toString()).toUpperCase();
    }
}
