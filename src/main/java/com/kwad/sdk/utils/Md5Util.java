/*
 * Turns a string into a lowercase hex digest. md5 formats each byte itself with zero padding,
 * while sha1 hashes and hands the bytes to toHexString, which maps each half-byte through the
 * HEX_CHARS table.
 */
package com.kwad.sdk.utils;

import java.security.MessageDigest;

public class Md5Util {
    /**
     * md5
     * @param str
     * @return 十六进制md5字符串，失败时返回null
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII input can hash differently on
            // devices with different defaults. A null str ends up returning null.
            md.update(str.getBytes());
            byte[] result = md.digest();
            
            StringBuilder buf = new StringBuilder();
            
            int len = result.length;
            for (int i = 0; i < len; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so the hex output
                // is "ff" rather than a sign-extended value.
                int b = (0xFF & result[i]);
                // 进行补零操作
                if (b < 0x10) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(b));
            }
            return buf.toString();
        } catch (Exception e) {
            return null;
        }
    }
    
	final static char[] HEX_CHARS = new char[] { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 获取sha1值
	 *
	 * @param str
	 * @return 十六进制sha1字符串，失败时返回空字符串
	 */
  public static String sha1(String str) {
    String sha1 = "";
    MessageDigest messageDigest;
    try {
        messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(str.getBytes());
        byte[] sha1Bytes = messageDigest.digest();

        sha1 = toHexString(sha1Bytes, 0, sha1Bytes.length);
    } catch (Exception e) {
        e.printStackTrace();
    }

    return sha1;
  }

  public static String toHexString(byte[] bytes, int start, int length) {
      if (null == bytes) {
          throw new NullPointerException("bytes is null");
      }

      if (start < 0 || (start + length) > bytes.length) {
          throw new IndexOutOfBoundsException();
      }

      char[] chars = new char[length * 2];
      int i = 0;
      int index = 0;

      while (i < length) {
          // Example: byte 0xAB gives byteRead 171; 171 >> 4 = 10 selects 'a', and 171 & 0x0F = 11
          // selects 'b'.
          int byteRead = 0x000000FF & bytes[start + i];
          chars[index++] = HEX_CHARS[byteRead >> 4];
          chars[index++] = HEX_CHARS[byteRead & 0x0F];
          i++;
      }

      return new String(chars, 0, index);
  }

}
