/*
 * Immutable pair of an attachment's address and file name; GVFJAdapter reads only the address when
 * loading cells.
 */
package com.brivibex.caiyunguanjia.activity;

/**
 * 跟进记录的一张图片附件：地址和文件名。GVFJAdapter 的元素。
 */
class GluuidFJ {

    private String url;
    private String name;

    public GluuidFJ(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
