package com.veltanix.android.domain;

/**
 * 基本出生信息，由 JsonParser.fromJson2BrithBase 用 Gson 填充；目前没有读取的字段
 */
public class BrithBase {
}
