// Stand-in for the company backend's API (part of StubServer): each /ao_ws/api/<name>.php call the app makes, answered
// from the Store's state. Parameters come from the query, form, multipart or JSON body alike (StubServer.Req).
// Errors (as data/net/ExceptionMapper reads them): 401 {ErrorMsg, TokenExpiredReasonInd} for a bad token, 422 {ErrorMsg}
// for bad input, 410 {ErrorMsg, RelationId} when the user is no longer in the relationship, 404 for an unknown name.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.server.StubServer.Blob;
import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;

/**
 * Dispatches an API name to a handler kept in one of two maps and lets that handler read and
 * change the Store's JSON nodes in place, so later calls see earlier changes. mOpen holds calls
 * made before any login, which get a null user; mAuth holds calls that need an AuthToken, whose
 * handler gets the caller's user node from me.
 */
final class Api {
    /**
     * One endpoint. It takes the parsed request and the resolved user (null for open calls) and
     * returns the body to answer with, here an ObjectNode, ArrayNode, List or Blob, or throws a
     * Fail carrying the HTTP status.
     */
    interface H {
        Object call(Req r, ObjectNode me) throws Exception;
    }

    /**
     * Matches the family of read, flag and notes update endpoints in one pattern, with the whole
     * name required to match. Group 1 is the item kind and group 2 the field:
     * updTextMsgFlaggedInd.php gives TextMsg and FlaggedInd, which updateItem applies to a
     * MsgItem.
     */
    private static final Pattern UPD = Pattern.compile("upd(AccountManage|Call|ConverseFileAccess|TextMsg|RecordMsg|TextChat|VaultFileAccess)(ItemReadInd|FlaggedInd|Notes)\\.php");
    /**
     * Maps group 1 of UPD to the ItemType stored in history. Each of the seven alternatives in UPD
     * has a key here, so the lookup in call never yields null. ConverseFileAccess maps to
     * ConvFileAccessItem, which findItem also lets match a FileAccessItem.
     */
    private static final Map<String, String> ITEM_TYPES = Map.of("AccountManage", "AccountManageItem", "Call", "CallItem",
            "ConverseFileAccess", "ConvFileAccessItem", "TextMsg", "MsgItem", "RecordMsg", "RecordMsgItem", "TextChat", "TextChatItem",
            "VaultFileAccess", "FileAccessItem");
    private final Store s;
    /**
     * call checks mOpen before mAuth, so a name registered in both would be served without a token
     * check. Both maps are filled only by the registration methods the constructor calls.
     */
    private final Map<String, H> mOpen = new HashMap<>(), mAuth = new HashMap<>();

    Api(Store store) {
        s = store;
        // Headless mode lets png draw with java.awt on a machine without a display. It is set
        // before any handler exists, so it is in place before the first drawing.
        System.setProperty("java.awt.headless", "true");
        // Each of these puts one group of endpoints into mOpen or mAuth. Their order only matters
        // if two groups register the same name, in which case the later put wins.
        session();
        account();
        relations();
        history();
        vault();
        messages();
        office();
    }

    /**
     * Resolution order is open handlers first, with no token check, then token-checked handlers,
     * then the UPD family. renewAuthToken and verifyPinCode pass expiredOk, so a session idle past
     * TOKEN_TTL_MS can still be renewed or unlocked by PIN. Every other authenticated call gets
     * 401 TE once the token has been idle too long.
     */
    Object call(String name, Req r) throws Exception {
        H h = mOpen.get(name);
        if (h != null) return h.call(r, null);
        h = mAuth.get(name);
        if (h == null) {
            Matcher m = UPD.matcher(name);
            // Only a name found in neither map and not matching UPD gives 404. For example,
            // updCallNotes.php reaches updateItem with type CallItem and field Notes, and the
            // caller must have a valid token.
            if (!m.matches()) throw new Fail(404, "Unknown API " + name);
            return updateItem(ITEM_TYPES.get(m.group(1)), m.group(2), r, me(r, false));
        }
        return h.call(r, me(r, name.equals("renewAuthToken.php") || name.equals("verifyPinCode.php")));
    }

    /** The user of the request's AuthToken (UserName, when sent, must match); an expired token only where it gets renewed. */
    private ObjectNode me(Req r, boolean expiredOk) {
        // s.tokens maps a token to its user name. s.ended holds the reason code recorded when a
        // token was ended (UN, SO or TE), and that reason makes the call fail even if the token
        // still maps to a user.
        String token = r.get("AuthToken"), name = token == null ? null : s.tokens.get(token);
        String reason = token == null ? null : s.ended.get(token);
        // Idle expiry compares the token's last use in s.used with TOKEN_TTL_MS. It is skipped
        // when expiredOk is set, so renewal still works. Because each successful call refreshes
        // s.used, the limit counts from the last call, not from login.
        if (name != null && !expiredOk && System.currentTimeMillis() - s.used.get(token) > Store.TOKEN_TTL_MS) reason = "TE";
        ObjectNode u = s.user(name);
        // Three failures share one 401: no user for the token, an ended or expired token, or a
        // UserName that resolves to a different user node than the token's. The comparison is by
        // node identity, so any UserName form that s.user resolves to the same node passes.
        if (u == null || reason != null || (r.get("UserName") != null && s.user(r.get("UserName")) != u)) {
            // The message follows the reason: TE gives the expiry text, SO the
            // signed-out-elsewhere text, and anything else, including no reason, asks to log in
            // again.
            Fail f = new Fail(401, "TE".equals(reason) ? "Your session has expired" : "SO".equals(reason) ? "You were signed out from another device" : "Please log in again");
            // A missing or unknown token has no recorded reason, so it is reported as UN.
            f.reason = reason == null ? "UN" : reason;
            throw f;
        }
        // The use time is refreshed only after every check has passed, so a rejected call does not
        // extend the session.
        s.used.put(token, System.currentTimeMillis());
        return u;
    }

    private static String name(ObjectNode u) {
        return u.path("UserName").asText();
    }

    private static ObjectNode ok() {
        return Store.obj("ResultInd", "Y", "Status", "OK");
    }

    private static Fail bad(String msg) {
        return new Fail(422, msg);
    }

    private String display(String user) {
        ObjectNode u = s.user(user);
        // Prefers PersonalName, then FullName, then the bare user name. asText with a default only
        // falls back when the field is absent or null, and an unknown user gives back the name as
        // given.
        return u == null ? user : u.path("PersonalName").asText(u.path("FullName").asText(user));
    }

    private ObjectNode member(String user) {
        return Store.obj("UserName", user, "DisplayName", display(user));
    }

    // ---------------------------------------------------------------- company, login, tokens, passwords, sign-up

    private ObjectNode companyInfo() {
        ObjectNode c = s.company();
        // Both URLs point at this server's own baseUrl, so API calls made from this answer, and
        // the theme request, come back to this same server.
        return Store.obj("CompanyIdent", c.path("Ident").asText(), "CompanyName", c.path("Name").asText(), "ThemeId", c.path("ThemeId").asText(),
                "ApiBaseDeployUrl", s.baseUrl + "/ao_ws/api/", "ApiCustomerPhpUrl", s.baseUrl + "/ao_ws/api/getCompanyTheme.php");
    }

    private void checkCompany(Req r) {
        String ident = r.get("CompanyIdent");
        // CompanyIdent is optional here: a missing one passes and a different one gives 422. The
        // comparison ignores case, so acme and ACME are the same company.
        if (ident != null && !ident.equalsIgnoreCase(s.company().path("Ident").asText())) throw bad("Unknown company " + ident);
    }

    /** What the app stores after a login (and after a security code, PIN check or token renewal). */
    private ObjectNode loginResult(ObjectNode u, String token, String device) {
        // Builds the session answer. SoloRelId comes from the user's SOLO relationship, found by
        // active membership. TermsId is filled only while the user's AcceptedTermsId differs from
        // the current terms Id. AppRequirePinFlag is always Y, and PinCodeSetFlag reflects whether
        // PinCode holds a non-null value.
        ObjectNode c = s.company(), pn = (ObjectNode) c.path("PubNub");
        ObjectNode solo = s.find("relationships", rl -> "SOLO".equals(rl.path("TypeIdent").asText()) && isMember(rl, name(u)));
        boolean termsPending = !s.db.path("terms").path("Id").asText().equals(u.path("AcceptedTermsId").asText());
        ObjectNode out = Store.obj("AuthToken", token, "UserName", name(u), "SystemUserName", name(u), "LoginUserName", u.path("LoginUserName").asText(),
                "PersonalName", display(name(u)), "CompanyIdent", c.path("Ident").asText(), "SoloRelId", solo == null ? null : solo.path("Id").asText(),
                "SecurityCodeRequiredFlag", "N", "TermsId", termsPending ? s.db.path("terms").path("Id").asText() : null, "AppRequirePinFlag", "Y", "PinCodeSetFlag", u.hasNonNull("PinCode") ? "Y" : "N",
                "AccountActive", u.path("AccountActiveFlag").asText("Y"), "RegistrationLevelCode", u.path("SPMailRegLevelCode").asText(""),
                "PubnubSubscribeKey", pn.path("SubscribeKey").asText(), "PubnubPublishKey", pn.path("PublishKey").asText(), "PubnubCipherKey", pn.path("CipherKey").asText());
        // Each call appends an activity row tagged with its token. getUserAccountActivity later
        // shows StillLoggedInFlag Y for that row only while the token is still a key of s.tokens.
        // Because verifyPinCode and renewAuthToken also come through here, they add rows too.
        u.withArrayProperty("_Activity").add(Store.obj("AccessDesc", "Login from the Android app", "AccessTimeUTC", Store.now(),
                "LastUsedDateUTC", Store.now(), "CountryISOCode", "GB", "CountryName", "United Kingdom", "IPAddress", "127.0.0.1",
                "UserAgent", "AO Android", "ActivityInd", "L", "_token", token));
        return out;
    }

    /**
     * Removes any earlier code with the same kind, user and Extra before adding the new one, so
     * only the newest mailed code works. Objects.equals lets a null Extra match codes stored
     * without one. Extra keeps parallel flows apart, for example the temporary token of a
     * new-device login. The code is returned for callers that also put it in a link.
     */
    private String mailCode(ObjectNode u, String kind, String extra) {
        String code = Store.code();
        s.remove("codes", c -> kind.equals(c.path("Kind").asText()) && name(u).equals(c.path("UserName").asText()) && java.util.Objects.equals(extra, c.path("Extra").asText(null)));
        s.list("codes").add(Store.obj("Kind", kind, "UserName", name(u), "Code", code, "Extra", extra));
        s.mail(u.path("EmailAddress").asText(), "Your security code", "Your " + kind + " code is " + code);
        return code;
    }

    /**
     * A code must match both kind and value. When a user is given, it must be the code's owner
     * (the same node from s.user) or equal the code's Extra, which lets processSentSecurityCode
     * pass the temporary token in place of a user. A found code is removed, so each code works
     * only once.
     */
    private ObjectNode takeCode(String kind, String code, String user) {
        ObjectNode c = s.find("codes", n -> kind.equals(n.path("Kind").asText()) && n.path("Code").asText().equals(code)
                && (user == null || s.user(n.path("UserName").asText()) == s.user(user) || n.path("Extra").asText().equals(user)));
        if (c == null) throw bad("The code is not valid");
        // The code is removed by identity index rather than by equality, so only the exact node
        // found above goes, even if another code has equal content.
        s.list("codes").remove(indexOf(s.list("codes"), c));
        return c;
    }

    /**
     * Compares with ==, not equals. Jackson nodes with equal content are equal by equals, so
     * identity is what picks out the exact node found earlier. The result is -1 when the node is
     * absent.
     */
    private static int indexOf(ArrayNode a, JsonNode n) {
        for (int i = 0; i < a.size(); i++) if (a.get(i) == n) return i;
        return -1;
    }

