// Stand-in for the vendor BLE door library's com.example.qiumu.newblelib.MyUtlis: hex helpers for the
// lock's commands.
package com.example.qiumu.newblelib;

public class MyUtlis {

    /** The text as hex, two digits a character. */
    public static String strTo16(String s) {
        StringBuilder hex = new StringBuilder();
        for (char c : s.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        return hex.toString();
    }

    /** Hex digits, two a byte, as bytes. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
