/*
 * Pins MD5tool.MD5 to upper-case hex of the UTF-8 bytes, and checks the web token it yields.
 */
package com.pelretor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5toolTest {
    @Test
    public void signatureIsUpperHexMd5OfUtf8() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5tool.MD5("abc"));
        assertEquals("FB62DF286614950D8A74295A75109DAE", MD5tool.MD5("城咬金"));
        // the web pages' token, as NewCommunityActivity builds it
        assertEquals("5a9c21ea0ed81bb137813d307dec68b5",
                MD5tool.MD5("http://shop.example/m-wap/home/apphome?mobile=13800000000YOUR_URL_TOKEN_SALT").toLowerCase());
    }
}