    private void session() {
        // The invitation code may be any of the company's promo codes or its ident, both compared
        // ignoring case. PromoCode is echoed back only for a promo code and is null for the ident.
        mOpen.put("companyPreload.php", (r, me) -> {
            String code = r.get("ac");
            ObjectNode c = s.company();
            boolean promo = false;
            // The |= keeps scanning every promo code and gives the same result as promo(code).
            for (JsonNode p : c.path("PromoCodes")) promo |= p.asText().equalsIgnoreCase(code);
            if (code == null || !(promo || code.equalsIgnoreCase(c.path("Ident").asText()))) throw bad("Unknown invitation code");
            return companyInfo().put("PromoCode", promo ? code : null);
        });
        mOpen.put("getCompanyDeployBaseUrls.php", (r, me) -> {
            // Unlike checkCompany on its own, this endpoint requires CompanyIdent to be present.
            r.need("CompanyIdent");
            checkCompany(r);
            return companyInfo();
        });
        mOpen.put("getCompanyTheme.php", (r, me) -> {
            checkCompany(r);
            // deepCopy leaves the stored Theme untouched when id and logo_root are added to the
            // answer.
            return ((ObjectNode) s.company().path("Theme").deepCopy()).put("id", s.company().path("ThemeId").asText())
                    .put("logo_root", s.baseUrl + "/ao_ws/logo/");
        });
        // The logo is drawn on every request from the company name on a coloured band, so no image
        // file is needed.
        mOpen.put("logo-mob-retina.png", (r, me) -> new Blob("logo-mob-retina.png", "image/png", png(s.company().path("Name").asText(), new Color(0x2e779e))));
        mOpen.put("authUserLogin.php", (r, me) -> {
            checkCompany(r);
            ObjectNode u = s.user(r.need("UserName"));
            // An unknown user and a wrong password give the same 422 message.
            if (u == null || !u.path("Password").asText().equals(r.need("Password"))) throw bad("The user name or password is not correct");
            String device = r.get("DeviceIdentifier");
            boolean known = false;
            for (JsonNode d : u.path("Devices")) known |= d.asText().equals(device);
            // With ReqCodeNewDeviceFlag Y and a device not listed in Devices, which includes a
            // request with no DeviceIdentifier at all, the login stops half way. A random
            // temporary token is stored as the Extra of a mailed login code and returned with
            // SecurityCodeRequiredFlag Y. It is not passed to s.newToken, so
            // processSentSecurityCode must exchange it for a session.
            if ("Y".equals(u.path("ReqCodeNewDeviceFlag").asText()) && !known) {
                String temp = java.util.UUID.randomUUID().toString().replace("-", "");
                mailCode(u, "login", temp);
                return Store.obj("AuthToken", temp, "UserName", name(u), "SystemUserName", name(u), "LoginUserName", u.path("LoginUserName").asText(),
                        "SecurityCodeRequiredFlag", "Y", "EmailAddress", u.path("EmailAddress").asText(), "CompanyIdent", s.company().path("Ident").asText());
            }
            // A known device, or a user without the flag, gets a real session token at once.
            return loginResult(u, s.newToken(name(u)), device);
        });
        // security code after a login from a new device: the temporary token and user from the login, the emailed code
        mOpen.put("processSentSecurityCode.php", (r, me) -> {
            // takeCode accepts the code's Extra as the user, so the code only works together with
            // the temporary token from the same login attempt.
            ObjectNode c = takeCode("login", r.need("SecurityCode"), r.need("AuthToken"));
            ObjectNode u = s.user(c.path("UserName").asText());
            String device = r.get("DeviceIdentifier");
            // Storing the device lets the next login from it skip the code. Without a
            // DeviceIdentifier nothing is stored, and the next login asks for a code again.
            if (device != null) u.withArrayProperty("Devices").add(device);
            return loginResult(u, s.newToken(name(u)), device);
        });
        // When a login code is pending for the temporary token, a fresh code replaces it under the
        // same Extra. Otherwise the AuthToken is checked as a session token through me, which
        // throws 401 if it is not one, and the new code is stored with no Extra.
        mOpen.put("requestNewSecurityCode.php", (r, me) -> {
            String temp = r.need("AuthToken");
            ObjectNode c = s.find("codes", n -> "login".equals(n.path("Kind").asText()) && temp.equals(n.path("Extra").asText()));
            ObjectNode u = c != null ? s.user(c.path("UserName").asText()) : me(r, false);
            mailCode(u, "login", c != null ? temp : null);
            return Store.obj("AuthToken", temp, "UserName", name(u), "SecurityCodeRequiredFlag", "Y", "EmailAddress", u.path("EmailAddress").asText());
        });
        mAuth.put("recordUserLogOut.php", (r, me) -> {
            // Ends the caller's token with reason UN, so its next use gets 401 with the generic
            // message.
            s.end(r.get("AuthToken"), "UN");
            return ok();
        });
        mAuth.put("signOutElsewhere.php", (r, me) -> {
            String keep = r.get("AuthToken");
            // The key set is copied first in case s.end changes s.tokens while it is iterated.
            // Every other token of the same user ends with SO and its next call gets the
            // signed-out-elsewhere 401, while the caller's own token keeps working.
            for (String t : new ArrayList<>(s.tokens.keySet())) if (s.tokens.get(t).equals(name(me)) && !t.equals(keep)) s.end(t, "SO");
            return ok();
        });
        mAuth.put("renewAuthToken.php", (r, me) -> {
            // The old token is ended as TE and a fresh one is issued. This handler can be reached
            // with an expired token because call passes expiredOk for it.
            s.end(r.get("AuthToken"), "TE");
            return loginResult(me, s.newToken(name(me)), r.get("DeviceIdentifier"));
        });
        mAuth.put("verifyPinCode.php", (r, me) -> {
            String pin = r.need("PinCode");
            // When no PIN is set, the first PIN sent becomes the PIN; new users start with a null
            // PinCode and initPinReset clears it again. Otherwise the sent PIN must match. The
            // same token is returned, its use time just refreshed by me.
            if (!me.hasNonNull("PinCode")) me.put("PinCode", pin);
            else if (!me.path("PinCode").asText().equals(pin)) throw bad("The PIN is not correct");
            return loginResult(me, r.get("AuthToken"), r.get("DeviceIdentifier"));
        });
        mAuth.put("changeUserPinCode.php", (r, me) -> {
            String pin = r.need("NewPinCode");
            // OldPinCode is checked only when a PIN exists and OldPinCode is sent. The new PIN
            // must be exactly four digits, so 0421 passes while 12345 and 12a4 fail.
            if (me.hasNonNull("PinCode") && r.get("OldPinCode") != null && !me.path("PinCode").asText().equals(r.get("OldPinCode"))) throw bad("The PIN is not correct");
            if (!pin.matches("\\d{4}")) throw bad("The PIN must have 4 digits");
            me.put("PinCode", pin);
            return ok();
        });
        mAuth.put("initPinReset.php", (r, me) -> {
            // putNull rather than remove: hasNonNull then reports no PIN, so the next
            // verifyPinCode stores whatever PIN is sent.
            me.putNull("PinCode");
            s.mail(me.path("EmailAddress").asText(), "PIN reset", "Your PIN was reset; set a new one at your next login.");
            return Store.obj("Message", "Your PIN was reset. Please set a new PIN.", "ResultInd", "Y");
        });
        mOpen.put("genUserPasswordResetLink.php", (r, me) -> {
            checkCompany(r);
            String email = r.need("EmailAddress"), user = r.get("UserName");
            // The email matches ignoring case. The optional UserName narrows the search and may be
            // either the system name or the login name.
            ObjectNode u = s.find("users", n -> n.path("EmailAddress").asText().equalsIgnoreCase(email)
                    && (user == null || user.equalsIgnoreCase(n.path("UserName").asText()) || user.equalsIgnoreCase(n.path("LoginUserName").asText())));
            if (u == null) throw bad("No user has this email address");
            // The user gets the code twice: mailCode sends it as plain text, and the next line
            // sends it again inside the reset link.
            String code = mailCode(u, "reset", null);
            s.mail(email, "Reset your password", s.baseUrl + "/ao/?reset=" + code + "&companyIdent=" + s.company().path("Ident").asText());
            return ok().put("EmailAddress", email);
        });
        mOpen.put("resetUserPasswordByCode.php", (r, me) -> {
            checkCompany(r);
            String pwd = r.need("NewPassword");
            // ConfirmPassword is compared only when sent. The password rules run before takeCode,
            // so a rejected password leaves the reset code usable for another try.
            if (r.get("ConfirmPassword") != null && !pwd.equals(r.get("ConfirmPassword"))) throw bad("The passwords do not match");
            checkPassword(pwd);
            // When UserName is given, the code must belong to that user. The answer carries the
            // login name, not the system name.
            ObjectNode u = s.user(takeCode("reset", r.need("ResetCode"), r.get("UserName")).path("UserName").asText());
            u.put("Password", pwd);
            return ok().put("UserName", u.path("LoginUserName").asText());
        });
        signUp();
    }

    private static void checkPassword(String pwd) {
        // Requires at least 8 characters and at least one digit anywhere: abcdefg1 passes, while
        // abcdefgh and abc1 fail, both with the same 422.
        if (pwd.length() < 8 || !pwd.matches(".*\\d.*")) throw bad("The password needs at least 8 characters and a digit");
    }

    /** A new user with their own area (a SOLO relationship); the PIN is set at the first login. */
    private ObjectNode newUser(String login, String pwd, String full, String email, String phone, String role, String system) {
        // UserName is the lower-cased login and LoginUserName keeps the case as typed. PL_STD
        // users get registration level N and the current terms marked accepted; other system types
        // get level F and an empty AcceptedTermsId, so loginResult sends them the terms. Every new
        // user gets chat, email and vault rights but not CAN_MANAGE, and USER becomes the role
        // name User.
        ObjectNode u = Store.obj("UserName", login.toLowerCase(), "LoginUserName", login, "Password", pwd, "FullName", full, "PersonalName", full,
                "EmailAddress", email, "UserRole", role, "UserRoleName", role.charAt(0) + role.substring(1).toLowerCase(), "SystemType", system,
                "AccountActiveFlag", "Y", "SPMailRegLevelCode", "PL_STD".equals(system) ? "N" : "F", "SPMailSkipCreditCardCheckFlag", "N",
                "AcceptedTermsId", "PL_STD".equals(system) ? s.db.path("terms").path("Id").asText() : "", "UserNonEditFieldList", List.of(),
                "UserRightList", List.of(Map.of("Ident", "CAN_CHAT", "Value", "Y"), Map.of("Ident", "CAN_EMAIL", "Value", "Y"), Map.of("Ident", "CAN_VAULT", "Value", "Y")),
                "AppSettings", Map.of(), "Devices", List.of(),
                "PhoneNumberList", phone == null ? List.of() : List.of(Map.of("Number", phone, "EditNumber", phone)));
        // PinCode is stored as an explicit null, which hasNonNull reads as no PIN, so the first
        // verifyPinCode sets it.
        u.putNull("PinCode");
        s.list("users").add(u);
        // Each user gets their own SOLO relationship at once; loginResult and sendDiaryMessage
        // find it by type and membership.
        s.list("relationships").add(Store.obj("Id", s.newId(), "TypeIdent", "SOLO", "DisplayName", "My Area", "Status", "A",
                "Members", List.of(Map.of("UserName", name(u), "Status", "A"))));
        return u;
    }

    private boolean promo(String code) {
        for (JsonNode p : s.company().path("PromoCodes")) if (p.asText().equalsIgnoreCase(code)) return true;
        return false;
    }

    /** Sign-up with email, before any login: each check answers ResultFlag "Y"/"N". */
    private void signUp() {
        // Only a free address gets a sign-up code. Earlier sign-up codes for that address are
        // removed and the new one is mailed, with the email kept as Extra. An address already in
        // use answers N and sends no mail.
        mOpen.put("isEmailForNewUser.php", (r, me) -> {
            String email = r.need("EmailAddress");
            boolean free = s.find("users", n -> n.path("EmailAddress").asText().equalsIgnoreCase(email)) == null;
            if (free) {
                String code = Store.code();
                s.remove("codes", c -> "signup".equals(c.path("Kind").asText()) && email.equalsIgnoreCase(c.path("Extra").asText()));
                s.list("codes").add(Store.obj("Kind", "signup", "Code", code, "Extra", email));
                s.mail(email, "Your sign-up code", "Your sign-up code is " + code);
            }
            return Store.obj("ResultFlag", free ? "Y" : "N");
        });
        mOpen.put("isPromoCodeValid.php", (r, me) -> Store.obj("ResultFlag", promo(r.need("PromoCode")) ? "Y" : "N"));
        mOpen.put("isUserNameAllowed.php", (r, me) -> {
            String n = r.need("UserName");
            // Needs three or more characters from letters, digits and . _ @ -, and no existing
            // user: ab gives N, jo.doe gives Y when free.
            return Store.obj("ResultFlag", s.user(n) == null && n.matches("[A-Za-z0-9._@-]{3,}") ? "Y" : "N");
        });
        mOpen.put("verifyMailSignUpSecurityCode.php", (r, me) -> {
            String email = r.need("EmailAddress"), code = r.need("SecurityCode");
            ObjectNode c = s.find("codes", n -> "signup".equals(n.path("Kind").asText()) && email.equalsIgnoreCase(n.path("Extra").asText()) && code.equals(n.path("Code").asText()));
            if (c == null) throw bad("The code is not valid");
            // A verified code is not consumed but upgraded: an AuthCode of two concatenated codes
            // and an Expiry 900 s ahead. Store.now counts seconds, as AuthExpirySecs and the
            // division by 1000 in getWhatsChanged show.
            c.put("AuthCode", Store.code() + Store.code()).put("Expiry", Store.now() + 900);
            return Store.obj("ResultFlag", "Y", "AuthCode", c.path("AuthCode").asText(), "AuthExpirySecs", 900);
        });
        mOpen.put("completeMailUserSignUp.php", (r, me) -> {
            String email = r.need("EmailAddress"), auth = r.need("AuthCode"), login = r.need("UserName"), pwd = r.need("Password");
            // The AuthCode must match and Expiry must not have passed. A code that was never
            // verified has no Expiry, read as 0, so it fails the time test.
            ObjectNode c = s.find("codes", n -> "signup".equals(n.path("Kind").asText()) && email.equalsIgnoreCase(n.path("Extra").asText())
                    && auth.equals(n.path("AuthCode").asText()) && n.path("Expiry").asLong() >= Store.now());
            if (c == null) throw bad("The sign-up session has expired, please start again");
            if (s.user(login) != null) throw bad("This user name is taken");
            checkPassword(pwd);
            // The code is removed only after the name and password checks pass, so a taken name or
            // weak password can be retried within the 900 s.
            s.list("codes").remove(indexOf(s.list("codes"), c));
            ObjectNode u = newUser(login, pwd, r.need("FullName"), email, r.get("MobileNumber"), "USER", "PL_STD");
            // A valid PromoCode from the request goes into the welcome link; otherwise the
            // company's first promo code is used.
            String code = r.get("PromoCode") != null && promo(r.get("PromoCode")) ? r.get("PromoCode") : s.company().path("PromoCodes").path(0).asText();
            String link = s.baseUrl + "/teleport.html?promo=" + code;
            s.mail(email, "Welcome", "Your account " + u.path("LoginUserName").asText() + " is ready: " + link);
            return Store.obj("ResultFlag", "Y", "TeleportLink", link);
        });
    }

    // ---------------------------------------------------------------- the user's own account

    private ObjectNode userInfo(ObjectNode u) {
        // The user's fields without those kept for this server's own bookkeeping (devices,
        // accepted terms, pending changes, plan, push tokens). Company is added with only the
        // listed company fields, since retain drops every other field.
        ObjectNode out = Store.pub(u);
        out.remove(List.of("Devices", "AcceptedTermsId", "Pending", "SubscriptionSku", "PushTokens"));
        out.set("Company", Store.pub(s.company()).retain("Id", "Ident", "Name", "Type", "FlagShowNoContactsHelper"));
        return out;
    }

