// Stand-in endpoints of the account and security jobs (log in aside, which StandInServer answers): one method an endpoint, on StandInServer's state.
package com.solsatec.androidclient.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountEndpoints {
    /** The sign key that the app puts into md5str of port/sendSms.php (a constant in its code). */
    private static final String SMS_SIGN_KEY = "YOUR_SMS_SIGN_KEY";

    private final StandInServer server;
    private final Random random = new Random();

    AccountEndpoints(StandInServer server) {
        this.server = server;
        server.on("sendSms.php", this::sendSms);
        server.on("reg.php", this::register);
        server.on("forgetpwd.php", this::forgetPassword);
        server.on("getpaypwd.php", this::forgetPayPassword);
        server.on("change_login_pwd.php", this::changeLoginPassword);
        server.on("change_pay_pwd.php", this::changePayPassword);
        server.on("verify_truename.php", this::verifyRealName);
        server.on("change_user_avatar.php", this::changeAvatar);
        server.on("change_user_username.php", this::changeUsername);
    }

    /**
     * port/sendSms.php: phone, sendpage (reg: the phone must be new; forgetpwd / forgetpaypwd: it must be registered),
     * randstr (server time#random) and md5str = md5("cd" + randstr + sign key + phone). Keeps a new 6-digit code
     * for the phone under sms_codes (no SMS leaves the machine) and answers its message.
     */
    private JSONObject sendSms(Map<String, String> params) throws JSONException {
        String phone = params.getOrDefault("phone", "");
        String sign = md5("cd" + params.get("randstr") + SMS_SIGN_KEY + phone);
        if (!sign.equals(params.get("md5str"))) {
            return StandInServer.fail(1, "短信签名错误");
        }
        boolean registered = server.find("users", "phone", phone) != null;
        if ("reg".equals(params.get("sendpage")) && registered) {
            return StandInServer.fail(2, "该手机号已注册");
        }
        if (!"reg".equals(params.get("sendpage")) && !registered) {
            return StandInServer.fail(3, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes().put(phone, code);
        return StandInServer.ok().put("msg", "验证码已发送至" + phone);
    }

    /**
     * port/reg.php: phone, password, phone_valicode, optional invite_userid. Adds the user (login name = phone,
     * trade password = the login password at first); refuses a registered phone or a code not sent to it.
     */
    private JSONObject register(Map<String, String> params) throws JSONException {
        String phone = params.getOrDefault("phone", "");
        if (server.find("users", "phone", phone) != null) {
            return StandInServer.fail(2, "该手机号已注册");
        }
        if (!useCode(phone, params.get("phone_valicode"))) {
            return StandInServer.fail(4, "验证码错误");
        }
        String password = params.getOrDefault("password", "");
        JSONObject user = server.add("users", "id", new JSONObject().put("username", phone).put("phone", phone)
                .put("password", password).put("paypassword", password).put("realname", "").put("card_id", "")
                .put("real_status", "0").put("phone_status", "1").put("vip", "0").put("use_money", "0.00")
                .put("avatar", "").put("invite_userid", params.getOrDefault("invite_userid", "")));
        user.put("invitecode", "U" + user.getString("id"));
        return StandInServer.ok().put("msg", "注册成功");
    }

    /** port/forgetpwd.php: phone, phone_valicode, newpassword, conpassword: sets the login password. */
    private JSONObject forgetPassword(Map<String, String> params) throws JSONException {
        return reset(params, "password", params.get("newpassword"), params.get("conpassword"));
    }

    /** port/getpaypwd.php: phone, phone_valicode, newpaypassword, conpaypassword: sets the trade password. */
    private JSONObject forgetPayPassword(Map<String, String> params) throws JSONException {
        return reset(params, "paypassword", params.get("newpaypassword"), params.get("conpaypassword"));
    }

    /** Sets the password field of the user whose phone got the code; refuses a wrong code or unequal passwords. */
    private JSONObject reset(Map<String, String> params, String field, String password, String again)
            throws JSONException {
        String phone = params.getOrDefault("phone", "");
        JSONObject user = server.find("users", "phone", phone);
        if (user == null) {
            return StandInServer.fail(3, "该手机号未注册");
        }
        if (password == null || password.isEmpty() || !password.equals(again)) {
            return StandInServer.fail(5, "两次密码输入不一致");
        }
        if (!useCode(phone, params.get("phone_valicode"))) {
            return StandInServer.fail(4, "验证码错误");
        }
        user.put(field, password);
        return StandInServer.ok().put("msg", "密码重置成功");
    }

    /** port/change_login_pwd.php: user_id, oldpwd, newpwd (both URL-encoded by the app). */
    private JSONObject changeLoginPassword(Map<String, String> params) throws JSONException {
        return change(params, "password", "原登录密码错误");
    }

    /** port/change_pay_pwd.php: user_id, oldpwd, newpwd (both URL-encoded by the app). */
    private JSONObject changePayPassword(Map<String, String> params) throws JSONException {
        return change(params, "paypassword", "原交易密码错误");
    }

    private JSONObject change(Map<String, String> params, String field, String wrong) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请重新登录");
        }
        if (!user.optString(field).equals(StandInServer.plain(params, "oldpwd"))) {
            return StandInServer.fail(6, wrong);
        }
        user.put(field, StandInServer.plain(params, "newpwd"));
        return StandInServer.ok().put("msg", "修改成功");
    }

    /**
     * port/verify_truename.php: user_id, realname, card_id. Marks the user verified; refuses one already verified
     * and an id card that another user verified with.
     */
    private JSONObject verifyRealName(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请重新登录");
        }
        if ("1".equals(user.optString("real_status"))) {
            return StandInServer.fail(7, "您已通过实名认证");
        }
        String cardId = params.getOrDefault("card_id", "");
        if (server.find("users", "card_id", cardId) != null) {
            return StandInServer.fail(8, "该身份证号码已被认证");
        }
        user.put("realname", params.getOrDefault("realname", "")).put("card_id", cardId).put("real_status", "1");
        return StandInServer.ok().put("msg", "实名认证成功");
    }

    /**
     * port/change_user_avatar.php: user_id, pic (Base64 of a PNG). Stores the avatar's path and answers it as path;
     * refuses what is not a PNG.
     */
    private JSONObject changeAvatar(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请重新登录");
        }
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(params.getOrDefault("pic", ""));
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            return StandInServer.fail(9, "头像上传失败，请选择图片");
        }
        String path = "/data/avatar/" + user.getString("id") + "_" + StandInServer.now() + ".png";
        user.put("avatar", path);
        return StandInServer.ok().put("msg", "头像修改成功").put("path", path);
    }

    /** port/change_user_username.php: user_id, username; refuses a name that another user has as name or phone. */
    private JSONObject changeUsername(Map<String, String> params) throws JSONException {
        JSONObject user = server.user(params);
        if (user == null) {
            return StandInServer.fail(-1, "请重新登录");
        }
        String name = params.getOrDefault("username", "");
        JSONObject other = server.userNamed(name);
        if (other != null && !other.getString("id").equals(user.getString("id"))) {
            return StandInServer.fail(10, "该用户名已存在");
        }
        user.put("username", name);
        return StandInServer.ok().put("msg", "用户名修改成功");
    }

    /** The codes sent, by phone. */
    private JSONObject smsCodes() throws JSONException {
        return server.data.getJSONObject("sms_codes");
    }

    /** Whether the code is the one sent to the phone; a matching code is used up. */
    private boolean useCode(String phone, String code) throws JSONException {
        if (code == null || !code.equals(smsCodes().optString(phone, null))) {
            return false;
        }
        smsCodes().remove(phone);
        return true;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
