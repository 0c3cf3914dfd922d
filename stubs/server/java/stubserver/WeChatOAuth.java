// Stand-in for WeChat's OAuth sign-in service (the api.weixin.qq.com endpoints the app calls after the
// WeChat SDK hands it an auth code): /sns/oauth2/access_token and /sns/userinfo. The openid is derived
// from the code, so the same code always gives the same openid.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Req;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each code gets a fresh random token mapped to its openid, which userinfo looks up; tokens never
 * expire despite expires_in, unlike WeChat, where they lapse.
 */
final class WeChatOAuth {
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();   // access_token -> openid

    /** The answer for /sns/<path>, or null for an unknown path. */
    JsonObject handle(String path, Req q) {
        if (path.equals("oauth2/access_token")) {
            String code = q.str("code");
            // Secret and grant_type are ignored and codes can be reused, unlike WeChat, which
            // requires both and accepts each code once.
            if (empty(q.str("appid"))) return error(41002, "appid missing");
            if (empty(code)) return error(41008, "missing code");
            String openid = "o" + hash("openid:" + code).substring(0, 27), token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, openid);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 7200);
            o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("openid", openid);
            o.addProperty("scope", "snsapi_userinfo");
            o.addProperty("unionid", unionid(openid));
            return o;
        }
        if (path.equals("userinfo")) {
            String openid = q.str("access_token") == null ? null : tokens.get(q.str("access_token"));
            if (openid == null) return error(40001, "invalid credential");
            if (!openid.equals(q.str("openid"))) return error(40003, "invalid openid");
            JsonObject o = new JsonObject();
            o.addProperty("openid", openid);
            o.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
            o.addProperty("sex", 1);
            o.addProperty("language", "zh_CN");
            o.addProperty("city", "Beijing");
            o.addProperty("province", "Beijing");
            o.addProperty("country", "CN");
            o.addProperty("headimgurl", "/files/avatar.png");
            o.add("privilege", new JsonArray());
            o.addProperty("unionid", unionid(openid));
            return o;
        }
        return null;
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static String unionid(String openid) { return "u" + hash("unionid:" + openid).substring(0, 27); }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
