/*
 * Turns a pair of service response codes into a readable Chinese error message. The first argument
 * picks a group: groups 01–09, 99 and 100 have one message each, while in groups 11–31 the second
 * argument, a transaction code, picks the message within the group. The class keeps no state, so
 * the static method can be called from any thread and in any order. A pair with no entry gives an
 * empty string rather than null, which callers can check with isEmpty().
 */
package com.veltanix.utils.error;

public class ErrorUtils {

    /**
     * Both codes are compared exactly and case-sensitively, with no trimming, so "1" does not
     * match "01" and " 11" does not match "11". A null trcode does no harm, because every test
     * calls equals on a literal with trcode as the argument. It just matches nothing and falls
     * through to the empty result.
     */
    public static String code2message(String retcode, String trcode) {
        // Starts as "" so that an unmatched pair returns "" instead of null. Every later
        // assignment is a non-null literal, so the method never returns null.
        String message = "";
        // A switch on a String first calls retcode.hashCode(), so a null retcode throws
        // NullPointerException before any case is checked.
        switch (retcode) {
            // Codes 01 to 09 each map to one fixed message and never read trcode.
            case "01":
                message = "请求报文参数错误，参数为空等。";
                break;
            case "02":
                message = "未知的协议类型。";
                break;
            case "03":
                message = "不支持的协议版本。";
                break;
            case "04":
                message = "协议不支持这个客户端版本";
                break;
            case "05":
                message = "用户未登录，或登录超时。";
                break;
            case "06":
                message = "未知用户。";
                break;
            case "07":
                message = "未不支持处理的医院。 ";
                break;
            case "08":
                message = "当前操作用户与会话用户不是同一人。";
                break;
            case "09":
                message = "客户端版本过低，已不支持建议客户升级。";
                break;
            // From here on, what a code means depends on the transaction code. The same trcode can
            // give a different message under each retcode: "I001" means failed SMS verification
            // under "11", a hospital-side phone mismatch or clock error under "12", and a card
            // already bound at the hospital under "13".
            case "11":
                // The else-if chain stops at the first trcode that matches. Transaction codes
                // joined with || share one message. A trcode that is not listed leaves message
                // empty: "A002" is handled only in this group, so under any other retcode it gives
                // "".
                if ("A002".equals(trcode)) {
                    message = "登录失败，用户名或密码错误";
                } else if ("A030".equals(trcode)) {
                    message = "用户未通过短信认证";
                } else if ("A031".equals(trcode)) {
                    message = "修改的不是自己的头像，用户ID与会话不符";
                } else if ("A032".equals(trcode)) {
                    message = "登录失败，不存在的用户对象";
                } else if ("A033".equals(trcode)) {
                    message = "用户不存在";
                } else if ("B007".equals(trcode) || "A005".equals(trcode) || "PA0120".equals(trcode)) {
                    message = "不存在的医院";
                } else if ("C006".equals(trcode)) {
                    message = "密码错误";
                } else if ("T001".equals(trcode) || "T004".equals(trcode)) {
                    message = "短信发送失败";
                } else if ("I006".equals(trcode)) {
                    message = "查询的是非用户自身信息";
                } else if ("T002".equals(trcode) || "I001".equals(trcode)) {
                    message = "短信验证未通过";
                } else if ("I020".equals(trcode)) {
                    message = "绑定卡中未找到相关的卡";
                } else if ("I021".equals(trcode)) {
                    message = "未找到匹配的卡";
                } else if ("T005".equals(trcode)) {
                    message = "验证码或动态密码有效期已超时";
                } else if ("B005".equals(trcode)) {
                    message = "分类信息不存在";
                } else if ("I003".equals(trcode)) {
                    message = "医院未开通支付功能";
                } else if ("I005".equals(trcode)) {
                    message = "没有找到记录";
                } else if ("I030".equals(trcode)) {
                    message = "Alipay报文结构错误";
                } else if ("A001".equals(trcode)) {
                    message = "短信验证码错误或超时";
                } else if ("F001".equals(trcode)) {
                    message = "不存在的预约记录";
                } else if ("F006".equals(trcode)) {
                    message = "不存在的评价信息";
                } else if ("SM0101".equals(trcode) || "SM0201".equals(trcode) || "SM0301".equals(trcode) ||
                        "SM0401".equals(trcode) || "SM0501".equals(trcode) || "SM0601".equals(trcode)) {
                    message = "不存在的部位代码";
                } else if ("SM0701".equals(trcode)) {
                    message = "没有对应的可预约科室";
                }
                break;
            // Worked example: code2message("12", "I005") returns the text for a binding that
            // failed on a phone-number mismatch. code2message("12", "A002") returns "", because
            // "A002" has no branch in this group.
            case "12":
                if ("A030".equals(trcode)) {
                    message = "信息不匹配";
                } else if ("A032".equals(trcode)) {
                    message = "自动登录情况下，当前登录使用设备与上次设备不同";
                } else if ("A033".equals(trcode)) {
                    message = "验证码错误";
                } else if ("B007".equals(trcode)) {
                    message = "不存在的医生代码";
                } else if ("I001".equals(trcode)) {
                    message = "医院端电话号码不匹配，或系统时间错误";
                } else if ("I006".equals(trcode) || "T002".equals(trcode)) {
                    message = "医院端没有找到该病人信息";
                } else if ("T004".equals(trcode)) {
                    message = "不存在这个用户";
                } else if ("T005".equals(trcode)) {
                    message = "验证码或动态密码错误";
                } else if ("I003".equals(trcode) || "I004".equals(trcode)) {
                    message = "不支持的支付方式";
                } else if ("I005".equals(trcode)) {
                    message = "绑定失败，电话号码不匹配";
                } else if ("I030".equals(trcode)) {
                    message = "未找到这条交易的记录";
                } else if ("A001".equals(trcode)) {
                    message = "51返回的错误，一般为用户已注册";
                } else if ("F001".equals(trcode)) {
                    message = "这次预约还未就诊不允许评价";
                } else if ("F006".equals(trcode)) {
                    message = "这个预约不是当前用户的预约记录";
                } else if ("SM0301".equals(trcode) || "SM0501".equals(trcode) || "SM0601".equals(trcode)) {
                    message = "不存在的分类代码";
                } else if ("SM0401".equals(trcode)) {
                    message = "不存在的症状代码";
                } else if ("PA0120".equals(trcode)) {
                    message = "未上线的医院";
                }
                break;
            // Group 13 reuses trcodes from groups 11 and 12 with new meanings. For example, "A033"
            // here means the verification code timed out, while under "12" it means the code was
            // wrong.
            case "13":
                if ("A030".equals(trcode)) {
                    message = "当前认证的不是用户本身，用户信息与认证信息不符";
                } else if ("A033".equals(trcode)) {
                    message = "验证码超时";
                } else if ("I001".equals(trcode)) {
                    message = "医院端该卡已被绑定";
                } else if ("I006".equals(trcode) || "T002".equals(trcode)) {
                    message = "医院端暂不支持门诊或住院病人信息查询";
                } else if ("T004".equals(trcode)) {
                    message = "这个用户未留手机联系电话";
                } else if ("I003".equals(trcode)) {
                    message = "医院返回流水号失败";
                } else if ("I004".equals(trcode)) {
                    message = "未找到对应的订单";
                } else if ("I030".equals(trcode)) {
                    message = "签名失败";
                } else if ("A001".equals(trcode)) {
                    message = "该用户为联合预约用户，请直接登录。";
                } else if ("F001".equals(trcode)) {
                    message = "就诊已经超过N天不再允许评价";
                } else if ("F006".equals(trcode)) {
                    message = "已经超过N天不允许删除";
                } else if ("SM0501".equals(trcode) || "SM0601".equals(trcode)) {
                    message = "不存在的症状代码";
                }
                break;
            // From this group on, only a few trcodes are recognised, mostly "I001" and "I003",
            // plus "I006", "T002", "I004" and "A001" in this group. Any other trcode falls through
            // with message still "".
            case "14":
                if ("I001".equals(trcode)) {
                    message = "医院端绑定失败";
                } else if ("I006".equals(trcode) || "T002".equals(trcode)) {
                    message = "医院端参数不完整或其它异常";
                } else if ("I003".equals(trcode)) {
                    message = "银行返回流水号失败";
                } else if ("I004".equals(trcode)) {
                    // One string lists several numbered possible causes, because the pair of codes
                    // does not tell them apart. A caller gets all of them together.
                    message = "1,订单已经完成或者已经被取消，无法被再次修改  2,订单已完成，无法被修改 3,手机订单已作废，无法被修改";
                } else if ("A001".equals(trcode)) {
                    message = "用户已经存在。";
                }
                break;
            case "15":
                if ("I001".equals(trcode)) {
                    message = "医院端暂不支持门诊或住院卡绑定";
                } else if ("I006".equals(trcode) || "T002".equals(trcode)) {
                    message = "医院端系统异常";
                } else if ("I003".equals(trcode)) {
                    message = "病人ID不存在";
                }
                break;
            case "16":
                if ("I001".equals(trcode)) {
                    message = "医院端参数不完整或其它异常";
                } else if ("I003".equals(trcode)) {
                    // This message also holds several numbered causes, here for a recharge with
                    // "I003".
                    message = "1，充值金额异常  2，充值金额超过限定额度 3，该病人ID无效";
                }
                break;
            case "17":
                if ("I001".equals(trcode)) {
                    message = "医院端系统时间错误";
                } else if ("I003".equals(trcode)) {
                    message = "读取服务器系统时间出错";
                }
                break;
            case "18":
                if ("I001".equals(trcode)) {
                    message = "医院端系统异常";
                } else if ("I003".equals(trcode)) {
                    message = "卡号校验失败";
                }
                break;
            case "19":
                if ("I001".equals(trcode)) {
                    message = "绑定失败，该卡已被绑定";
                } else if ("I003".equals(trcode)) {
                    message = "1,绑卡失败，失败原因没有找到记录(以前的错误信息,现在已经改为2中的错误信息) 2,医院没有找到病人信息";
                }
                break;
            case "20":
                if ("I001".equals(trcode)) {
                    message = "绑定失败,电话号码不匹配";
                } else if ("I003".equals(trcode)) {
                    message = "暂时不支持该功能";
                }
                break;
            case "21":
                if ("I001".equals(trcode)) {
                    message = "绑卡失败，失败原因,数据异常";
                } else if ("I003".equals(trcode)) {
                    message = "医院内部维护中，暂停该功能";
                }
                break;
            // From "22" through "31", each group recognises a single trcode: "I003" for "22" and
            // "I001" for "30" and "31".
            case "22":
                if ("I003".equals(trcode)) {
                    message = "订单数据签名失败";
                }
                break;
            case "30":
                if ("I001".equals(trcode)) {
                    message = "卡已经绑定过。";
                }
                break;
            case "31":
                if ("I001".equals(trcode)) {
                    message = "绑他人卡时的验证码过期，要求用户重新验证查询。";
                }
                break;
            // "99" and "100" are catch-all groups. Like 01–09, they ignore trcode. There are no
            // cases for "10" or for "23" to "29", so those codes go to the default branch.
            case "99":
                message = "其它错误或系统错误。";
                break;
            case "100":
                message = "远程服务网络异常，如51，血站，医院服务等 。";
                break;
            // Any retcode not listed above leaves message unchanged, so the method returns "" and
            // does not throw.
            default:
                break;
        }
        // The result is always one of the literals above or "", so its content comes entirely from
        // this table.
        return message;
    }
}
