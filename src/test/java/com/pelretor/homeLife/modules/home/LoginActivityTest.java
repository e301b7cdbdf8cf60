/*
 * Checks the login screen's refusals: four phone and password pairs are typed into one
 * LoginActivity and submitted in turn, each producing its own toast. Afterwards the screen is
 * still open and no token is stored.
 */
package com.pelretor.homeLife.modules.home;

import static com.pelretor.testutil.App.toast;
import static com.pelretor.testutil.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.pelretor.homeLife.R;
import com.pelretor.testutil.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void wrongInputsAndAWrongPasswordShowTheirMessages() {
        App.fresh();
        LoginActivity login = App.start(LoginActivity.class);
        // Rows are phone, password, expected toast: a ten-digit phone, a five-character password,
        // a wrong password, then an unregistered number.
        String[][] cases = {
                {"1380013800", "123456", "手机号码格式不正确"},
                {"13800138000", "12345", "密码长度须为6-16位"},
                {"13800138000", "654321", "手机号或密码错误"},
                {"13700137000", "123456", "该手机号未注册"},
        };
        for (String[] c : cases) {
            type(login, R.id.et_login_phone, c[0]);
            type(login, R.id.et_login_pass, c[1]);
            assertEquals(c[2], toast(login, R.id.btn_login));
        }
        assertFalse(login.isFinishing());
        assertNull(App.prefs().getUserTokenFromSharePre());
    }
}
