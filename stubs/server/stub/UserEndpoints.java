// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts and sessions: login, registration, user refresh, name/phone checks, SMS codes,
 * passwords (login and trade), real-name check and phone binding.
 */
final class UserEndpoints {

    private static final Pattern USER_NAME = Pattern.compile("[0-9A-Za-z_]{6,32}");
    private static final Pattern PHONE = Pattern.compile("1[0-9]{10}");
    private static final Pattern MD5 = Pattern.compile("[0-9a-fA-F]{32}");
    private static final Pattern ID_CARD = Pattern.compile("[0-9]{17}[0-9Xx]");

    private UserEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/user/login", UserEndpoints::login);
        routes.put("/user/regist", UserEndpoints::regist);
        routes.put("/user/query", UserEndpoints::query);
        routes.put("/user/checkPhone", UserEndpoints::checkPhone);
        routes.put("/user/checkUserName", UserEndpoints::checkUserName);
        routes.put("/smsg/send", UserEndpoints::smsSend);
        routes.put("/smsg/resend", UserEndpoints::smsResend);
        routes.put("/user/findPassword", UserEndpoints::findPassword);
        routes.put("/safe/modPassword", UserEndpoints::modPassword);
        routes.put("/safe/setTradePwd", UserEndpoints::setTradePwd);
        routes.put("/safe/idcard", UserEndpoints::idcard);
        routes.put("/user/bindPhone", UserEndpoints::bindPhone);
    }

    // userName (or the phone), password = MD5 hex → USER with a new token
    private static JSONObject login(StubRequest r) throws StubError, JSONException {
        String name = r.require("userName");
        String password = md5(r, "password");
        StubState.User u = r.state.user(name);
        if (u == null) {
            u = r.state.userByPhone(name);
        }
        if (u == null || !u.passwordMd5.equals(password)) {
            throw new StubError(StubError.WRONG_PASSWORD, "Wrong user name or password");
        }
        return r.state.userJson(u, r.state.issueToken(u));
    }

    // userName, phone, password (MD5), sendId, validCode, optional recommend (a referral code, kept)
    // → USER with a token (logged in)
    private static JSONObject regist(StubRequest r) throws StubError, JSONException {
        String name = r.require("userName");
        String phone = phone(r);
        String password = md5(r, "password");
        String code = smsCode(r);
        if (!USER_NAME.matcher(name).matches()) {
            throw new StubError(StubError.BAD_PARAM,
                    "The user name must be 6 to 32 letters, digits or underscores");
        }
        if (r.state.user(name) != null) {
            throw new StubError(StubError.NAME_USED, "This user name is already taken");
        }
        if (r.state.userByPhone(phone) != null) {
            throw new StubError(StubError.PHONE_USED, "This phone number is already registered");
        }
        StubState.Sms sms = r.state.checkSms(r.opt("sendId"), phone, 1, code);
        sms.used = true;
        StubState.User u = r.state.addUser(name, phone, password);
        u.phoneStatus = 1;
        u.recommend = r.opt("recommend"); // an optional referral code (RecommendEndpoints)
        System.out.println("[stub] registered user " + name + " (phone " + phone + ")");
        return r.state.userJson(u, r.state.issueToken(u));
    }

    // token, userName → USER (same token); code 3 when the token is not valid
    private static JSONObject query(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        return r.state.userJson(u, r.str("token"));
    }

    // phone → {result: 1 registered, 0 free}
    private static JSONObject checkPhone(StubRequest r) throws StubError, JSONException {
        String phone = r.require("phone");
        return new JSONObject().put("result", r.state.userByPhone(phone) != null ? 1 : 0);
    }

    // userName → {result: 1 taken, 0 free}
    private static JSONObject checkUserName(StubRequest r) throws StubError, JSONException {
        String name = r.require("userName");
        return new JSONObject().put("result", r.state.user(name) != null ? 1 : 0);
    }

    // phone, type (1 register/bind phone, 2 find password), optional codeType (2: by voice call)
    // → {sendId}; the code is printed
    private static JSONObject smsSend(StubRequest r) throws StubError, JSONException {
        String phone = phone(r);
        int type = r.intParam("type", 1);
        StubState.User owner = r.state.userByPhone(phone);
        if (type == 1) {
            StubState.User me = r.state.userByToken(r.opt("token"));
            if (owner != null && owner != me) {
                throw new StubError(StubError.PHONE_USED, "This phone number is already registered");
            }
        } else if (type == 2) {
            if (owner == null) {
                throw new StubError(StubError.UNKNOWN_USER, "No account uses this phone number");
            }
        } else {
            throw new StubError(StubError.BAD_PARAM, "Unknown code type: " + type);
        }
        StubState.Sms sms = r.state.sendSms(phone, type);
        V2AccountEndpoints.announceVoice(r, sms);
        return new JSONObject().put("sendId", sms.sendId);
    }

    // sendId, optional codeType → {sendId}; a new code for the same phone and purpose
    private static JSONObject smsResend(StubRequest r) throws StubError, JSONException {
        String sendId = r.str("sendId");
        StubState.Sms sms = r.state.sms(sendId);
        if (sms == null) {
            String phone = r.str("phone"); // the other version's screens may resend by phone
            if (phone != null && PHONE.matcher(phone).matches()) {
                sms = r.state.sendSms(phone, r.intParam("type", 1));
                V2AccountEndpoints.announceVoice(r, sms);
                return new JSONObject().put("sendId", sms.sendId);
            }
            throw new StubError(StubError.BAD_SMS_CODE, "Please get a verification code first");
        }
        r.state.newCode(sms);
        V2AccountEndpoints.announceVoice(r, sms);
        return new JSONObject().put("sendId", sms.sendId);
    }

    // phone, password (new, MD5), sendId, validCode (type 2) → {}
    private static JSONObject findPassword(StubRequest r) throws StubError, JSONException {
        String phone = phone(r);
        String password = md5(r, "password");
        String code = smsCode(r);
        StubState.User u = r.state.userByPhone(phone);
        if (u == null) {
            throw new StubError(StubError.UNKNOWN_USER, "No account uses this phone number");
        }
        StubState.Sms sms = r.state.checkSms(r.opt("sendId"), phone, 2, code);
        sms.used = true;
        u.passwordMd5 = password;
        System.out.println("[stub] password of " + u.userName + " reset by SMS code");
        return new JSONObject();
    }

    // token, userName, password (old MD5), newPassword (MD5) → {}; tokens stay valid
    private static JSONObject modPassword(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        String old = md5(r, "password");
        String now = md5(r, "newPassword");
        if (!u.passwordMd5.equals(old)) {
            throw new StubError(StubError.WRONG_PASSWORD, "The old password is wrong");
        }
        u.passwordMd5 = now;
        return new JSONObject();
    }

    // token, tradePwd (MD5), optional oldTradePwd (must match the current one when sent) → {}
    private static JSONObject setTradePwd(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        String pwd = md5(r, "tradePwd");
        String old = r.str("oldTradePwd");
        if (old != null && !old.isEmpty()) {
            if (u.tradePwdMd5 == null || !u.tradePwdMd5.equalsIgnoreCase(old)) {
                throw new StubError(StubError.WRONG_TRADE_PASSWORD, "The old trade password is wrong");
            }
        }
        u.tradePwdMd5 = pwd;
        return new JSONObject();
    }

    // token, userName, name, idcardNo → {result: 1 passed, 0 not}; passed sets authStatus 1
    private static JSONObject idcard(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        String name = r.require("name").trim();
        String id = r.require("idcardNo").trim().toUpperCase(Locale.ROOT);
        if (u.authStatus == 1) {
            if (id.equals(u.idcardNo) && name.equals(u.name)) {
                return new JSONObject().put("result", 1);
            }
            throw new StubError(StubError.IDENTITY, "Your identity has already been verified");
        }
        String problem = identityProblem(r.state, u, name, id);
        if (problem != null) {
            System.out.println("[stub] identity check of " + u.userName + " not passed: " + problem);
            return new JSONObject().put("result", 0);
        }
        u.name = name;
        u.idcardNo = id;
        u.authStatus = 1;
        return new JSONObject().put("result", 1);
    }

    // token, userName, phone, sendId, validCode (type 1) → {}; sets phone and phoneStatus 1
    private static JSONObject bindPhone(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        String phone = phone(r);
        String code = smsCode(r);
        StubState.User owner = r.state.userByPhone(phone);
        if (owner != null && owner != u) {
            throw new StubError(StubError.PHONE_USED, "This phone number is already registered");
        }
        StubState.Sms sms = r.state.checkSms(r.opt("sendId"), phone, 1, code);
        sms.used = true;
        u.phone = phone;
        u.phoneStatus = 1;
        return new JSONObject();
    }

    // ---------------------------------------------------------------------------------------

    private static String phone(StubRequest r) throws StubError {
        String phone = r.require("phone");
        if (!PHONE.matcher(phone).matches()) {
            throw new StubError(StubError.BAD_PARAM, "The phone number must be 11 digits starting with 1");
        }
        return phone;
    }

    /** The SMS code; sent as a JSON number it lost its leading zeros, which are put back. */
    private static String smsCode(StubRequest r) throws StubError {
        String code = r.require("validCode");
        if (r.isNumber("validCode") && code.matches("[0-9]{1,5}")) {
            code = "00000".substring(code.length() - 1) + code;
        }
        return code;
    }

    /** A password as the app sends it: MD5 hex (32 hex digits), kept in lower case. */
    private static String md5(StubRequest r, String key) throws StubError {
        String s = r.require(key);
        if (!MD5.matcher(s).matches()) {
            throw new StubError(StubError.BAD_PARAM, "Parameter " + key + " must be an MD5 hex hash");
        }
        return s.toLowerCase(Locale.ROOT);
    }

    /**
     * Why this name and 18-character ID number do not pass, or null: the checksum (ISO 7064
     * MOD 11-2), a real birth date, age at least 18, and no other user with that number.
     */
    static String identityProblem(StubState state, StubState.User me, String name, String id) {
        if (name.length() < 2 || name.length() > 30) {
            return "name must be 2 to 30 characters";
        }
        if (!ID_CARD.matcher(id).matches()) {
            return "the ID number must be 17 digits and a digit or X";
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if (checks.charAt(sum % 11) != id.charAt(17)) {
            return "the ID number's check digit is wrong";
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (DateTimeParseException e) {
            return "the ID number holds no valid birth date";
        }
        if (birth.plusYears(18).isAfter(LocalDate.now())) {
            return "the holder is younger than 18";
        }
        for (StubState.User u : state.users()) {
            if (u != me && id.equals(u.idcardNo)) {
                return "another account uses this ID number";
            }
        }
        return null;
    }
}