    private void account() {
        mAuth.put("getUserInfo.php", (r, me) -> userInfo(me));
        // changed email / mobile / second email wait for the codes mailed for them: FieldsToVerify, then processUserDataVerifyCodes
        mAuth.put("editUser.php", (r, me) -> {
            // PersonalName and Address change at once, each only when it is not listed in
            // UserNonEditFieldList. verify collects the kinds of change that wait for a code.
            ArrayNode locked = me.withArrayProperty("UserNonEditFieldList"), verify = StubServer.JSON.createArrayNode();
            for (String f : new String[]{"PersonalName", "Address"}) if (r.get(f) != null && !contains(locked, f)) me.put(f, r.get(f));
            if (r.get("PersonalName") != null) me.put("FullName", r.get("PersonalName"));
            String email = r.get("EmailAddress"), second = r.get("SecondEmailAddress"), mobile = r.get("MobileNumber");
            // A changed email, compared ignoring case, is not stored yet but held in Pending with
            // a mailed code, and EMAIL is added to FieldsToVerify. A locked email address gives
            // 422 instead.
            if (email != null && !email.equalsIgnoreCase(me.path("EmailAddress").asText())) {
                if (contains(locked, "EmailAddress")) throw bad("The email address can't be changed");
                pending(me, "EmailAddress", email, verify, "EMAIL");
            }
            if (second != null && !second.equalsIgnoreCase(me.path("SecondEmailAddr").asText())) pending(me, "SecondEmailAddr", second, verify, "SECOND_EMAIL");
            // The mobile is compared with the first phone entry. Once verified, the new value
            // replaces the whole PhoneNumberList. CountryCode gets exactly one leading plus, so 44
            // and +44 both give +44.
            if (mobile != null && !mobile.equals(me.path("PhoneNumberList").path(0).path("Number").asText())) {
                String cc = r.p.getOrDefault("CountryCode", "").replace("+", "");
                pending(me, "PhoneNumberList", List.of(Map.of("Number", mobile, "CountryCode", "+" + cc, "CountryCodeAlpha", r.p.getOrDefault("CountryCodeAlpha", ""),
                        "EditNumber", mobile)), verify, "MOBILE");
            }
            return Store.obj("FieldsToVerify", verify);
        });
        // Handles email, mobile and second email in that order, each only when its flag is Y. The
        // held value must exist and its code must match, and then it replaces the real field. A
        // failing field stops the loop with 422 after earlier fields in that order were already
        // stored.
        mAuth.put("processUserDataVerifyCodes.php", (r, me) -> {
            ObjectNode pending = me.withObjectProperty("Pending");
            String[][] fields = {{"VerifyEmailFlag", "EmailVerifyCode", "EmailAddress"}, {"VerifyMobileFlag", "MobileVerifyCode", "PhoneNumberList"},
                    {"VerifySecondEmailFlag", "SecondEmailVerifyCode", "SecondEmailAddr"}};
            for (String[] f : fields) {
                if (!"Y".equals(r.get(f[0]))) continue;
                JsonNode p = pending.path(f[2]);
                if (p.isMissingNode() || !p.path("Code").asText().equals(r.get(f[1]))) throw bad("The verification code is not valid");
                // Stores the node held in Pending; for the mobile this is a whole one-entry phone
                // list.
                me.set(f[2], p.get("Value"));
                pending.remove(f[2]);
            }
            return userInfo(me);
        });
        // Only LoginUserName changes; UserName, the key that tokens and relationships use, stays
        // the same. The taken check resolves through s.user, so a name that resolves to the
        // caller's own node is allowed.
        mAuth.put("editCompanyUserName.php", (r, me) -> {
            String n = r.need("NewUserName");
            ObjectNode other = s.user(n);
            if (other != null && other != me) throw bad("This user name is taken");
            if (!n.matches("[A-Za-z0-9._@-]{3,}")) throw bad("The user name is not valid");
            me.put("LoginUserName", n);
            return userInfo(me);
        });
        mAuth.put("editUserPwd.php", (r, me) -> {
            // The current password must match before the new one is checked at all.
            if (!me.path("Password").asText().equals(r.need("OldPassword"))) throw bad("The current password is not correct");
            String pwd = r.need("NewPassword");
            if (r.get("ConfirmPassword") != null && !pwd.equals(r.get("ConfirmPassword"))) throw bad("The passwords do not match");
            checkPassword(pwd);
            me.put("Password", pwd);
            return ok();
        });
        // one field per setting (ao_settings_* = Y/N) into the user's AppSettings (preference* names)
        mAuth.put("storeUserAppSettings.php", (r, me) -> {
            ObjectNode set = me.withObjectProperty("AppSettings");
            r.p.forEach((k, v) -> {
                if (!k.startsWith("ao_settings_")) return;
                StringBuilder f = new StringBuilder("preference");
                // 12 is the length of ao_settings_. The rest is split on underscores and each part
                // is capitalised.
                for (String part : k.substring(12).split("_")) f.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
                String field = f.toString().replace("SoundTc", "SoundChat");
                if (field.equals("preferenceVault")) set.put(field, "Y".equals(v) ? "A" : "L");
                else set.put(field, "Y".equals(v));
            });
            return ok();
        });
        mAuth.put("getTermsAndConditions.php", (r, me) -> Store.obj("TermsId", s.db.path("terms").path("Id").asText(), "TermsHtml", s.db.path("terms").path("Html").asText()));
        mAuth.put("setUserAcceptTerms.php", (r, me) -> {
            // TermsId is optional; when sent it must be the current terms Id. The current Id is
            // stored in either case.
            String id = r.any("TermsId");
            if (id != null && !id.equals(s.db.path("terms").path("Id").asText())) throw bad("These terms are out of date");
            me.put("AcceptedTermsId", s.db.path("terms").path("Id").asText());
            return ok();
        });
        mAuth.put("getUserAccountActivity.php", (r, me) -> {
            ArrayNode list = StubServer.JSON.createArrayNode();
            // insert(0) reverses the stored order, so the newest login comes first. Each row shows
            // Y while its token is still in s.tokens.
            for (JsonNode a : me.withArrayProperty("_Activity")) list.insert(0, Store.pub(a).put("StillLoggedInFlag", s.tokens.containsKey(a.path("_token").asText()) ? "Y" : "N"));
            return Store.obj("ActivityInfo", list, "CurrentIPAddress", "127.0.0.1");
        });
        // Counts Type F vault records the caller uploaded into relationships they are still in. A
        // record with no UploadedBy counts as the caller's because the default is their name.
        // Storage is bytes divided by 1048576: 3145728 bytes gives 3.0 MB. Sent and received
        // emails count MsgItems by sender and by recipient name, and notes count memos the caller
        // created.
        mAuth.put("getUserUsage.php", (r, me) -> {
            int files = 0;
            long bytes = 0;
            for (ObjectNode f : s.all("vault", f -> "F".equals(f.path("Type").asText()))) {
                if (isMember(rel(f.path("RelationId").asText()), name(me)) && f.path("UploadedBy").asText(name(me)).equals(name(me))) {
                    files++;
                    bytes += s.blobs.getOrDefault(f.path("Id").asText(), new byte[0]).length;
                }
            }
            int sent = s.all("history", h -> "MsgItem".equals(h.path("ItemType").asText()) && name(me).equals(h.path("ItemData").path("Sender").path("UserName").asText())).size();
            int received = s.all("history", h -> "MsgItem".equals(h.path("ItemType").asText()) && inList(h.path("ItemData").path("RecipientList"), name(me))).size();
            int memos = s.all("memos", m -> name(me).equals(m.path("CreatedBy").asText())).size();
            return Store.obj("FilesStored", files, "StorageUsedMb", bytes / 1048576.0, "StorageAllowanceMb", 1024, "EmailSent", sent,
                    "EmailReceived", received, "NotesMade", memos);
        });
        mAuth.put("getUserStorageUsage.php", (r, me) -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            // Gives one row per file the caller uploaded, each row repeating the totals. With no
            // files, a single row built from an empty object is sent, so the totals still appear
            // with a null name. SizeMb uses integer division and is whole megabytes, so a 500 KB
            // file shows 0, while TotalSizeMb keeps the fraction. StoredDate turns seconds into
            // milliseconds.
            List<ObjectNode> files = s.all("vault", f -> "F".equals(f.path("Type").asText()) && name(me).equals(f.path("UploadedBy").asText()));
            long total = 0;
            for (ObjectNode f : files) total += s.blobs.getOrDefault(f.path("Id").asText(), new byte[0]).length;
            for (ObjectNode f : files.isEmpty() ? List.of(Store.obj()) : files) {
                out.add(Store.obj("CompanyId", s.company().path("Id").asInt(), "CompanyName", s.company().path("Name").asText(), "TotalFiles", files.size(),
                        "TotalSizeMb", total / 1048576.0, "UserName", name(me), "DisplayFileName", f.path("Name").asText(null),
                        "StoredDate", f.path("LastModifiedTimeUTC").asLong() * 1000, "SizeMb", s.blobs.getOrDefault(f.path("Id").asText(), new byte[0]).length / 1048576));
            }
            return out;
        });
        mAuth.put("getEmailSignature.php", (r, me) -> Store.obj("ApplySignatureFlag", "Y".equals(me.path("EnableEmailSignatureFlag").asText()),
                "SignatureHtml", me.path("EmailSignatureHtml").asText()));
        mAuth.put("setEmailSignatureFlag.php", (r, me) -> {
            // Any value other than Y turns the signature off.
            me.put("EnableEmailSignatureFlag", "Y".equals(r.need("ApplySignatureFlag")) ? "Y" : "N");
            return Store.obj("ApplySignatureFlag", "Y".equals(me.path("EnableEmailSignatureFlag").asText()), "SignatureHtml", me.path("EmailSignatureHtml").asText());
        });
        mAuth.put("storeDevicePushToken.php", (r, me) -> {
            // Push tokens are keyed by DeviceIdentifier, so a device's new token replaces its old
            // one. Requests without an identifier all share the key -.
            me.withObjectProperty("PushTokens").put(r.p.getOrDefault("DeviceIdentifier", "-"), r.need("PushToken"));
            return ok();
        });
        mAuth.put("bugReport.php", (r, me) -> {
            String report = r.get("report");
            ObjectNode fb = Store.obj("UserName", name(me), "Type", r.get("type"), "TimeUTC", Store.now());
            // A report starting with { is stored as parsed JSON and anything else as a string
            // node; text that starts with { but is not valid JSON makes readTree throw.
            fb.set("Report", report != null && report.startsWith("{") ? StubServer.JSON.readTree(report) : StubServer.JSON.valueToTree(report));
            s.list("feedback").add(fb);
            return ok();
        });
        // plans and registration: purchases are checked with the store, and the store stand-ins never pay, so only free plans are taken
        mAuth.put("getSubscriptionInfo.php", (r, me) -> subscription(me));
        mAuth.put("updateSubscription.php", (r, me) -> {
            JsonNode plan = plan(r.need("Sku"));
            // A plan with PriceMicros above zero is refused with 422. Only a free plan's Sku is
            // stored, and the updated subscription is returned.
            if (plan.path("PriceMicros").asLong() > 0) throw bad("The purchase could not be verified with the store");
            me.put("SubscriptionSku", plan.path("Sku").asText());
            return subscription(me);
        });
        mAuth.put("cancelSubscription.php", (r, me) -> {
            // Without SubscriptionSku, subscription and limits fall back to the sku free.
            me.remove("SubscriptionSku");
            return subscription(me);
        });
        mAuth.put("getRegistrationInfo.php", (r, me) -> registration(me));
        mAuth.put("storeRegistrationPurchase.php", (r, me) -> {
            // PurchaseToken must be present, and then every call ends with the same 422.
            r.need("PurchaseToken");
            throw bad("The purchase could not be verified with the store");
        });
    }

    private JsonNode plan(String sku) {
        // A linear search of the company's Plans by exact Sku; an unknown Sku gives 422.
        for (JsonNode p : s.company().path("Plans")) if (p.path("Sku").asText().equals(sku)) return p;
        throw bad("Unknown plan " + sku);
    }

    private ObjectNode subscription(ObjectNode me) {
        ArrayNode list = StubServer.JSON.createArrayNode();
        for (JsonNode p : s.company().path("Plans")) list.add(Store.pub(p));
        return Store.obj("CurrentSubscription", Store.pub(plan(me.path("SubscriptionSku").asText("free"))), "SubscriptionList", list);
    }

    private ObjectNode registration(ObjectNode me) {
        // The company's RegistrationFee applies only at level N, the level newUser gives PL_STD
        // users. Any other level, or none, shows 0.00, and a missing level is reported as F.
        return Store.obj("RegistrationLevelCode", me.path("SPMailRegLevelCode").asText("F"), "RegistrationFee", "N".equals(me.path("SPMailRegLevelCode").asText()) ? s.company().path("RegistrationFee").asText() : "0.00",
                "SkipCreditCardCheckFlag", me.path("SPMailSkipCreditCardCheckFlag").asText("N"), "Sku", "ao_registration");
    }

    /**
     * Each held change gets its own code under Pending, keyed by field name, replacing any earlier
     * held value for that field. The code is mailed to the new value when it is a string (a new
     * email address); for the mobile list it goes to the current email.
     */
    private void pending(ObjectNode me, String field, Object value, ArrayNode verify, String kind) {
        String code = Store.code();
        me.withObjectProperty("Pending").set(field, Store.obj("Value", value, "Code", code));
        s.mail(value instanceof String ? (String) value : me.path("EmailAddress").asText(), "Verify your details", "Your verification code is " + code);
        verify.add(kind);
    }

    private static boolean contains(ArrayNode a, String v) {
        for (JsonNode n : a) if (n.asText().equals(v)) return true;
        return false;
    }

    private static boolean inList(JsonNode members, String user) {
        // Accepts member objects or plain strings. For a string node, path(UserName) is missing,
        // so the default, the string itself, is compared. Call participants are strings and
        // recipient lists are objects, and both work here.
        for (JsonNode m : members) if (user.equals(m.path("UserName").asText(m.asText()))) return true;
        return false;
    }

    private static void requireRight(ObjectNode me, String right) {
        // Performs the same test as hasRight but throws 422 instead of returning false. A right
        // listed with any Value other than Y counts as missing.
        for (JsonNode n : me.path("UserRightList")) if (right.equals(n.path("Ident").asText()) && "Y".equals(n.path("Value").asText())) return;
        throw new Fail(422, "You are not allowed to do this");
    }

    // ---------------------------------------------------------------- relationships and members

    private ObjectNode rel(String id) {
        return s.byId("relationships", id);
    }

    /**
     * Members with Status R have left or been removed. They stay in the list, so join can
     * reactivate them, but count as non-members here. A null relationship gives false, so a lookup
     * of an unknown id can be passed in directly.
     */
    private static boolean isMember(JsonNode rel, String user) {
        if (rel == null) return false;
        for (JsonNode m : rel.path("Members")) if (user.equals(m.path("UserName").asText()) && !"R".equals(m.path("Status").asText())) return true;
        return false;
    }

    /** The relationship, checked: unknown gives 422, one the user is no longer in gives 410 with its id. */
    private ObjectNode myRel(String id, ObjectNode me) {
        ObjectNode rl = rel(id);
        if (rl == null) throw bad("Unknown relationship " + id);
        if (!isMember(rl, name(me))) {
            Fail f = new Fail(410, "You are no longer in this relationship");
            // relId is set on the Fail so the 410 answer can name the relationship the caller is
            // no longer in.
            f.relId = id;
            throw f;
        }
        return rl;
    }

    private List<ObjectNode> myRels(ObjectNode me) {
        return s.all("relationships", rl -> isMember(rl, name(me)));
    }

    /**
     * Unlike isMember, this returns the entry whatever its Status, removed members included, and
     * null only when the user was never added.
     */
    private ObjectNode memberOf(JsonNode rel, String user) {
        for (JsonNode m : rel.path("Members")) if (user.equals(m.path("UserName").asText())) return (ObjectNode) m;
        return null;
    }

    /**
     * The relationship as one member sees it. Members is replaced by UserNameList, which holds
     * active members only. FavoriteInd and UserStatusInRel come from that user's own entry, and
     * UserStatusInRel is R when there is none. In a two-person relationship that is not SOLO and
     * whose name was never typed, DisplayName becomes the other person's name, so each side sees
     * the other.
     */
    private ObjectNode apiRel(ObjectNode rl, String user) {
        ObjectNode m = memberOf(rl, user);
        ObjectNode out = Store.pub(rl);
        out.remove("Members");
        List<String> names = new ArrayList<>();
        for (JsonNode n : rl.path("Members")) if (!"R".equals(n.path("Status").asText())) names.add(n.path("UserName").asText());
        out.set("UserNameList", StubServer.JSON.valueToTree(names));
        out.put("FavoriteInd", m == null ? "N" : m.path("FavoriteInd").asText("N")).put("UserStatusInRel", m == null ? "R" : m.path("Status").asText("A"));
        if (!"SOLO".equals(rl.path("TypeIdent").asText()) && !"Y".equals(rl.path("NameEntered").asText()) && names.size() == 2) {
            for (String n : names) if (!n.equals(user)) out.put("DisplayName", display(n));
        }
        return out;
    }

    /**
     * An unknown user name gives an object with UserName only. MobileNumber is taken from the
     * first phone entry and is null when there is none, and OnlineFlag is always N.
     */
    private ObjectNode relUser(String user) {
        ObjectNode u = s.user(user);
        if (u == null) return Store.obj("UserName", user);
        return Store.obj("UserName", user, "UserRole", u.path("UserRole").asText(), "UserRoleName", u.path("UserRoleName").asText(),
                "PersonalName", display(user), "EmailAddress", u.path("EmailAddress").asText(), "MobileNumber", u.path("PhoneNumberList").path(0).path("EditNumber").asText(null),
                "OnlineFlag", "N");
    }

    /**
     * Only the Managed flag on the caller's own entry counts, whatever its Status. In this class
     * only createRelationship and sendQuickEmail set it, for the creator.
     */
    private boolean manages(ObjectNode me, JsonNode rl) {
        ObjectNode m = memberOf(rl, name(me));
        return m != null && "Y".equals(m.path("Managed").asText());
    }

    private void relations() {
        mAuth.put("getUserRelations.php", (r, me) -> {
            // Groups the caller's relationships by TypeIdent, keeping types in the order they
            // first appear, and sends the configured relationship types alongside.
            Map<String, ArrayNode> byType = new java.util.LinkedHashMap<>();
            for (ObjectNode rl : myRels(me)) byType.computeIfAbsent(rl.path("TypeIdent").asText(), k -> StubServer.JSON.createArrayNode()).add(apiRel(rl, name(me)));
            ArrayNode list = StubServer.JSON.createArrayNode();
            byType.forEach((t, a) -> list.addObject().put("TypeIdent", t).set("TypeRelList", a));
            return Store.obj("UserRelationList", list, "RelationTypeList", s.db.path("relationTypes"));
        });
        mAuth.put("getRelatedUsers.php", (r, me) -> {
            ArrayNode list = StubServer.JSON.createArrayNode();
            for (ObjectNode rl : myRels(me)) {
                ArrayNode users = StubServer.JSON.createArrayNode();
                // Removed members (Status R) are left out of each relationship's user list.
                for (JsonNode m : rl.path("Members")) if (!"R".equals(m.path("Status").asText())) users.add(relUser(m.path("UserName").asText()));
                list.addObject().put("RelationId", rl.path("Id").asText()).set("RelatedUsers", users);
            }
            return Store.obj("RelatedUserList", list);
        });
        mAuth.put("getManagedUsers.php", (r, me) -> {
            ArrayNode list = StubServer.JSON.createArrayNode();
            // Without CAN_MANAGE the list is empty rather than an error. With it, every user in
            // the store is listed, the caller included.
            if (hasRight(me, "CAN_MANAGE")) for (JsonNode u : s.list("users")) list.add(relUser(u.path("UserName").asText()));
            return Store.obj("UsersList", list);
        });
        mAuth.put("getManagedRelations.php", (r, me) -> {
            ArrayNode list = StubServer.JSON.createArrayNode();
            for (ObjectNode rl : s.all("relationships", rl -> manages(me, rl))) list.add(apiRel(rl, name(me)));
            return Store.obj("RelationsList", list);
        });
        mAuth.put("getManagedRoles.php", (r, me) -> {
            ArrayNode roles = StubServer.JSON.createArrayNode();
            java.util.Set<String> seen = new java.util.LinkedHashSet<>();
            // Gives one entry per distinct UserRole, in the order roles first appear among the
            // users; the role name comes from the first user with that role.
            for (JsonNode u : s.list("users")) if (seen.add(u.path("UserRole").asText())) roles.addObject().put("RoleIdent", u.path("UserRole").asText()).put("RoleName", u.path("UserRoleName").asText());
            return Store.obj("Roles", roles);
        });
        mAuth.put("getContactDirectory.php", (r, me) -> {
            ArrayNode list = StubServer.JSON.createArrayNode();
            // The identity comparison skips only the caller's own node; every other user appears,
            // related or not.
            for (JsonNode u : s.list("users")) if (u != me) list.add(relUser(u.path("UserName").asText()));
            return Store.obj("AvailableFlag", "Y", "ContactList", list);
        });
        // invitees: UserNameN, EmailAddressN + PersonalNameN, MobileNumberN + PersonalNameN
        mAuth.put("createRelationship.php", (r, me) -> {
            String dn = r.any("RelDisplayName");
            // The creator is at first the only member and the only one with Managed Y. The type
            // defaults to COLLEAGUE. Without RelDisplayName the name is a placeholder with
            // NameEntered N, so apiRel shows the other person's name once there are exactly two
            // active members.
            ObjectNode rl = Store.obj("Id", s.newId(), "TypeIdent", r.p.getOrDefault("RelTypeIdent", "COLLEAGUE"), "DisplayName", dn == null ? "New relationship" : dn,
                    "Status", "A", "NameEntered", dn == null ? "N" : "Y", "IsClientDefault", "N", "ScopeId", "1");
            rl.set("Members", StubServer.JSON.valueToTree(List.of(Map.of("UserName", name(me), "Status", "A", "Managed", "Y", "FavoriteInd", "N"))));
            s.list("relationships").add(rl);
            // Records a CREATE event in the new relationship's history; invitees then adds a JOIN
            // event for each member who joins.
            accountEvent(rl, me, name(me), "CREATE", display(name(me)) + " created the relationship");
            invitees(r, rl, me);
            return apiRel(rl, name(me));
        });
        mAuth.put("sendCommunicateInvitation.php", (r, me) -> {
            invitees(r, myRel(r.need("RelationId"), me), me);
            return ok();
        });
        mAuth.put("getRelationInvitations.php", (r, me) -> {
            String relId = myRel(r.need("RelationId"), me).path("Id").asText();
            ArrayNode list = StubServer.JSON.createArrayNode();
            // Lists only this relationship's invitations that are still pending (Status P).
            // Nothing in this class changes an invitation's Status.
            for (ObjectNode i : s.all("invites", i -> relId.equals(i.path("RelationId").asText()) && "P".equals(i.path("Status").asText()))) list.add(Store.pub(i));
            return Store.obj("InvitationList", list);
        });
        mAuth.put("addUser.php", (r, me) -> {
            // Needs CAN_MANAGE. The login is the part of the email before @, or the whole address
            // when it has no @. An existing email or an existing login rejects the add. The new
            // user gets a temporary password of Temp- plus a code, mailed to them, and their own
            // SOLO area, but joins no relationship.
            requireRight(me, "CAN_MANAGE");
            String email = r.need("EmailAddress"), login = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
            if (s.find("users", n -> n.path("EmailAddress").asText().equalsIgnoreCase(email)) != null || s.user(login) != null) throw bad("This user exists already");
            String pwd = "Temp-" + Store.code();
            ObjectNode u = newUser(login, pwd, r.need("PersonalName"), email, r.get("MobileNumber"), "USER", "CF_STD");
            s.mail(email, "Your account", "User " + login + ", temporary password " + pwd);
            return relUser(name(u));
        });
        // multipart: RelationId, RelDisplayName, GroupFlag, ClientDefaultFlag, UserName1..N (the members)
        mAuth.put("editRelationGroup.php", (r, me) -> {
            // Only a manager may edit. GroupFlag Y turns a COLLEAGUE relationship into a TEAM, and
            // nothing here turns it back.
            ObjectNode rl = myRel(r.need("RelationId"), me);
            if (!manages(me, rl)) throw bad("You don't manage this relationship");
            if (r.get("RelDisplayName") != null) rl.put("DisplayName", r.get("RelDisplayName")).put("NameEntered", "Y");
            if (r.get("ClientDefaultFlag") != null) rl.put("IsClientDefault", r.get("ClientDefaultFlag"));
            if ("Y".equals(r.get("GroupFlag")) && "COLLEAGUE".equals(rl.path("TypeIdent").asText())) rl.put("TypeIdent", "TEAM");
            // When any UserNameN is sent, the list is the whole new membership. Members missing
            // from it who are not managers are marked R, and each listed name joins or rejoins
            // through join, which logs JOIN events.
            List<String> users = numbered(r, "UserName");
            if (!users.isEmpty()) {
                for (JsonNode m : rl.path("Members")) if (!"Y".equals(m.path("Managed").asText()) && !users.contains(m.path("UserName").asText())) ((ObjectNode) m).put("Status", "R");
                for (String u : users) join(rl, u, me);
            }
            return apiRel(rl, name(me));
        });
        mAuth.put("editRelationName.php", (r, me) -> {
            // Any active member may rename; unlike editRelationGroup, there is no manager check
            // here.
            myRel(r.need("RelationId"), me).put("DisplayName", r.need("RelDisplayName")).put("NameEntered", "Y");
            return ok();
        });
        mAuth.put("setClientDefaultRelation.php", (r, me) -> {
            ObjectNode rl = myRel(r.need("RelationId"), me);
            boolean on = "Y".equals(r.need("ClientDefaultFlag"));
            // Turning the default on first clears IsClientDefault on all of the caller's
            // relationships, so at most one of them is the default. Turning it off only touches
            // this one.
            if (on) for (ObjectNode o : myRels(me)) o.put("IsClientDefault", "N");
            rl.put("IsClientDefault", on ? "Y" : "N");
            return ok();
        });
        mAuth.put("updRelationFavouriteInd.php", (r, me) -> {
            ObjectNode rl = myRel(r.need("RelationId"), me);
            // FavoriteInd is per member and is stored on the caller's own entry, which myRel has
            // just shown to be active. The request key is spelled FavouriteInd and the stored
            // field FavoriteInd.
            memberOf(rl, name(me)).put("FavoriteInd", "Y".equals(r.need("FavouriteInd")) ? "Y" : "N");
            return apiRel(rl, name(me));
        });
        mAuth.put("assignUserToRelation.php", (r, me) -> {
            ObjectNode rl = myRel(r.need("RelationId"), me);
            // Any active member may add any known user; join does nothing for someone already
            // active.
            if (s.user(r.need("UserNameToAssign")) == null) throw bad("Unknown user");
            join(rl, r.get("UserNameToAssign"), me);
            return ok();
        });
        // answers the relationships the removed user has left
        H remove = (r, me) -> {
            ObjectNode rl = myRel(r.need("RelationId"), me);
            String u = r.any("UserNameToRemove", "UserNameToAssign");
            if (u == null) u = name(me);
            if (!u.equals(name(me)) && !manages(me, rl)) throw bad("You can't remove other members");
            ObjectNode m = memberOf(rl, u);
            if (m == null || "R".equals(m.path("Status").asText())) throw bad("Not a member: " + u);
            m.put("Status", "R");
            accountEvent(rl, me, u, "LEAVE", display(u) + " left the relationship");
            return Store.obj("RelationsList", List.of(apiRel(rl, u)));
        };
        mAuth.put("removeUserFromRelationship.php", remove);
        mAuth.put("unassignUserFromRelation.php", remove);
    }

    /**
     * Does nothing for an active member. A removed member is set back to A instead of being added
     * again, so join never adds a second entry for a user. Each actual join logs a JOIN event.
     */
    private void join(ObjectNode rl, String u, ObjectNode me) {
        ObjectNode m = memberOf(rl, u);
        if (m != null && !"R".equals(m.path("Status").asText())) return;
        if (m == null) rl.withArrayProperty("Members").add(Store.obj("UserName", u, "Status", "A", "FavoriteInd", "N"));
        else m.put("Status", "A");
        accountEvent(rl, me, u, "JOIN", display(u) + " joined the relationship");
    }

    /** Members by user name join at once; people by email or mobile get an invitation (emailed, kept pending). */
    private void invitees(Req r, ObjectNode rl, ObjectNode me) {
        // UserNameN names join only when the user exists; unknown names are skipped without an
        // error.
        for (String u : numbered(r, "UserName")) if (s.user(u) != null) join(rl, name(s.user(u)), me);
        // Slots 0 to 99 are scanned. An email of an existing user makes that user join. Otherwise
        // a pending invitation is stored, and for an email a mail with an invite link carrying the
        // company's first promo code is sent. A mobile number alone gets only the stored
        // invitation.
        for (int i = 0; i < 100; i++) {
            String email = r.get("EmailAddress" + i), mobile = r.get("MobileNumber" + i);
            if (email == null && mobile == null) continue;
            ObjectNode u = email == null ? null : s.find("users", n -> n.path("EmailAddress").asText().equalsIgnoreCase(email));
            if (u != null) { join(rl, name(u), me); continue; }
            s.list("invites").add(Store.obj("PersonalName", r.p.getOrDefault("PersonalName" + i, email != null ? email : mobile), "EmailAddress", email,
                    "MobileNumber", mobile, "InviteTimeUTC", Store.now(), "InvitedBy", name(me), "RelationId", rl.path("Id").asText(), "Status", "P"));
            if (email != null) s.mail(email, display(name(me)) + " invites you", s.baseUrl + "/ao/?invite=" + s.company().path("PromoCodes").path(0).asText());
        }
    }

    private boolean hasRight(ObjectNode me, String right) {
        for (JsonNode n : me.path("UserRightList")) if (right.equals(n.path("Ident").asText()) && "Y".equals(n.path("Value").asText())) return true;
        return false;
    }

    /** The values of key (comma-separated) and of key0, key1, ... */
    private static List<String> numbered(Req r, String... keys) {
        List<String> out = new ArrayList<>();
        for (String key : keys) {
            // The bare key is split on commas, with blanks dropped and values trimmed, so FileIds
            // set to 12, 15, gives 12 and 15. The bare UserName is skipped because that key names
            // the caller, whom me checks. Numbered keys 0 to 99 follow untrimmed, values from
            // several keys are concatenated in key order, and duplicates are kept.
            if (r.get(key) != null && !key.equals("UserName")) for (String v : r.get(key).split(",")) if (!v.isBlank()) out.add(v.trim());
            for (int i = 0; i < 100; i++) if (r.get(key + i) != null) out.add(r.get(key + i));
        }
        return out;
    }

    // ---------------------------------------------------------------- converse history: events of every type, read/flag/notes

    static String itemId(JsonNode item) {
        JsonNode d = item.path("ItemData");
        // Uses the first non-null id field in the order MsgId, EventId, HistId, ChatId, so a
        // message, call, file event or chat each yields its own id.
        for (String k : new String[]{"MsgId", "EventId", "HistId", "ChatId"}) if (d.hasNonNull(k)) return d.get(k).asText();
        return "";
    }

    static long itemTime(JsonNode item) {
        JsonNode d = item.path("ItemData");
        // Takes the first time field present in this order: SentTimeUTC for messages, StartTimeUTC
        // for calls, AccessTimeUTC for file events, EventTimeUTC for account events.
        // UpdateTimeUTC, which addHistory sets on every item, is the fallback. A field present but
        // null reads as 0.
        for (String k : new String[]{"SentTimeUTC", "StartTimeUTC", "AccessTimeUTC", "EventTimeUTC", "UpdateTimeUTC"}) if (d.has(k)) return d.get(k).asLong();
        return 0;
    }

    private static String sender(JsonNode item) {
        JsonNode d = item.path("ItemData");
        // Uses the message Sender, else AccessedBy of a file event, else UserName of an account
        // event, else empty.
        return d.path("Sender").path("UserName").asText(d.path("AccessedBy").asText(d.path("UserName").asText("")));
    }

    /** The item as this user sees it: their own read / flag / note values. */
    private ObjectNode view(JsonNode item, String user) {
        // Per-user state lives under ItemData._u, keyed by user name; here it is folded into plain
        // ReadInd, FlaggedInd and note fields for the viewer. An unset ReadInd is Y for the item's
        // own sender and N for everyone else, so a user's own items never count as unread.
        ObjectNode out = Store.pub(item), d = Store.pub(item.path("ItemData"));
        JsonNode mine = item.path("ItemData").path("_u").path(user);
        d.put("ReadInd", mine.path("ReadInd").asText(user.equals(sender(item)) ? "Y" : "N"));
        d.put("FlaggedInd", mine.path("FlaggedInd").asText("N"));
        String notes = mine.path("Notes").asText("");
        d.put("UserNotes", notes).put("UserMsgNotes", notes);
        // the user's role in a message: "R" received, "S" sent ("I" for a voice message)
        if (d.has("Sender")) d.put("MsgRoleInd", !user.equals(sender(item)) ? "R" : "RecordMsgItem".equals(item.path("ItemType").asText()) ? "I" : "S");
        // Each attachment gets the viewer's download flag and, when the viewer is an e-sign
        // recipient, their own signing status.
        if (d.has("FileInfoList")) for (JsonNode f : d.get("FileInfoList")) fileView((ObjectNode) f, user);
        if ("CallItem".equals(item.path("ItemType").asText())) d.put("EventRole", display(user).equals(d.path("InitiatorName").asText()) ? "I" : "R");
        out.set("ItemData", d);
        return out;
    }

    /**
     * Keeps items of relationships the user is an active member of, limited to one relationship
     * when relId is given, minus items the user deleted for themselves, and sorts them newest
     * first by itemTime. Leaving a relationship hides all its history again.
     */
    private List<ObjectNode> visibleHistory(ObjectNode me, String relId) {
        List<ObjectNode> items = s.all("history", h -> {
            JsonNode rl = rel(h.path("ItemData").path("RelationId").asText());
            return rl != null && isMember(rl, name(me)) && (relId == null || relId.equals(rl.path("Id").asText()))
                    && !h.path("ItemData").path("_deletedFor").has(name(me));
        });
        items.sort(Comparator.comparingLong(Api::itemTime).reversed());
        return items;
    }

    /**
     * Every new item gets UpdateTimeUTC set to now, which getWhatsChanged filters on. The data
     * node is attached as given, so storeCallInfo can keep changing it through the returned item.
     */
    ObjectNode addHistory(String type, ObjectNode data) {
        ObjectNode item = Store.obj("ItemType", type);
        data.put("UpdateTimeUTC", Store.now());
        item.set("ItemData", data);
        s.list("history").add(item);
        return item;
    }

    /** An "RM" event: user joined, left or created the relationship rl, done by me. */
    private void accountEvent(ObjectNode rl, ObjectNode me, String user, String action, String desc) {
        addHistory("AccountManageItem", Store.obj("RelationId", rl.path("Id").asText(), "EventId", s.newId(), "ManageInd", "RM", "ActionInd", action, "ActionDesc", desc,
                "EventTimeUTC", Store.now(), "UserName", name(me), "DisplayName", display(name(me)),
                "ManagedRelId", rl.path("Id").asText(), "ManagedRelName", rl.path("DisplayName").asText(), "ManagedUser", user));
    }

    private ObjectNode findItem(String type, String id) {
        // A null type matches any item, and asking for ConvFileAccessItem also matches a
        // FileAccessItem. Items are matched by itemId.
        return s.find("history", h -> (type == null || type.equals(h.path("ItemType").asText()) || ("ConvFileAccessItem".equals(type) && "FileAccessItem".equals(h.path("ItemType").asText())))
                && id.equals(itemId(h)));
    }

    /**
     * The item must exist and be in a relationship the caller is still in, else 422 or 410. Notes
     * replaces the caller's own note, and an absent Notes stores an empty note. ReadInd and
     * FlaggedInd become N only when N is sent; any other value, or none, means Y. Other users'
     * entries under _u stay unchanged, and the answer is the caller's view.
     */
    private Object updateItem(String type, String what, Req r, ObjectNode me) {
        String id = r.need("ItemId");
        ObjectNode item = findItem(type, id);
        if (item == null) throw bad("Unknown item " + id);
        myRel(item.path("ItemData").path("RelationId").asText(), me);
        ObjectNode mine = item.withObjectProperty("ItemData").withObjectProperty("_u").withObjectProperty(name(me));
        if (what.equals("Notes")) mine.put("Notes", r.p.getOrDefault("Notes", ""));
        else {
            String key = what.equals("FlaggedInd") ? "FlaggedInd" : "ReadInd";
            mine.put(key, "N".equals(r.get(key)) ? "N" : "Y");
        }
        return view(item, name(me));
    }

    /**
     * Counts unread items as the caller's view shows them, per kind. Message items split by
     * MsgType: S counts as sms, P as post and anything else as email. Both file access types share
     * FileAccessItemTotal. Every key is sent, with zero when none.
     */
    private ObjectNode totals(ObjectNode rl, ObjectNode me) {
        Map<String, Integer> n = new HashMap<>();
        for (ObjectNode h : visibleHistory(me, rl.path("Id").asText())) {
            if (!"N".equals(view(h, name(me)).path("ItemData").path("ReadInd").asText())) continue;
            String t = h.path("ItemType").asText(), mt = h.path("ItemData").path("MsgType").asText();
            String key = t.equals("CallItem") ? "CallItemCount" : t.equals("TextChatItem") ? "TextChatItemTotal" : t.equals("RecordMsgItem") ? "RecordMsgItemTotal"
                    : t.equals("AccountManageItem") ? "AccountManageItemTotal" : t.endsWith("FileAccessItem") ? "FileAccessItemTotal"
                    : mt.equals("S") ? "SmsItemTotal" : mt.equals("P") ? "PostMsgItemTotal" : "EmailItemTotal";
            n.merge(key, 1, Integer::sum);
        }
        ObjectNode out = Store.obj("RelationId", rl.path("Id").asText());
        for (String k : new String[]{"CallItemCount", "TextChatItemTotal", "SmsItemTotal", "EmailItemTotal", "RecordMsgItemTotal", "PostMsgItemTotal", "FileAccessItemTotal", "AccountManageItemTotal"}) {
            out.put(k, n.getOrDefault(k, 0));
        }
        return out;
    }

    private void history() {
        // newest first, PageSize items from StartIndex; RelationId, ItemTypes (codes, comma-separated) and SearchText narrow it
        mAuth.put("getConverseHist.php", (r, me) -> {
            String relId = r.get("RelationId"), q = r.get("SearchText");
            if (relId != null) myRel(relId, me);
            List<String> types = new ArrayList<>();
            for (String t : numbered(r, "ItemTypes")) types.add(io(t));
            List<ObjectNode> items = visibleHistory(me, relId);
            items.removeIf(h -> (!types.isEmpty() && !types.contains(h.path("ItemType").asText()))
                    || (q != null && !h.path("ItemData").toString().toLowerCase().contains(q.toLowerCase())));
            // A PageSize or StartIndex that is not a number makes parseInt throw.
            int size = Integer.parseInt(r.p.getOrDefault("PageSize", "50")), from = Integer.parseInt(r.p.getOrDefault("StartIndex", "0"));
            ArrayNode list = StubServer.JSON.createArrayNode();
            for (int i = from; i < Math.min(items.size(), from + size); i++) list.add(view(items.get(i), name(me)));
            return Store.obj("ConverseHistList", list, "TotalCount", items.size());
        });
        mAuth.put("getConverseHistTotals.php", (r, me) -> {
            ArrayNode list = StubServer.JSON.createArrayNode();
            // Without RelationId, every relationship of the caller gets a totals row. An id the
            // caller is not in is simply absent from the list, not an error.
            for (ObjectNode rl : myRels(me)) if (r.get("RelationId") == null || r.get("RelationId").equals(rl.path("Id").asText())) list.add(totals(rl, me));
            return Store.obj("RelItemsTotalList", list);
        });
        mAuth.put("getConverseItemData.php", (r, me) -> {
            String type = r.get("ConverseType");
            // ConverseType takes the app's codes through io; without it, an item of any type with
            // that id matches.
            ObjectNode item = findItem(type == null ? null : io(type), r.need("ConverseId"));
            if (item == null) throw bad("Unknown item");
            myRel(item.path("ItemData").path("RelationId").asText(), me);
            return Store.obj("ConverseHistList", List.of(view(item, name(me))));
        });
        mAuth.put("getVaultFileAccessHist.php", (r, me) -> {
            String fileId = r.need("VaultFileId");
            ArrayNode list = StubServer.JSON.createArrayNode();
            // RelationId is optional here; only file access events for this vault file are listed,
            // in the caller's newest-first order.
            for (ObjectNode h : visibleHistory(me, r.get("RelationId"))) {
                if ("FileAccessItem".equals(h.path("ItemType").asText()) && fileId.equals(h.path("ItemData").path("FileId").asText())) list.add(view(h, name(me)));
            }
            return Store.obj("ConverseHistList", list);
        });
    }

    /** The app's item codes (E email, T chat, C call, R recording, F/CF file access, A account event) to the server's types. */
    private static String io(String code) {
        switch (code) {
            case "C": return "CallItem";
            case "R": return "RecordMsgItem";
            case "T": return "TextChatItem";
            case "F": return "FileAccessItem";
            case "CF": case "CFA": return "ConvFileAccessItem";
            case "A": case "AM": return "AccountManageItem";
            // Email, sms, post and M all map to the one MsgItem type and are told apart by
            // MsgType. Unknown codes pass through unchanged, so a full type name also works.
            case "E": case "S": case "M": case "P": return "MsgItem";
            default: return code;
        }
    }

    // ---------------------------------------------------------------- vault: folders, files, bytes, versions, previews

    private ObjectNode fileView(ObjectNode f, String user) {
        ObjectNode src = s.byId("vault", f.path("Id").asText());
        if (src != null) {
            for (String k : new String[]{"SizeMB", "PreviewInd", "LastModifiedTimeUTC", "ESignStatusInd"}) if (src.has(k) && !f.has(k)) f.set(k, src.get(k));
            f.put("HasDownloadedFlag", src.path("_downloadedBy").has(user) ? "Y" : "N");
        }
        if (f.has("ESignRecipientList")) {
            JsonNode own = null;
            // When the viewer is an e-sign recipient, their own status replaces the file's overall
            // ESignStatusInd; if the user is listed twice, the last entry wins.
            for (JsonNode e : f.get("ESignRecipientList")) if (user.equals(e.path("UserName").asText())) own = e;
            if (own != null) f.put("ESignStatusInd", own.path("ESignStatusInd").asText());
        }
        return f;
    }

    /**
     * Older versions are separate vault records that point at this one through _OldVersionOf.
     * VersioningNo is their count plus one, so two older versions give 3 and Version 3. A file
     * with none shows N and a null VersionText.
     */
    private ObjectNode vaultView(ObjectNode f, String user) {
        ObjectNode out = fileView(Store.pub(f), user);
        List<ObjectNode> versions = s.all("vault", v -> f.path("Id").asText().equals(v.path("_OldVersionOf").asText()));
        out.put("VersionedInd", versions.isEmpty() ? "N" : "Y").put("VersioningNo", String.valueOf(versions.size() + 1)).put("CurrVersFileId", f.path("Id").asText())
                .put("VersionText", versions.isEmpty() ? null : "Version " + (versions.size() + 1));
        return out;
    }

    /**
     * Finds any vault record by id, including hidden attachments and old versions. Access needs
     * active membership in the record's relationship.
     */
    private ObjectNode vfile(String id, ObjectNode me) {
        ObjectNode f = s.byId("vault", id);
        if (f == null) throw bad("Unknown file " + id);
        myRel(f.path("RelationId").asText(), me);
        return f;
    }

    /**
     * Walks ParentFolderId links up to the root folder 0, or to a parent with no record, building
     * /Docs/a.pdf from names or the matching path of ids. The record passed in is included itself.
     */
    private String path(ObjectNode f, boolean names) {
        StringBuilder sb = new StringBuilder();
        for (ObjectNode p = f; p != null && !"0".equals(p.path("Id").asText()); p = s.byId("vault", p.path("ParentFolderId").asText())) {
            sb.insert(0, "/" + (names ? p.path("Name").asText() : p.path("Id").asText()));
        }
        return sb.toString();
    }

    /**
     * Returns only current, visible entries; old versions and hidden attachments are left out of
     * listings and of every duplicate-name check built on this.
     */
    private List<ObjectNode> children(String relId, String folderId) {
        return s.all("vault", f -> relId.equals(f.path("RelationId").asText()) && folderId.equals(f.path("ParentFolderId").asText())
                && !f.has("_OldVersionOf") && !f.has("_Hidden"));
    }

    /**
     * Logs a FileAccessItem event. AccessSubInd is P for V and D events and F for all others, and
     * before and after carry the old and new name or path where the caller passes them.
     */
    private void access(ObjectNode f, ObjectNode me, String ind, String before, String after) {
        addHistory("FileAccessItem", Store.obj("RelationId", f.path("RelationId").asText(), "HistId", s.newId(), "AccessedBy", name(me),
                "AccessInd", ind, "AccessSubInd", "V".equals(ind) || "D".equals(ind) ? "P" : "F", "AccessTimeUTC", Store.now(), "UserRoleInd", "A", "FileId", f.path("Id").asText(), "FileName", f.path("Name").asText(),
                "FullName", f.path("FullName").asText(), "FileType", f.path("Type").asText(), "ParentFolderId", f.path("ParentFolderId").asText(),
                "InfoBeforeChange", before, "InfoAfterChange", after));
    }

    /**
     * Creates a Type F record and keeps its bytes in s.blobs under the same id. path works before
     * f is added because it starts from f and only looks up parents.
     */
    private ObjectNode store(String relId, String folder, Blob file, String name, ObjectNode me, boolean hidden) {
        String id = s.newId();
        ObjectNode f = Store.obj("Id", id, "RelationId", relId, "Name", name, "Type", "F", "ParentFolderId", folder, "AccessRight", "W",
                "PreviewInd", "Y", "MimeType", file.type, "LastModifiedTimeUTC", Store.now(), "UploadedBy", name(me), "SizeMB", Store.sizeMb(file.data.length),
                "_Hidden", hidden ? "Y" : null);
        // In folder Docs, a.pdf gets Docs/a.pdf: the path /Docs/a.pdf loses its leading slash and
        // last segment, then the name is appended. At the root it gets a.pdf, and a hidden
        // attachment gets the bare name.
        f.put("FullName", (hidden ? "" : path(f, true).replaceFirst("^/", "").replaceAll("[^/]*$", "")) + name);
        s.blobs.put(id, file.data);
        s.list("vault").add(f);
        return f;
    }

    /** Account and plan checks (personal accounts): 402 "AI" inactive, 402 "SL" over the plan's file size, storage or emails. */
    private void limits(ObjectNode me, long bytes, boolean email) {
        Fail f = new Fail(402, "Your account is not active");
        f.code = "AI";
        // The Fail is built first but thrown here only for an inactive account.
        if ("N".equals(me.path("AccountActiveFlag").asText())) throw f;
        // Only PL_STD users face plan limits; other system types pass once the active check is
        // done.
        if (!"PL_STD".equals(me.path("SystemType").asText())) return;
        JsonNode plan = plan(me.path("SubscriptionSku").asText("free"));
        long stored = 0;
        for (ObjectNode v : s.all("vault", v -> name(me).equals(v.path("UploadedBy").asText()))) stored += s.blobs.getOrDefault(v.path("Id").asText(), new byte[0]).length;
        int sent = s.all("history", h -> email && name(me).equals(sender(h)) && "MsgItem".equals(h.path("ItemType").asText())).size();
        // Plan sizes are in MB, shifted left by 20 into bytes, so FileSizeMb 10 allows 10485760
        // bytes per file. Stored bytes count every vault record the caller uploaded, old versions
        // and hidden copies included, plus the new upload. The email cap applies only when email
        // is true: with EmailLimit 5 and five sent, the next send is refused. A missing EmailLimit
        // means no cap.
        if (bytes > plan.path("FileSizeMb").asLong() << 20 || stored + bytes > plan.path("StorageMb").asLong() << 20 || sent >= plan.path("EmailLimit").asInt(Integer.MAX_VALUE)) {
            f = new Fail(402, "Your plan's limit is reached");
            f.code = "SL";
            throw f;
        }
    }

    /**
     * Takes the first part, then overrides it with any part whose name contains file in any case,
     * such as File, the last such part in iteration order winning. A request without parts gives
     * 422.
     */
    private Blob upload(Req r) {
        if (r.files.isEmpty()) throw bad("No file was sent");
        Blob b = r.files.values().iterator().next();
        for (Map.Entry<String, Blob> e : r.files.entrySet()) if (e.getKey().toLowerCase().contains("file")) b = e.getValue();
        return b;
    }

    /**
     * Marks the file as downloaded by the caller and logs a D event for visible files only. It
     * also sets HasDownloadedFlag on the caller's e-sign entry for this file in every visible
     * message that carries it. Missing bytes give an empty body.
     */
    private Object download(String id, ObjectNode me) {
        ObjectNode f = vfile(id, me);
        if ("D".equals(f.path("Type").asText())) throw bad("A folder can't be downloaded");
        f.withObjectProperty("_downloadedBy").put(name(me), Store.now());
        if (!f.has("_Hidden")) access(f, me, "D", null, null);
        for (ObjectNode h : visibleHistory(me, f.path("RelationId").asText())) {
            for (JsonNode a : h.path("ItemData").path("FileInfoList")) {
                for (JsonNode e : a.path("ESignRecipientList")) if (id.equals(a.path("Id").asText()) && name(me).equals(e.path("UserName").asText())) ((ObjectNode) e).put("HasDownloadedFlag", "Y");
            }
        }
        return new Blob(f.path("Name").asText(), f.path("MimeType").asText(null), s.blobs.getOrDefault(id, new byte[0]));
    }

    private void vault() {
        // A missing FolderId means the root 0. CurrDirSizeMB counts only the direct entries
        // listed; folders add nothing because they have no bytes. When no record has the folder's
        // id, the paths are / and /0; otherwise they are the folder's name path and /0 followed by
        // its id path.
        H list = (r, me) -> {
            String relId = r.need("RelationId");
            myRel(relId, me);
            String folder = r.get("FolderId") == null ? "0" : r.get("FolderId");
            ArrayNode files = StubServer.JSON.createArrayNode();
            long bytes = 0;
            for (ObjectNode f : children(relId, folder)) {
                files.add(vaultView(f, name(me)));
                bytes += s.blobs.getOrDefault(f.path("Id").asText(), new byte[0]).length;
            }
            ObjectNode dir = s.byId("vault", folder);
            return Store.obj("RelationId", relId, "FolderId", folder, "FileList", files, "FullFolderNamePath", dir == null ? "/" : path(dir, true),
                    "FullFolderIdPath", dir == null ? "/0" : "/0" + path(dir, false), "CurrDirSizeMB", Store.sizeMb(bytes));
        };
        mAuth.put("getVaultFileList.php", list);
        mAuth.put("createVaultFileFolder.php", (r, me) -> {
            String relId = r.need("RelationId"), parent = r.p.getOrDefault("ParentFolderId", "0"), n = r.need("FolderName");
            myRel(relId, me);
            // Names are unique per folder among visible entries, ignoring case.
            for (ObjectNode f : children(relId, parent)) if (f.path("Name").asText().equalsIgnoreCase(n)) throw bad("A file or folder with this name exists");
            ObjectNode f = Store.obj("Id", s.newId(), "RelationId", relId, "Name", n, "Type", "D", "ParentFolderId", parent, "AccessRight", "W",
                    "LastModifiedTimeUTC", Store.now(), "UploadedBy", name(me));
            // FullName is the name path without its leading slash, such as Docs/Reports.
            f.put("FullName", path(f, true).substring(1));
            s.list("vault").add(f);
            access(f, me, "N", null, n);
            return vaultView(f, name(me));
        });
        // part "File"; VersionedInd "Y" + CurrVersFileId: a new version of that file (its old content is kept as a version)
        mAuth.put("uploadVaultFile.php", (r, me) -> {
            String relId = r.need("RelationId"), folder = r.p.getOrDefault("FolderId", "0");
            myRel(relId, me);
            Blob b = upload(r);
            limits(me, b.data.length, false);
            if ("Y".equals(r.get("VersionedInd"))) {
                ObjectNode same = vfile(r.need("CurrVersFileId"), me);
                ObjectNode old = Store.pub(same);
                String oldId = s.newId();
                old.put("Id", oldId).put("_OldVersionOf", same.path("Id").asText());
                // The old bytes are copied to the new id before the new bytes overwrite the
                // current id; in the other order they would be lost.
                s.blobs.put(oldId, s.blobs.get(same.path("Id").asText()));
                s.list("vault").add(old);
                s.blobs.put(same.path("Id").asText(), b.data);
                same.put("LastModifiedTimeUTC", Store.now()).put("SizeMB", Store.sizeMb(b.data.length)).put("UploadedBy", name(me))
                        .put("MimeType", b.type).put("VersionText", r.get("VersionText"));
                access(same, me, "V", null, same.path("Name").asText());
                return uploaded(same, r);
            }
            String n = b.name;
            // A clash with a visible entry puts a counter before the extension: report.pdf becomes
            // report (2).pdf, then report (3).pdf. The counter goes before the last dot only, so
            // a.b.c becomes a.b (2).c, and a name without a dot gets it at the end.
            for (int i = 2; taken(relId, folder, n); i++) n = b.name.replaceFirst("(\\.[^.]*)?$", " (" + i + ")$1");
            ObjectNode f = store(relId, folder, b, n, me, false);
            access(f, me, "U", null, n);
            return uploaded(f, r);
        });
        mAuth.put("getVaultFileVersions.php", (r, me) -> {
            ObjectNode f = vfile(r.need("VaultFileId"), me);
            ArrayNode out = StubServer.JSON.createArrayNode();
            // The current file comes first, then the older versions in the reverse of the order
            // s.all returns them. The first of three old records is numbered 3, then 2 and 1,
            // while the current file is numbered 4 by vaultView.
            List<ObjectNode> old = s.all("vault", v -> f.path("Id").asText().equals(v.path("_OldVersionOf").asText()));
            out.add(vaultView(f, name(me)));
            Collections.reverse(old);
            for (int i = 0; i < old.size(); i++) {
                out.add(fileView(Store.pub(old.get(i)), name(me)).put("VersionedInd", "Y").put("CurrVersFileId", f.path("Id").asText())
                        .put("VersioningNo", String.valueOf(old.size() - i)).put("VersionText", "Version " + (old.size() - i)));
            }
            return Store.obj("FileList", out, "RelationId", f.path("RelationId").asText());
        });
        mAuth.put("downloadVaultFile.php", (r, me) -> {
            String id = r.get("VaultFileId");
            if (id == null) {
                // Without VaultFileId, FileEventId names a history item, and that item's FileId is
                // what gets downloaded.
                ObjectNode h = findItem(null, r.need("FileEventId"));
                if (h == null) throw bad("Unknown file event");
                id = h.path("ItemData").path("FileId").asText();
            }
            return download(id, me);
        });
        mAuth.put("canVaultFileBeDownloaded.php", (r, me) -> {
            ObjectNode f = vfile(r.need("VaultFileId"), me);
            // The URL carries the user name and token as query parameters, which Req reads like
            // any other parameter, so a plain GET can fetch the file.
            return Store.obj("DownloadMethodInd", "U", "DownloadUrl", s.baseUrl + "/ao_ws/api/downloadVaultFile.php?VaultFileId=" + f.path("Id").asText()
                    + "&UserName=" + name(me) + "&AuthToken=" + r.get("AuthToken"));
        });
        mAuth.put("getVaultFilePreview.php", (r, me) -> preview(vfile(r.need("VaultFileId"), me)));
        mAuth.put("getConverseFilePreview.php", (r, me) -> preview(vfile(r.need("ConverseFileId", "FileId"), me)));
        // Shared by four endpoint names. Each answers the download URL of the file named by
        // VaultFileId or FileId, with CanBeDownloadedFlag Y.
        H stream = (r, me) -> {
            ObjectNode f = vfile(r.get("VaultFileId") != null ? r.get("VaultFileId") : r.need("FileId"), me);
            return Store.obj("FileId", f.path("Id").asText(), "MediaStreamUrl", s.baseUrl + "/ao_ws/api/downloadVaultFile.php?VaultFileId=" + f.path("Id").asText()
                    + "&UserName=" + name(me) + "&AuthToken=" + r.get("AuthToken"), "FilePreviewInd", f.path("PreviewInd").asText("N"), "CanBeDownloadedFlag", "Y");
        };
        mAuth.put("getMediaStreamUrlForVaultFile.php", stream);
        mAuth.put("getMediaStreamUrlForConverseFile.php", stream);
        mAuth.put("getMediaStreamUrlForRecordingFile.php", stream);
        mAuth.put("canConverseFileBeDownloaded.php", stream);
        mAuth.put("editVaultFileDisplayInfo.php", (r, me) -> {
            ObjectNode f = vfile(r.need("VaultFileId"), me);
            String n = r.get("FileName"), before = f.path("Name").asText();
            if (n != null) {
                // A new name must not clash with another visible entry in the same folder; the
                // file's own current name may be kept.
                for (ObjectNode o : children(f.path("RelationId").asText(), f.path("ParentFolderId").asText())) if (o != f && o.path("Name").asText().equalsIgnoreCase(n)) throw bad("A file with this name exists");
                f.put("Name", n).put("FullName", path(f, true).substring(1));
            }
            f.put("LastModifiedTimeUTC", Store.now());
            // An R event is logged even when FileName is absent, with the same name before and
            // after.
            access(f, me, "R", before, f.path("Name").asText());
            return vaultView(f, name(me));
        });
        H delete = (r, me) -> {
            // Ids come from VaultFileIds and FolderId, as comma lists or numbered keys, plus the
            // FileId of each FileEventIds history item, skipping ones already listed. With no ids
            // at all the request is refused.
            List<String> ids = numbered(r, "VaultFileIds", "FolderId");
            for (String ev : numbered(r, "FileEventIds")) {
                ObjectNode h = findItem(null, ev);
                if (h != null && !ids.contains(h.path("ItemData").path("FileId").asText())) ids.add(h.path("ItemData").path("FileId").asText());
            }
            if (ids.isEmpty()) throw bad("Missing field VaultFileId");
            ArrayNode done = StubServer.JSON.createArrayNode();
            // Ids are checked and deleted one at a time, so a bad id later in the list fails after
            // earlier ones are already gone.
            for (String id : ids) {
                ObjectNode f = vfile(id, me);
                // A record with AccessRight R can be deleted only by its uploader; W records can
                // be deleted by any member.
                if ("R".equals(f.path("AccessRight").asText()) && !name(me).equals(f.path("UploadedBy").asText())) throw bad("You can't delete " + f.path("Name").asText());
                // The event is logged before deleteTree, while the record's fields are still
                // there.
                access(f, me, "X", f.path("Name").asText(), null);
                deleteTree(f);
                done.add(id);
            }
            return Store.obj("DeletedFileIds", done);
        };
        mAuth.put("deleteVaultFile.php", delete);
        mAuth.put("deleteVaultFileFolder.php", delete);
        // one version only: a deleted current version is replaced by its newest older one, the last uploaded (deleteVaultFile.php removes them all)
        mAuth.put("deleteVaultVersionedFile.php", (r, me) -> {
            ObjectNode f = vfile(r.need("VaultFileId"), me);
            access(f, me, "X", f.path("Name").asText(), null);
            ObjectNode prev = null;
            for (ObjectNode v : s.all("vault", v -> f.path("Id").asText().equals(v.path("_OldVersionOf").asText()))) prev = v;
            if (prev == null) {
                deleteTree(f);
            } else {
                for (String k : new String[]{"LastModifiedTimeUTC", "SizeMB", "MimeType", "UploadedBy", "VersionText"}) f.set(k, prev.get(k));
                // s.blobs.remove returns the old version's bytes, so they move to the current id
                // in one step.
                s.blobs.put(f.path("Id").asText(), s.blobs.remove(prev.path("Id").asText()));
                ObjectNode gone = prev;
                s.remove("vault", n -> n == gone);
            }
            return Store.obj("DeletedFileIds", List.of(f.path("Id").asText()));
        });
        mAuth.put("copyVaultFileToNewFolder.php", (r, me) -> moveOrCopy(r, me, true));
        mAuth.put("moveVaultFileToNewFolder.php", (r, me) -> moveOrCopy(r, me, false));
        mAuth.put("storeVaultFileAccessInfo.php", (r, me) -> {
            ObjectNode f = vfile(r.need("VaultFileId"), me);
            access(f, me, r.need("AccessType"), null, null);
            return ok();
        });
    }

    private boolean taken(String relId, String folder, String name) {
        for (ObjectNode f : children(relId, folder)) if (f.path("Name").asText().equalsIgnoreCase(name)) return true;
        return false;
    }

    /** The answer to one uploaded file (UploadResponseBody), with the file's own fields. */
    private ObjectNode uploaded(ObjectNode f, Req r) {
        // Per-user flags use the request's UserName, or the empty name when none is sent.
        return vaultView(f, r.get("UserName") == null ? "" : r.get("UserName")).put("FileId", f.path("Id").asText()).put("FileName", f.path("Name").asText())
                .put("FilePreviewInd", f.path("PreviewInd").asText("N")).put("MediaStreamUrl", s.baseUrl + "/ao_ws/api/downloadVaultFile.php?VaultFileId="
                        + f.path("Id").asText() + "&UserName=" + r.get("UserName") + "&AuthToken=" + r.get("AuthToken"));
    }

    /**
     * Works depth first: a folder's children and a file's old versions go before the record and
     * its bytes. History items are left as they are.
     */
    private void deleteTree(ObjectNode f) {
        String id = f.path("Id").asText();
        for (ObjectNode c : s.all("vault", c -> id.equals(c.path("ParentFolderId").asText()) || id.equals(c.path("_OldVersionOf").asText()))) deleteTree(c);
        s.remove("vault", n -> n == f);
        s.blobs.remove(id);
    }

    /**
     * Each file is checked in its own relationship, and the target relationship, NewRelationId or
     * the file's own, must also be one of the caller's. A move refuses a visible name clash in the
     * destination, while a copy is renamed Copy of instead. Both log an event with the old and new
     * paths.
     */
    private Object moveOrCopy(Req r, ObjectNode me, boolean copy) {
        List<String> ids = numbered(r, "VaultFileIds");
        String dest = r.get("NewFolderId") == null ? "0" : r.get("NewFolderId");
        ArrayNode out = StubServer.JSON.createArrayNode();
        for (String id : ids) {
            ObjectNode f = vfile(id, me);
            String relId = r.get("NewRelationId") == null ? f.path("RelationId").asText() : r.get("NewRelationId");
            myRel(relId, me);
            ObjectNode target = copy ? copyTree(f, relId, dest, me) : f;
            if (!copy) {
                for (ObjectNode o : children(relId, dest)) if (o != f && o.path("Name").asText().equalsIgnoreCase(f.path("Name").asText())) throw bad("A file with this name exists");
                String before = path(f, true);
                // moveTree only changes RelationId down the subtree; only f's ParentFolderId
                // changes, so its children keep their place under it.
                moveTree(f, relId);
                f.put("ParentFolderId", dest).put("FullName", path(f, true).substring(1));
                // before was computed before the move, so the event shows the old and new path.
                access(f, me, "M", before, path(f, true));
            } else {
                access(target, me, "C", path(f, true), path(target, true));
            }
            out.add(vaultView(target, name(me)).put("DestVaultFileId", target.path("Id").asText()).put("DestVaultFolderId", dest));
        }
        return Store.obj("FileList", out);
    }

    private void moveTree(ObjectNode f, String relId) {
        f.put("RelationId", relId);
        for (ObjectNode c : s.all("vault", c -> f.path("Id").asText().equals(c.path("ParentFolderId").asText()) || f.path("Id").asText().equals(c.path("_OldVersionOf").asText()))) moveTree(c, relId);
    }

    /**
     * Copies the record and, through clone, its bytes under a fresh id, uploaded by the caller
     * now, then copies the children beneath the new id. A name clash in the target folder puts
     * Copy of in front. Old versions and hidden entries are not copied, since children leaves them
     * out.
     */
    private ObjectNode copyTree(ObjectNode f, String relId, String parent, ObjectNode me) {
        ObjectNode c = Store.pub(f);
        String id = s.newId();
        c.put("Id", id).put("RelationId", relId).put("ParentFolderId", parent).put("UploadedBy", name(me)).put("LastModifiedTimeUTC", Store.now());
        for (ObjectNode o : children(relId, parent)) if (o.path("Name").asText().equalsIgnoreCase(c.path("Name").asText())) c.put("Name", "Copy of " + c.path("Name").asText());
        s.list("vault").add(c);
        c.put("FullName", path(c, true).substring(1));
        if (s.blobs.containsKey(f.path("Id").asText())) s.blobs.put(id, s.blobs.get(f.path("Id").asText()).clone());
        for (ObjectNode ch : children(f.path("RelationId").asText(), f.path("Id").asText())) copyTree(ch, relId, id, me);
        return c;
    }

    /**
     * An image with stored bytes is returned as stored. Anything else, including an image without
     * bytes, gets a drawn placeholder PNG, with a different band colour for PDF types.
     */
    private Blob preview(ObjectNode f) throws Exception {
        String type = f.path("MimeType").asText("");
        byte[] data = s.blobs.get(f.path("Id").asText());
        if (type.startsWith("image/") && data != null) return new Blob(f.path("Name").asText(), type, data);
        return new Blob(f.path("Name").asText() + ".png", "image/png", png(f.path("Name").asText(), type.contains("pdf") ? new Color(0xc0392b) : new Color(0x2e779e)));
    }

    /** A plain placeholder picture: a coloured band and the name. */
    static byte[] png(String text, Color color) throws Exception {
        BufferedImage img = new BufferedImage(240, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 300);
        g.setColor(color);
        g.fillRect(0, 0, 240, 70);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        // Names over 24 characters are cut to their first 24 before drawing.
        g.drawString(text.length() > 24 ? text.substring(0, 24) : text, 12, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- messages, drafts, quick emails, attachments

    private ArrayNode others(JsonNode rl, String me) {
        ArrayNode a = StubServer.JSON.createArrayNode();
        for (JsonNode m : rl.path("Members")) if (!me.equals(m.path("UserName").asText()) && !"R".equals(m.path("Status").asText())) a.add(member(m.path("UserName").asText()));
        return a;
    }

    /** The draft of prepareMessage (an email, a memo, a chat message): its id and the files uploaded to it. */
    private ObjectNode draft(String msgId, ObjectNode me, boolean create) {
        // Without a MsgId there is no draft, even when create is set.
        if (msgId == null) return null;
        ObjectNode d = s.find("drafts", n -> msgId.equals(n.path("MsgId").asText()) && name(me).equals(n.path("UserName").asText()));
        // Drafts are keyed by MsgId and user, so two users never share a draft; a new one starts
        // with no files.
        if (d == null && create) s.list("drafts").add(d = Store.obj("MsgId", msgId, "UserName", name(me), "FileInfoList", List.of()));
        return d;
    }

    /** The files of the draft, which now belong to the sent item; files asking for e-sign get the recipients. */
    private ArrayNode takeFiles(String msgId, ObjectNode me, ObjectNode rl, ArrayNode recipients) {
        ObjectNode d = draft(msgId, me, false);
        ArrayNode files = d == null ? StubServer.JSON.createArrayNode() : (ArrayNode) d.get("FileInfoList");
        for (JsonNode f : files) {
            ObjectNode v = s.byId("vault", f.path("Id").asText());
            if (v != null && v.has("_Hidden")) v.put("RelationId", rl.path("Id").asText()).put("MsgId", msgId);
            if ("Y".equals(f.path("ReqESignFlag").asText())) {
                ArrayNode es = ((ObjectNode) f).put("ESignStatusInd", "P").putArray("ESignRecipientList");
                for (JsonNode m : recipients) es.add(((ObjectNode) m.deepCopy()).put("ESignStatusInd", "P").put("HasDownloadedFlag", "N"));
            }
        }
        if (d != null) s.remove("drafts", n -> n == d);
        return files;
    }

    private ObjectNode message(ObjectNode me, ObjectNode rl, String type, String subject, String body, String msgId) {
        // Limits are checked first; the email cap applies only to type E.
        limits(me, 0, "E".equals(type));
        // A prepared MsgId is kept so takeFiles can find the draft's files; otherwise a new id is
        // used.
        String id = msgId != null ? msgId : s.newId();
        ObjectNode data = Store.obj("RelationId", rl.path("Id").asText(), "MsgId", id, "MsgIdent", id, "MsgType", type, "MsgOriginInd", "A",
                "MsgSubject", subject, "MsgBody", body, "SentStatus", "S", "CanDeleteFlag", "Y", "SentTimeUTC", Store.now(), "MsgRoleTimeUTC", String.valueOf(Store.now()),
                "Sender", member(name(me)));
        // Every other active member of the relationship receives the message; removed members do
        // not.
        ArrayNode to = others(rl, name(me));
        data.set("RecipientList", to);
        data.set("FileInfoList", takeFiles(msgId, me, rl, to));
        return addHistory("MsgItem", data);
    }

    private ObjectNode fileInfo(ObjectNode f, String reqESign) {
        // FullName is the bare name here, and ReqESignFlag defaults to N.
        return Store.obj("Id", f.path("Id").asText(), "Name", f.path("Name").asText(), "FullName", f.path("Name").asText(), "Type", "F",
                "PreviewInd", f.path("PreviewInd").asText("Y"), "SizeMB", f.path("SizeMB").asText(), "ReqESignFlag", reqESign == null ? "N" : reqESign);
    }

    /** A hidden copy of the vault file v (an attachment is one too), attached to the draft msgId. */
    private ObjectNode attachCopy(ObjectNode v, String msgId, String reqESign, ObjectNode me) {
        // The copy is stored hidden in folder -1 of the source file's relationship and is added to
        // the MsgId draft, which is created if needed.
        ObjectNode c = store(v.path("RelationId").asText(), "-1", new Blob(v.path("Name").asText(), v.path("MimeType").asText(null),
                s.blobs.getOrDefault(v.path("Id").asText(), new byte[0])), v.path("Name").asText(), me, true);
        ((ArrayNode) draft(msgId, me, true).get("FileInfoList")).add(fileInfo(c, reqESign));
        return c;
    }

    private void messages() {
        // reserves the id that uploads and the send refer to; a given MsgId is kept (a memo being edited keeps its files)
        mAuth.put("prepareMessage.php", (r, me) -> {
            String id = r.get("MsgId") != null ? r.get("MsgId") : s.newId();
            ObjectNode d = draft(id, me, true);
            if (r.get("RelationId") != null) d.put("RelationId", myRel(r.get("RelationId"), me).path("Id").asText());
            ObjectNode memo = s.find("memos", m -> id.equals(m.path("MsgId").asText()));
            if (memo != null && d.path("FileInfoList").isEmpty()) d.set("FileInfoList", memo.path("FileInfoList").deepCopy());
            return Store.obj("MsgId", id);
        });
        // part "File"; ConverseType, ConverseId (the MsgId), FilePos, ReqESignFlag
        mAuth.put("uploadConverseFile.php", (r, me) -> {
            Blob b = upload(r);
            limits(me, b.data.length, false);
            String relId = r.get("RelationId");
            if (relId != null) myRel(relId, me);
            // The file is stored hidden in folder -1, in RelationId when given, else with none
            // until takeFiles gives it the message's relationship. Without ConverseId no draft
            // lists it.
            ObjectNode f = store(relId, "-1", b, b.name, me, true);
            ObjectNode d = draft(r.get("ConverseId"), me, true);
            if (d != null) ((ArrayNode) d.get("FileInfoList")).add(fileInfo(f, r.get("ReqESignFlag")));
            return uploaded(f, r);
        });
        // a copy of the vault file attached to the message
        mAuth.put("obtainConverseFileFromVault.php", (r, me) -> {
            // A hidden copy of the vault file joins the draft, and an A event is logged on the
            // original vault file.
            ObjectNode v = vfile(r.need("VaultFileId"), me);
            ObjectNode c = attachCopy(v, r.need("ConverseId"), r.get("ReqESignFlag"), me);
            access(v, me, "A", null, null);
            return uploaded(c, r);
        });
        mAuth.put("downloadConverseFile.php", (r, me) -> {
            String id = r.need("FileId");
            // "Y" (a received email's file): the id may name the file's event, or the file itself
            ObjectNode h = "Y".equals(r.get("UseFileEventIdFlag")) ? findItem(null, id) : null;
            // Falls back to the id itself when no event matches or the event has no FileId.
            return download(h != null && h.path("ItemData").has("FileId") ? h.path("ItemData").path("FileId").asText() : id, me);
        });
        mAuth.put("downloadRecordingFile.php", (r, me) -> download(r.need("FileId"), me));
        mAuth.put("deleteConverseFile.php", (r, me) -> {
            String fileId = r.need("VaultFileId"), msgId = r.need("ConverseId");
            ObjectNode item = findItem(null, msgId);
            // The list to change is the sent item's, else the draft's, but a memo with that MsgId
            // takes precedence over both.
            ArrayNode files = item != null ? (ArrayNode) item.get("ItemData").path("FileInfoList")
                    : draft(msgId, me, false) != null ? (ArrayNode) draft(msgId, me, false).get("FileInfoList") : null;
            ObjectNode memo = s.find("memos", m -> msgId.equals(m.path("MsgId").asText()));
            if (memo != null) files = (ArrayNode) memo.get("FileInfoList");
            if (item != null) myRel(item.path("ItemData").path("RelationId").asText(), me);
            // Runs backwards so that removing an entry does not shift entries not yet checked;
            // every entry with the id is dropped.
            for (int i = files == null ? -1 : files.size() - 1; i >= 0; i--) if (fileId.equals(files.get(i).path("Id").asText())) files.remove(i);
            ObjectNode f = s.byId("vault", fileId);
            // Only a hidden attachment record is deleted; a visible vault file stays.
            if (f != null && f.has("_Hidden")) deleteTree(f);
            return ok();
        });
        mAuth.put("storeConverseFileAccessInfo.php", (r, me) -> {
            ObjectNode f = vfile(r.need("VaultFileId"), me);
            f.withObjectProperty("_downloadedBy").put(name(me), Store.now());
            // Logs a D event of type ConvFileAccessItem in RelationId when sent, else in the
            // file's own relationship.
            addHistory("ConvFileAccessItem", Store.obj("RelationId", r.p.getOrDefault("RelationId", f.path("RelationId").asText()), "HistId", s.newId(),
                    "AccessedBy", name(me), "AccessInd", "D", "AccessTimeUTC", Store.now(), "UserRoleInd", "A", "FileId", f.path("Id").asText(), "FileName", f.path("Name").asText(),
                    "FileType", f.path("Type").asText(), "MsgId", r.get("ConverseId"), "ConverseType", r.get("ConverseType")));
            return ok();
        });
        // FileIds (comma-separated) of an email or chat, copied into the root of the relationship's vault
        mAuth.put("transferConverseFileToVault.php", (r, me) -> {
            String relId = r.need("RelationId");
            myRel(relId, me);
            for (String id : numbered(r, "FileIds")) {
                // Each file is copied with copyTree into folder 0 of the target. Removing _Hidden
                // and MsgId makes the copy an ordinary visible vault file, and FullName becomes
                // the bare name at the root.
                ObjectNode c = copyTree(vfile(id, me), relId, "0", me);
                c.remove(List.of("_Hidden", "MsgId"));
                c.put("FullName", c.path("Name").asText());
                access(c, me, "U", null, c.path("Name").asText());
            }
            return ok();
        });
        // multipart: RelationId, MsgType, MsgSubject, MsgBody, MsgId
        mAuth.put("sendMessage.php", (r, me) -> {
            ObjectNode rl = myRel(r.need("RelationId"), me);
            // MsgType defaults to E, and the answer carries the stored MsgId.
            ObjectNode item = message(me, rl, r.p.getOrDefault("MsgType", "E"), r.get("MsgSubject"), r.get("MsgBody"), r.get("MsgId"));
            return Store.obj("MsgId", itemId(item), "RelationId", rl.path("Id").asText());
        });
        // multipart: EmailSubject, EmailBody, RelDisplayName, MsgId, InternalOnlyFlag, TrustedDomainFwdInd and the recipients
        // RelationIdN, UserNameN, EmailAddressN + PersonalNameN, MobileNumberN + PersonalNameN. The email goes to the relationship
        // its MsgId was prepared for, else to a single existing one, else all go to one new relationship and people outside the
        // company are invited to it. A forward adds SrcConverseType and SrcConverseId (the forwarded item) and ConvFileIds
        // (";"-separated: its files, or vault files), copied onto the email.
        mAuth.put("sendQuickEmail.php", (r, me) -> {
            List<String> relIds = numbered(r, "RelationId");
            ObjectNode rl;
            // others is true when any person is named directly by user name, email or mobile,
            // which stops a single given relationship from being reused.
            boolean others = !numbered(r, "UserName").isEmpty() || !numbered(r, "EmailAddress").isEmpty() || !numbered(r, "MobileNumber").isEmpty();
            List<String> users = numbered(r, "UserName");
            // One UserName alone, with no relationship, email or mobile, reuses an existing
            // COLLEAGUE relationship with exactly two member entries that both users are active
            // in.
            ObjectNode pair = relIds.isEmpty() && users.size() == 1 && numbered(r, "EmailAddress").isEmpty() && numbered(r, "MobileNumber").isEmpty()
                    ? s.find("relationships", n -> "COLLEAGUE".equals(n.path("TypeIdent").asText())
                    && isMember(n, name(me)) && isMember(n, users.get(0)) && n.path("Members").size() == 2) : null;
            ObjectNode prepared = draft(r.get("MsgId"), me, false);
            if (prepared != null && prepared.hasNonNull("RelationId")) {
                rl = myRel(prepared.path("RelationId").asText(), me);
            } else if (relIds.size() == 1 && !others || pair != null) {
                rl = pair != null ? pair : myRel(relIds.get(0), me);
            } else {
                if (relIds.isEmpty() && !others) throw bad("Please add a recipient");
                String dn = r.get("RelDisplayName");
                // The new relationship is a TEAM with the caller as manager. All active members of
                // each given relationship join, then the direct recipients are added through
                // invitees.
                rl = Store.obj("Id", s.newId(), "TypeIdent", "TEAM", "DisplayName", dn == null ? "Quick email" : dn, "Status", "A", "NameEntered", dn == null ? "N" : "Y",
                        "IsClientDefault", "N", "ScopeId", "1");
                rl.set("Members", StubServer.JSON.valueToTree(List.of(Map.of("UserName", name(me), "Status", "A", "Managed", "Y", "FavoriteInd", "N"))));
                s.list("relationships").add(rl);
                for (String id : relIds) for (JsonNode m : myRel(id, me).path("Members")) if (!"R".equals(m.path("Status").asText())) join(rl, m.path("UserName").asText(), me);
                invitees(r, rl, me);
                // Two member entries and no outside invitees make it a COLLEAGUE pair instead.
                // Without RelDisplayName its name stays unentered, so apiRel shows the other
                // person's name.
                if (rl.path("Members").size() == 2 && numbered(r, "EmailAddress").isEmpty() && numbered(r, "MobileNumber").isEmpty()) {
                    rl.put("TypeIdent", "COLLEAGUE");
                }
            }
            // ConvFileIds are attached as hidden copies to the MsgId draft before the message is
            // built, so takeFiles picks them up. MsgId is required only when there are such ids.
            for (String id : r.p.getOrDefault("ConvFileIds", "").split(";")) if (!id.isBlank()) attachCopy(vfile(id, me), r.need("MsgId"), null, me);
            ObjectNode item = message(me, rl, "E", r.get("EmailSubject"), r.get("EmailBody"), r.get("MsgId"));
            ((ObjectNode) item.path("ItemData")).put("InternalOnlyFlag", r.get("InternalOnlyFlag")).put("TrustedDomainFwdInd", r.get("TrustedDomainFwdInd"));
            // Each invitation with an email in this relationship gets the email's subject and body
            // by mail, on every email sent here, pending or not.
            for (ObjectNode i : s.all("invites", i -> rl.path("Id").asText().equals(i.path("RelationId").asText()) && i.hasNonNull("EmailAddress"))) {
                s.mail(i.path("EmailAddress").asText(), item.path("ItemData").path("MsgSubject").asText(), item.path("ItemData").path("MsgBody").asText());
            }
            return Store.obj("RelationId", rl.path("Id").asText(), "RelDisplayName", apiRel(rl, name(me)).path("DisplayName").asText(), "MsgId", itemId(item));
        });
        mAuth.put("deleteMessage.php", (r, me) -> {
            // Deletion is per user: the caller's name goes into _deletedFor, which visibleHistory
            // filters on, so other members still see the message.
            ObjectNode item = findItem("MsgItem", r.need("MsgId"));
            if (item == null) throw bad("Unknown message");
            myRel(item.path("ItemData").path("RelationId").asText(), me);
            item.withObjectProperty("ItemData").withObjectProperty("_deletedFor").put(name(me), Store.now());
            return ok();
        });
    }

    // ---------------------------------------------------------------- memos (diary messages, ConverseType "D"), e-sign, calls and meetings

    private void office() {
        mAuth.put("getMemoList.php", (r, me) -> {
            // Without RelationId, lists memos of every relationship the caller is active in; with
            // it, that relationship's memos once membership is checked. SearchText matches subject
            // and body together, ignoring case.
            String relId = r.get("RelationId") == null ? null : myRel(r.get("RelationId"), me).path("Id").asText(), q = r.get("SearchText");
            ArrayNode out = StubServer.JSON.createArrayNode();
            for (ObjectNode m : s.all("memos", m -> relId == null ? isMember(rel(m.path("RelationId").asText()), name(me)) : relId.equals(m.path("RelationId").asText()))) {
                if (q == null || (m.path("MsgSubject").asText() + " " + m.path("MsgBody").asText()).toLowerCase().contains(q.toLowerCase())) out.add(Store.pub(m));
            }
            return Store.obj("MemoList", out);
        });
        // creates the memo, or replaces it when MsgId already names one
        mAuth.put("sendDiaryMessage.php", (r, me) -> {
            String id = r.get("MsgId") != null ? r.get("MsgId") : s.newId();
            ObjectNode m = s.find("memos", n -> id.equals(n.path("MsgId").asText()));
            // The relationship is RelationId if sent, else the existing memo's, else the caller's
            // own SOLO area.
            ObjectNode rl = myRel(r.get("RelationId") != null ? r.get("RelationId") : m != null ? m.path("RelationId").asText()
                    : s.find("relationships", n -> "SOLO".equals(n.path("TypeIdent").asText()) && isMember(n, name(me))).path("Id").asText(), me);
            if (m == null) s.list("memos").add(m = Store.obj("MsgId", id, "CreatedBy", name(me), "CreatedTimeUTC", Store.now(), "FileInfoList", List.of()));
            // Subject, body and relationship are overwritten on every save, while the creator and
            // creation time stay as first recorded.
            m.put("RelationId", rl.path("Id").asText()).put("MsgSubject", r.get("MsgSubject")).put("MsgBody", r.get("MsgBody")).put("UpdateTimeUTC", Store.now());
            // Files are taken from the draft only when one exists for this id, so a save without
            // prepareMessage keeps the memo's files. takeFiles gets no recipients, so e-sign files
            // get an empty recipient list.
            if (draft(id, me, false) != null) m.set("FileInfoList", takeFiles(id, me, rl, StubServer.JSON.createArrayNode()));
            return ok().put("MsgId", id);
        });
        mAuth.put("deleteMemo.php", (r, me) -> {
            String id = r.need("MsgId");
            ObjectNode m = s.find("memos", n -> id.equals(n.path("MsgId").asText()));
            if (m == null) throw bad("Unknown memo");
            // Any active member of the memo's relationship may delete it, not only its creator.
            // Its attached records stay in the vault.
            myRel(m.path("RelationId").asText(), me);
            s.remove("memos", n -> n == m);
            return ok();
        });
        // FileIds: the e-sign email that asked for those files and their recipients
        mAuth.put("getESignInfo.php", (r, me) -> {
            // Searches the caller's visible history for e-sign files among FileIds. The scan runs
            // newest first and overwrites msgId, so the answer names the oldest matching item,
            // while recipients of all matches are gathered.
            List<String> ids = numbered(r, "FileIds");
            ArrayNode recipients = StubServer.JSON.createArrayNode();
            String msgId = null;
            for (ObjectNode h : visibleHistory(me, null)) {
                for (JsonNode f : h.path("ItemData").path("FileInfoList")) {
                    if (!ids.contains(f.path("Id").asText()) || !"Y".equals(f.path("ReqESignFlag").asText())) continue;
                    msgId = itemId(h);
                    for (JsonNode e : f.path("ESignRecipientList")) recipients.add(e);
                }
            }
            if (msgId == null) throw bad("No e-sign request for these files");
            return Store.obj("MsgId", msgId, "RecipientList", recipients);
        });
        // ESignAction "A" accept, "R" reject, by SigningBy (the user)
        mAuth.put("updConverseFileESignStatus.php", (r, me) -> {
            // The caller's own entry must still be P. A accepts and any other action rejects. Only
            // the first file entry where the caller is a recipient is changed before returning.
            String fileId = r.need("FileId"), action = r.need("ESignAction");
            for (ObjectNode h : visibleHistory(me, null)) {
                for (JsonNode f : h.path("ItemData").path("FileInfoList")) {
                    if (!fileId.equals(f.path("Id").asText())) continue;
                    for (JsonNode e : f.path("ESignRecipientList")) {
                        if (!name(me).equals(e.path("UserName").asText())) continue;
                        if (!"P".equals(e.path("ESignStatusInd").asText())) throw bad("This file was already signed or rejected");
                        ((ObjectNode) e).put("ESignStatusInd", "A".equals(action) ? "A" : "R").put("ESignStatusTimeUTC", String.valueOf(Store.now()))
                                .put("ESignIPAddress", "127.0.0.1").put("ESignAccessDesc", "Android app");
                        // The overall status becomes A only when every recipient accepted, R when
                        // any rejected, else P: recipients at A, R and P give R.
                        boolean all = true, rejected = false;
                        for (JsonNode o : f.path("ESignRecipientList")) {
                            all &= "A".equals(o.path("ESignStatusInd").asText());
                            rejected |= "R".equals(o.path("ESignStatusInd").asText());
                        }
                        ((ObjectNode) f).put("ESignStatusInd", all ? "A" : rejected ? "R" : "P");
                        // The message's UpdateTimeUTC is raised so getWhatsChanged reports it
                        // again.
                        h.withObjectProperty("ItemData").put("UpdateTimeUTC", Store.now());
                        // the signature or refusal, as an event of the email's file ("S")
                        addHistory("ConvFileAccessItem", Store.obj("RelationId", h.path("ItemData").path("RelationId").asText(), "HistId", s.newId(),
                                "AccessedBy", name(me), "AccessInd", "S", "AccessSubInd", "F", "AccessTimeUTC", Store.now(), "UserRoleInd", "A", "FileId", fileId,
                                "FileName", f.path("Name").asText(), "FullName", f.path("FullName").asText(), "FileType", "F", "MsgId", itemId(h), "ConverseType", "E"));
                        return ok();
                    }
                }
            }
            throw bad("You were not asked to sign this file");
        });
        // a meeting planned in a relationship: its other members get the invitation by mail
        mAuth.put("sendMeetingInvitation.php", (r, me) -> {
            ObjectNode rl = myRel(r.need("RelationId"), me);
            String subject = r.need("MeetingSubject"), id = s.newId();
            // MeetingStartTimeUTC arrives in milliseconds and is stored in seconds. The room name
            // joins the relationship id and that start.
            long start = Long.parseLong(r.need("MeetingStartTimeUTC")) / 1000;
            s.list("meetings").add(Store.obj("Id", id, "RelationId", rl.path("Id").asText(), "Title", subject, "RoomName", "demo-" + rl.path("Id").asText() + "-" + start,
                    "StartTimeUTC", start, "DurationMins", Integer.parseInt(r.need("MeetingDurationMins")), "InProgressFlag", "N", "Participants", List.of(), "InvitedBy", name(me)));
            // The meeting is stored as not in progress; only other members who have a user record
            // get the mail.
            for (JsonNode m : others(rl, name(me))) {
                ObjectNode u = s.user(m.path("UserName").asText());
                if (u != null) s.mail(u.path("EmailAddress").asText(), "Meeting invitation: " + subject, display(name(me)) + " invites you to a meeting at " + start + " (UTC s)");
            }
            return ok().put("MeetingId", id);
        });
        // a voice message: the recording (part "File") is kept, then storeRecordMessageInfo.php puts it in the history
        mAuth.put("uploadLocalMsgRecording.php", (r, me) -> {
            Blob b = upload(r);
            limits(me, b.data.length, false);
            // The recording is stored hidden in folder -1 of the checked relationship and is not
            // yet in any history.
            ObjectNode f = store(myRel(r.need("RelationId"), me).path("Id").asText(), "-1", b, b.name, me, true);
            return Store.obj("FileId", f.path("Id").asText(), "FileName", f.path("Name").asText());
        });
        mAuth.put("storeRecordMessageInfo.php", (r, me) -> {
            ObjectNode rl = myRel(r.need("RelationId"), me), f = vfile(r.need("FileId"), me);
            String id = s.newId();
            // Builds a RecordMsgItem with MsgType R from the uploaded recording. Duration defaults
            // to 0, and the file is tagged with the new MsgId.
            ObjectNode data = Store.obj("RelationId", rl.path("Id").asText(), "MsgId", id, "MsgType", "R", "MsgSubject", r.p.getOrDefault("MsgSubject", "Voice message"),
                    "SentTimeUTC", Store.now(), "Duration", Integer.parseInt(r.p.getOrDefault("Duration", "0")), "FileId", f.path("Id").asText(),
                    "FileName", f.path("Name").asText(), "Sender", member(name(me)));
            data.set("RecipientList", others(rl, name(me)));
            f.put("MsgId", id);
            addHistory("RecordMsgItem", data);
            return Store.obj("MsgId", id);
        });
        mAuth.put("getMeetingsInProgress.php", (r, me) -> {
            ArrayNode out = StubServer.JSON.createArrayNode();
            // Lists only meetings marked in progress whose relationship the caller is active in.
            for (ObjectNode m : s.all("meetings", m -> "Y".equals(m.path("InProgressFlag").asText()) && isMember(rel(m.path("RelationId").asText()), name(me)))) out.add(Store.pub(m));
            return Store.obj("MeetingList", out);
        });
        // a call (or meeting) of a relationship: joined while in progress, otherwise a new one
        mAuth.put("getAddLiveInitInfo.php", (r, me) -> {
            ObjectNode rl = myRel(r.need("RelationId"), me);
            // An in-progress meeting of the relationship is reused. Otherwise a new record is
            // made, not in progress until storeCallInfo receives S or A, with a room name built
            // from the relationship id and the current time.
            ObjectNode m = s.find("meetings", n -> rl.path("Id").asText().equals(n.path("RelationId").asText()) && "Y".equals(n.path("InProgressFlag").asText()));
            if (m == null) {
                s.list("meetings").add(m = Store.obj("Id", s.newId(), "RelationId", rl.path("Id").asText(), "Title", apiRel(rl, name(me)).path("DisplayName").asText(),
                        "RoomName", "demo-" + rl.path("Id").asText() + "-" + Store.now(), "StartTimeUTC", Store.now(), "InProgressFlag", "N", "Participants", List.of()));
            }
            return Store.obj("CallId", m.path("Id").asText(), "RoomName", m.path("RoomName").asText(), "ServerUrl", s.baseUrl + "/meet/");
        });
        // CallStatus "S" started, "A" accepted, "R" rejected, "E" ended: the call's history item follows it
        mAuth.put("storeCallInfo.php", (r, me) -> {
            ObjectNode rl = myRel(r.need("RelationId"), me);
            String id = r.need("CallId"), status = r.need("CallStatus");
            ObjectNode m = s.byId("meetings", id);
            if (m == null) throw bad("Unknown call " + id);
            ArrayNode people = m.withArrayProperty("Participants");
            ObjectNode item = findItem("CallItem", id);
            // The first status report for a CallId creates its CallItem, with EventId equal to the
            // CallId, the caller as initiator and the other active members as receivers.
            if (item == null) {
                ObjectNode data = Store.obj("RelationId", rl.path("Id").asText(), "EventId", id, "EventType", "C", "MediaType", "V", "Status", "S",
                        "StartTimeUTC", Store.now(), "Duration", 0, "AnsweredInd", "N", "InitiatorName", display(name(me)), "RecordFlag", "N", "ConfCallInd", "N");
                data.set("ReceiverList", others(rl, name(me)));
                item = addHistory("CallItem", data);
            }
            ObjectNode d = (ObjectNode) item.get("ItemData");
            // S and A add the caller to Participants once and mark the meeting in progress. A also
            // marks the call answered, and a conference when more than two take part.
            if ("S".equals(status) || "A".equals(status)) {
                if (!inList(people, name(me))) people.add(name(me));
                m.put("InProgressFlag", "Y");
                if ("A".equals(status)) d.put("AnsweredInd", "Y").put("ConfCallInd", people.size() > 2 ? "Y" : "N");
            } else {
                // Any other status removes the caller from Participants.
                for (int i = people.size() - 1; i >= 0; i--) if (people.get(i).asText().equals(name(me))) people.remove(i);
                // Reads as one or no participant left, or R before anyone answered. Then the
                // meeting stops, Participants is cleared, and the call gets Status R or E and a
                // Duration in seconds since its start. With two participants, the first E ends the
                // call.
                if (people.size() <= 1 || "R".equals(status) && !"Y".equals(d.path("AnsweredInd").asText())) {
                    m.put("InProgressFlag", "N");
                    people.removeAll();
                    d.put("Status", "R".equals(status) ? "R" : "E").put("Duration", Store.now() - d.path("StartTimeUTC").asLong());
                }
            }
            d.put("UpdateTimeUTC", Store.now());
            return ok();
        });
        // events created or changed after SinceTimeUTC (ms)
        mAuth.put("getWhatsChanged.php", (r, me) -> {
            // SinceTimeUTC is in milliseconds while stored times are in seconds, hence the
            // division: 5000 ms compares as 5 s.
            long since = Long.parseLong(r.p.getOrDefault("SinceTimeUTC", "0")) / 1000;
            ArrayNode out = StubServer.JSON.createArrayNode();
            // Items whose UpdateTimeUTC is at or after since are returned newest first; an item
            // without UpdateTimeUTC falls back to itemTime.
            for (ObjectNode h : visibleHistory(me, null)) if (h.path("ItemData").path("UpdateTimeUTC").asLong(itemTime(h)) >= since) out.add(view(h, name(me)));
            return Store.obj("ConverseHistList", out);
        });
    }
}
