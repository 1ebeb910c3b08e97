/*
 * Masks personal data for display by replacing characters with asterisks.
 */
package com.veltanix.utils.baseutil;

public class TextUtil {
  /**加密名字*/
  public static String encryptName(String name) {
      // Keeps only the last character: "Alice" has size 5, the loop adds 4 asterisks, and the
      // result is "****e". An empty name returns a fixed placeholder, and null throws
      // NullPointerException.
      int size = name.length();
      String desc = "";
      if (size > 0) {
          desc = "";
          for (int n = size - 1; n > 0; n--)
              desc += "*";
          desc += name.substring(name.length() - 1, name.length());
      } else {
          desc = "无";
      }
      return desc;
  }

  /**加密身份证号码 使用 * 替换*/
  public static String encryptIdCard(String idCard) {
      // Inputs longer than 15 characters keep their first four and last four characters with
      // asterisks between them. Shorter inputs return a prompt string instead of a masked number.
      int size = idCard.length();
      String desc = "";
      if(size > 15){
          desc = idCard.substring(0, 4);
          for (int n = size - 4; n>1; n--)
              desc += "*";
          desc += idCard.substring(idCard.length() - 4, idCard.length());
      }else {
          desc = "请输入正确的身份证号码";
      }
      return desc;
  }
}
