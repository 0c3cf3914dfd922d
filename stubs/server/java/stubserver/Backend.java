// Stand-in for the app's backend: the API endpoints the app calls (api/ApiService.kt, paths under
// /meepo_salt/), answered from the seed data (data/seed.json) and from state kept in memory (users,
// verification codes, WeChat bindings, profile edits and avatars, comments, likes, collections, sign-ups,
// emergency SMS templates, view counts). It also stands in for the SMS gateway: codes are printed.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request path maps to a Route in routes. handle picks the route, and the route reads
 * parameters through Req, reads or changes seed objects and the in-memory collections, and returns
 * a Reply. A Reply is 200 with a message, or 201 for a cancelled like and an unbound WeChat
 * sign-in; failures throw ApiError(500, message). Seed lists are read live from the JsonObject, so
 * counters written into seed items (count, joinCount) appear in later lists and details.
 */
final class Backend {
    private interface Route { Reply handle(Req q); }

    /**
     * Turns one seed item into the JSON shape one of the app's beans expects; the constants
     * further down are the shapes.
     */
    private interface Shape { JsonElement of(JsonObject item); }

    /**
     * The parsed seed data, whose lists are read on every call through list, so any field written
     * into its objects lasts as long as this Backend.
     */
    private final JsonObject seed;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    /**
     * Maps ID to the very seed objects of the content lists, the same instances list returns, so a
     * count raised through byId shows in list replies too. When two lists share an ID, the later
     * list's item wins.
     */
    private final Map<String, JsonObject> byId = new HashMap<String, JsonObject>();
    /**
     * Users by ID in insertion order (seed users first, then created ones), which is the order
     * byName and byWx search in.
     */
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    /**
     * codeFor and upload read these two maps without the lock that handle holds, so they are
     * concurrent maps.
     */
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    /**
     * Deep copies of the seed comments plus new ones in insertion order; the comment lists reverse
     * them for newest first.
     */
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    /**
     * Keys "userId|type|entityId" as built by entityKey; a key's presence means that user likes
     * that item.
     */
    private final Set<String> likes = new HashSet<String>();
    private final List<String> collects = new ArrayList<String>();   // "userId|type|entityId", oldest first
    /**
     * Sign-ups for both activities and travels, told apart by kind; the target's ID is stored as
     * activityId for both.
     */
    private final List<JsonObject> signUps = new ArrayList<JsonObject>();
    private final List<JsonObject> sms = new ArrayList<JsonObject>();
    private final Random random = new Random();
    /**
     * One counter shared by new user, comment, sign-up, SMS and avatar IDs. Starting at 100, the
     * first new user is U101, and IDs of one kind skip the numbers taken by the others.
     */
    private int seq = 100;

    Backend(JsonObject seed) {
        this.seed = seed;
        for (String k : new String[]{"news", "stars", "activities", "travels", "subjects", "life", "livingMuseum",
                "civilian", "testGoods", "goods", "classArticles"})
            for (JsonObject o : list(k)) byId.put(s(o, "ID"), o);
        // Seed users are rebuilt through newUser so each gets the standard fields, and then only
        // nickName, photo and address are copied over from the seed entry.
        for (JsonObject u : list("users")) {
            JsonObject user = newUser(s(u, "ID"), s(u, "username"));
            user.addProperty("nickName", s(u, "nickName"));
            info(user).addProperty("photo", s(u, "photo"));
            info(user).addProperty("address", s(u, "address"));
        }
        // Copies, so the comment list can grow without touching the seed array.
        for (JsonObject c : list("comments")) comments.add(c.deepCopy());
        routes();
    }

    /**
     * Exact paths are tried first; unknown paths give null for the caller to answer. Synchronized,
     * so routes run one at a time over the shared collections and seed objects.
     */
    synchronized Reply handle(String path, Req q) {
        Route r = routes.get(path);
        // Comment lists carry the target ID in the path. For example, "tv/show/comment/show/S1"
        // cut past its 21-character prefix gives S1.
        if (r == null && path.startsWith("tv/show/comment/show/")) r = comments("stars", path.substring(21));
        if (r == null && path.startsWith("tv/subject/comment/show/")) r = comments("subjects", path.substring(24));
        return r == null ? null : r.handle(q);
    }

    /**
     * The last code sent to a phone and not yet used, or null.
     */
    String codeFor(String phone) { return codes.get(phone); }

    /**
     * The avatar bytes stored by updateUserPhoto under the file name that ends its /files/ path.
     */
    byte[] upload(String name) { return uploads.get(name); }

    /** A small HTML page for a seed item (article, good, class...), the target of articleUrl/contentUrl/url links. */
    synchronized String page(String id) {
        JsonObject o = byId.get(id);
        if (o == null) return null;
        String title = o.has("title") ? s(o, "title") : s(o, "name");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + s(o, "content") + "</body></html>";
    }

    private void routes() {
        // ---- version, help, home, mall
        routes.put("tv/user/android/version", q -> {
            // Reports the seed version's status, and its apk field as url.
            JsonObject v = seed.getAsJsonObject("version"), o = new JsonObject();
            o.addProperty("status", s(v, "status"));
            o.addProperty("url", s(v, "apk"));
            return ok(o);
        });
        routes.put("tv/user/help", q -> ok(seed.get("help").deepCopy()));
        Route home = q -> {
            JsonObject o = new JsonObject();
            o.add("banners", all(list("homeBanners"), COPY));
            List<JsonObject> articles = new ArrayList<JsonObject>();
            // The first four news items outside channel 5 become the home articles.
            for (JsonObject n : list("news")) if (articles.size() < 4 && !"5".equals(s(n, "channelId"))) articles.add(n);
            o.add("articles", all(articles, NEWS));
            // Only activities with status "1" reach the home page.
            o.add("activitys", all(where("activities", "status", "1"), ACTIVITY));
            o.add("shops", all(list("goods"), GOOD));
            return ok(o);
        };
        routes.put("tv/index/list", home);
        routes.put("v2/feed", home);
        routes.put("tv/shop/index", q -> {
            JsonObject o = new JsonObject();
            // At most two test goods; the min keeps subList in range when the seed has fewer.
            o.add("testgoods", all(list("testGoods").subList(0, Math.min(2, list("testGoods").size())), TEST_GOOD));
            o.add("adList", all(list("mallAds"), COPY));
            o.add("topList", all(list("goods"), GOOD));
            return ok(o);
        });

        // ---- news, shop (channel 5), civilian service, living museum, 京味儿汇, test goods
        routes.put("tv/article/newsChannel", listRoute("newsChannels", COPY));
        routes.put("tv/article/banner", listRoute("newsBanners", COPY));
        routes.put("tv/article/newsByChannelId", q -> ok(page(q, where("news", "channelId", q.need("channelId")), NEWS)));
        // With no userId, flags builds the key "null|0|ID", which matches no stored like or
        // collect unless some user's ID is the text null, so both flags stay 0.
        routes.put("tv/article/newsDetail", q -> ok(newsDetail(item("news", q.need("ID")), q.str("userId"), "0")));
        routes.put("tv/convenience/list", pagedRoute("civilian", NEWS));
        // Without a type, newsDetail skips flags, so collect and like stay 0.
        routes.put("tv/convenience/detail", q -> ok(newsDetail(item("civilian", q.need("ID")), null, null)));
        routes.put("tv/life/newlist", pagedRoute("livingMuseum", NEWS));
        routes.put("tv/life/list", q -> {
            int type = q.needInt("type");
            // Type 0 lists every life item; any other type keeps only items whose type text
            // matches, so type 2 keeps those whose type is "2".
            return ok(page(q, type == 0 ? list("life") : where("life", "type", String.valueOf(type)), LIFE));
        });
        routes.put("tv/life/detail", q -> {
            String id = q.need("ID");
            JsonObject o = byId.get(id);
            // byId alone would also find news or goods, so the item must also be in the life or
            // living-museum list.
            if (o == null || !(list("life").contains(o) || list("livingMuseum").contains(o))) throw new ApiError(500, "内容不存在");
            JsonObject d = newsDetail(o, null, null);   // NewsDetailBean (生活馆) and JingWeiErBean (京味儿汇) fields
            d.addProperty("picUrl", s(o, "picUrl"));
            // Items that carry no status are reported as status 1.
            d.addProperty("status", o.has("status") ? o.get("status").getAsInt() : 1);
            return ok(d);
        });
        routes.put("tv/shop/testgood/list", pagedRoute("testGoods", TEST_GOOD));
        routes.put("tv/article/addcount", q -> {
            JsonObject o = byId.get(q.need("ID"));
            if (o == null || !o.has("count")) throw new ApiError(500, "内容不存在");
            // Writes into the seed object itself, so later lists and details see the raised count;
            // a count of 41 becomes 42, and 42 is the reply's data.
            o.addProperty("count", o.get("count").getAsInt() + 1);
            return ok(new JsonPrimitive(o.get("count").getAsInt()));
        });

        // ---- stars (民星汇)
        routes.put("tv/showType/list", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : list("starChannels")) {
                JsonObject o = c.deepCopy();
                // Adds the value again under sortId, leaving sortID in place as well.
                o.addProperty("sortId", c.get("sortID").getAsInt());
                a.add(o);
            }
            return ok(a);
        });
        routes.put("tv/show/banner", listRoute("starBanners", COPY));
        routes.put("tv/show/typeList", q -> ok(page(q, where("stars", "typeId", q.need("typeId")), STAR)));
        routes.put("tv/show/detail", q -> {
            JsonObject o = item("stars", q.need("ID"));
            JsonObject d = pick(o, "ID", "audioUrl", "author", "content", "count", "createTime", "description", "name", "time", "type", "typeId");
            d.addProperty("banner", 0);
            // sortID is the item's 1-based place in the stars list; banner 0 and the empty userId
            // are fixed values.
            d.addProperty("sortID", list("stars").indexOf(o) + 1);
            d.addProperty("userId", "");
            JsonArray res = new JsonArray();
            int i = 0;
            // Each resource path becomes an object with ID "starID-n" counting from 1 and ext
            // taken from the text after the last dot. For example, S1's second path a.mp3 gives ID
            // S1-2 and ext mp3.
            for (JsonElement p : o.getAsJsonArray("resources")) {
                JsonObject r = new JsonObject();
                r.addProperty("ID", s(o, "ID") + "-" + (++i));
                r.addProperty("createTime", s(o, "createTime"));
                r.addProperty("ext", ext(p.getAsString()));
                r.addProperty("path", p.getAsString());
                r.addProperty("showId", s(o, "ID"));
                res.add(r);
            }
            d.add("resources", res);
            // Type "1" is the star type, matching the keys entityKey stores for stars.
            flags(d, q.str("userId"), "1", s(o, "ID"));
            return ok(d);
        });
        routes.put("tv/show/comment/insert", insertComment("stars", "showId"));

        // ---- topics (subjects) and their comments
        routes.put("tv/subject/list", pagedRoute("subjects", SUBJECT));
        routes.put("tv/subject/detail", q -> ok(SUBJECT.of(item("subjects", q.need("ID")))));
        routes.put("tv/subject/comment/insert", insertComment("subjects", "subjectId"));

        // ---- activities and travels
        routes.put("tv/activity/applist", q -> {
            String type = q.str("type");
            // No type, an empty type or "0" lists all activities; any other value filters on the
            // type field.
            boolean all = type == null || type.isEmpty() || "0".equals(type);
            return ok(page(q, all ? list("activities") : where("activities", "type", type), ACTIVITY));
        });
        routes.put("tv/activity/activityDetail", detailRoute("activities"));
        routes.put("tv/activityUser/sign", signRoute("activities", "activityId"));
        routes.put("tv/activityUser/list", q -> {
            // user both checks that the user exists and gives the stored ID used in the sign-up
            // records.
            String uid = s(user(q.need("userId")), "ID");
            List<JsonObject> mine = new ArrayList<JsonObject>();
            // Walks the sign-ups backwards so the newest comes first, keeping only this user's
            // activity sign-ups and leaving travel ones out.
            for (int i = signUps.size() - 1; i >= 0; i--)
                if (uid.equals(s(signUps.get(i), "userId")) && "activities".equals(s(signUps.get(i), "kind")))
                    mine.add(byId.get(s(signUps.get(i), "activityId")));
            return ok(page(q, mine, ACTIVITY));
        });
        routes.put("tv/travel/applist", pagedRoute("travels", ACTIVITY));
        routes.put("tv/travel/travelDetail", detailRoute("travels"));
        routes.put("tv/travelUser/sign", signRoute("travels", "travelId"));

        // ---- online classes
        routes.put("tv/classroom/firstChannel", listRoute("classChannels", COPY));
        routes.put("tv/classroom/bannerByFirst", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject o : where("classArticles", "channelId", q.need("id"))) {
                // Only articles flagged banner 1 become banners; the ID goes out as lower-case id
                // and channelId as a number.
                if (o.get("banner").getAsInt() != 1) continue;
                JsonObject b = pick(o, "title", "type", "createTime", "url", "count");
                b.addProperty("id", s(o, "ID"));
                b.addProperty("channelId", Integer.parseInt(s(o, "channelId")));
                // A relative link that page serves as HTML for this article.
                b.addProperty("articleUrl", "/page/" + s(o, "ID"));
                a.add(b);
            }
            return ok(a);
        });
        routes.put("tv/classroom/secChannel", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject o : where("classSubChannels", "channelId", q.need("id")))
                a.add(pick(o, "ID", "name", "title", "logo", "createTime", "modifiedDate"));
            return ok(a);
        });
        routes.put("tv/classroom/articleListByFirst", q -> ok(page(q, where("classArticles", "channelId", q.need("id")), CLASS)));
        routes.put("tv/classroom/articleListBySec", q -> ok(page(q, where("classArticles", "secId", q.need("id")), CLASS)));
        routes.put("tv/classroom/articleDetail", q -> {
            JsonObject o = item("classArticles", q.need("id"));
            JsonObject d = pick(o, "ID", "banner", "count", "title", "type", "url", "summary", "viceTitle");
            d.addProperty("articleUrl", "/page/" + s(o, "ID"));
            d.addProperty("channelId", Integer.parseInt(s(o, "channelId")));
            // createTime is stored in milliseconds and sent here as GMT+8 text, while the CLASS
            // list shape sends the milliseconds as they are.
            d.addProperty("createTime", format(o.get("createTime").getAsLong()));
            d.addProperty("remoteId", 0);
            d.addProperty("sortID", list("classArticles").indexOf(o) + 1);
            d.addProperty("status", 1);
            JsonArray medias = new JsonArray();
            // An empty or missing media field gives an empty medias array; otherwise there is one
            // entry with ID "articleID-1".
            if (!s(o, "media").isEmpty()) {
                JsonObject m = new JsonObject();
                m.addProperty("ID", s(o, "ID") + "-1");
                m.addProperty("name", s(o, "title"));
                m.addProperty("roomId", "");
                m.addProperty("url", s(o, "media"));
                medias.add(m);
            }
            d.add("medias", medias);
            flags(d, q.str("userId"), "2", s(o, "ID"));
            return ok(d);
        });

        // ---- likes and collections (type 0 news, 1 stars, 2 online classes)
        routes.put("tv/like/switch", q -> {
            String key = entityKey(q);
            // Acts as a toggle: the first switch adds the like and answers 200, and a second on
            // the same key removes it and answers 201 with 已取消点赞.
            if (likes.remove(key)) return new Reply(201, "已取消点赞", null);
            likes.add(key);
            return ok(null, "点赞成功");
        });
        routes.put("tv/collect/switch", q -> {
            String key = entityKey(q);
            // Both directions answer 200, with only the message differing. A key is added only
            // when absent, so the list holds each key at most once.
            if (collects.remove(key)) return ok(null, "取消收藏成功");
            collects.add(key);
            return ok(null, "收藏成功");
        });
        routes.put("tv/collect/list", q -> {
            String uid = s(user(q.need("userId")), "ID");
            int type = q.needInt("type");
            List<JsonObject> mine = new ArrayList<JsonObject>();
            // Newest first, by walking from the end. Each key splits on "|" into user ID, type and
            // entity ID, and the type picks the shape below.
            for (int i = collects.size() - 1; i >= 0; i--) {
                String[] k = collects.get(i).split("\\|");
                if (k[0].equals(uid) && k[1].equals(String.valueOf(type))) mine.add(byId.get(k[2]));
            }
            return ok(page(q, mine, type == 0 ? NEWS : type == 1 ? STAR : CLASS));
        });

        // ---- account: codes, logins, registration, WeChat binding, phone change, profile, avatar
        routes.put("tv/user/getCode", q -> {
            String phone = q.need("phone");
            StringBuilder code = new StringBuilder();
            // 4 + nextInt(3) gives 4 to 6 digits, each 0 to 9; the new code replaces any earlier
            // one for the same phone.
            for (int i = 4 + random.nextInt(3); i > 0; i--) code.append(random.nextInt(10));
            codes.put(phone, code.toString());
            System.out.println("[stub SMS] verification code for " + phone + ": " + code);
            return ok(null, "验证码已发送");
        });
        routes.put("tv/user/login", q -> {
            String username = q.need("username");
            if (q.str("password") != null) {   // password sign-in (SignInActivity); compared as sent (AES text)
                JsonObject u = byName(username);
                if (u == null || !q.str("password").equals(s(u, "password"))) throw new ApiError(500, "用户名或密码错误");
                // Records password sign-in (loginType 0) on the stored user before the copy is
                // returned.
                u.addProperty("loginType", 0);
                return ok(userBean(u), "登录成功");
            }
            int type = q.needInt("loginType");
            JsonObject u;
            if (type == 2) {   // WeChat: username is the openid
                u = byWx(username);
                // An openid with no bound user is not an error: 201 with the openId asks the app
                // to bind a phone.
                if (u == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("openId", username);
                    return new Reply(201, "请绑定手机号", o);
                }
            } else {
                // Any type other than 2 is a code sign-in. The code must match, and an unknown
                // phone gets a new user, so a first code sign-in also registers.
                checkCode(username, q.str("code"));
                u = byName(username);
                if (u == null) u = newUser("U" + (++seq), username);
            }
            u.addProperty("loginType", type);
            return ok(userBean(u), "登录成功");
        });
        routes.put("tv/user/regist", q -> {
            String phone = q.need("username"), password = q.need("password");
            // An already registered phone fails before the code is checked, so its code is not
            // used up.
            if (byName(phone) != null) throw new ApiError(500, "该手机号已注册");
            checkCode(phone, q.str("code"));
            JsonObject u = newUser("U" + (++seq), phone);
            u.addProperty("password", password);
            return ok(userBean(u), "注册成功");
        });
        routes.put("tv/user/bindPhone", q -> {
            String phone = q.need("phone"), openId = q.need("openId");
            JsonObject u = byName(phone), owner = byWx(openId);
            // Both conflict checks run before checkCode, so a refused bind leaves the code usable;
            // a phone whose user has no wxId yet may take this openid.
            if (u != null && u.has("wxId") && !openId.equals(s(u, "wxId"))) throw new ApiError(500, "该手机号已绑定其他微信");
            if (owner != null && owner != u) throw new ApiError(500, "该微信已绑定其他手机号");
            checkCode(phone, q.str("code"));
            if (u == null) u = newUser("U" + (++seq), phone);
            u.addProperty("wxId", openId);
            // loginType defaults to 2 when the request leaves it out.
            u.addProperty("loginType", q.str("loginType") == null ? 2 : q.needInt("loginType"));
            return ok(userBean(u), "绑定成功");
        });
        routes.put("tv/user/bindwx", q -> {
            JsonObject u = user(q.need("id"));
            String openId = q.need("openId");
            JsonObject owner = byWx(openId);
            // Compares identities, which works because byWx and user both return the stored
            // objects from users.
            if (owner != null && owner != u) throw new ApiError(500, "该微信已绑定其他账号");
            u.addProperty("wxId", openId);
            return ok(userBean(u), "绑定成功");
        });
        routes.put("tv/user/oldPhone", q -> {
            String phone = q.need("phone");
            JsonObject u = byName(phone);
            if (u == null) throw new ApiError(500, "该手机号未注册");
            checkCode(phone, q.str("code"));
            // Proves the caller holds the current phone; the code is consumed, so the new phone
            // needs a code of its own.
            return ok(userBean(u), "验证成功");
        });
        routes.put("tv/user/updatePhone", q -> {
            JsonObject u = user(q.need("id"));
            String phone = q.need("phone");
            JsonObject other = byName(phone);
            // Re-using the user's own number passes; a number held by anyone else fails before the
            // code is checked.
            if (other != null && other != u) throw new ApiError(500, "该手机号已被使用");
            checkCode(phone, q.str("code"));
            // Only username changes, so byName and password sign-in find the user under the new
            // phone from then on.
            u.addProperty("username", phone);
            return ok(userBean(u), "修改成功");
        });
        routes.put("tv/user/updateUserInfo", q -> {
            JsonObject u = user(q.need("ID"));
            String age = q.str("age");
            Integer years = null;
            // age is parsed before anything is written, so a bad age fails with no field of the
            // user changed.
            if (age != null && !age.trim().isEmpty()) {
                try {
                    years = Integer.valueOf(age.trim());
                } catch (NumberFormatException e) {
                    throw new ApiError(500, "年龄格式错误");
                }
            }
            if (q.str("nickName") != null) u.addProperty("nickName", q.str("nickName"));
            JsonObject info = info(u);
            // Only parameters that were sent are written, and a sent empty string is stored as
            // empty.
            for (String k : new String[]{"blood", "sex", "address", "gmy", "profile", "history", "contact", "phone"})
                if (q.str(k) != null) info.addProperty(k, q.str(k));
            // A blank age (sent, but empty or spaces) removes the stored age; " 30 " is stored as
            // the number 30.
            if (age != null) {
                if (years == null) info.remove("age");
                else info.addProperty("age", years);
            }
            return ok(userBean(u), "修改成功");
        });
        routes.put("tv/user/updateUserPhoto", q -> {
            JsonObject u = user(q.need("ID"));
            byte[] b = q.files.get("file");
            if (b == null || b.length == 0) throw new ApiError(500, "缺少参数: file");
            // Checks the first four bytes against the PNG signature; anything else is named .jpg,
            // for example avatar-U101-105.png or avatar-U101-105.jpg.
            boolean png = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            String name = "avatar-" + s(u, "ID") + "-" + (++seq) + (png ? ".png" : ".jpg");
            uploads.put(name, b);
            // A relative path whose file name is the uploads key that upload reads.
            info(u).addProperty("photo", "/files/" + name);
            return ok(userBean(u), "上传成功");
        });
        routes.put("tv/user/getUserInfo", q -> ok(userBean(user(q.need("ID")))));

        // ---- emergency SMS templates
        routes.put("tv/message/messageType", listRoute("smsTypes", COPY));
        routes.put("tv/message/add", q -> {
            JsonObject u = user(q.need("userId"));
            String type = q.need("type"), content = q.need("content");
            // type must be the id of one of the seed's SMS types.
            if (where("smsTypes", "id", type).isEmpty()) throw new ApiError(500, "短信类型不存在");
            JsonObject m = new JsonObject();
            m.addProperty("ID", String.valueOf(++seq));
            m.addProperty("userId", s(u, "ID"));
            m.addProperty("type", type);
            m.addProperty("content", content);
            sms.add(m);
            return ok(null, "添加成功");
        });
        routes.put("tv/message/list", q -> {
            String uid = s(user(q.need("userId")), "ID");
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject m : sms) if (uid.equals(s(m, "userId"))) mine.add(m);
            // type goes out as the SMS type's name. position is the index in this user's whole
            // list, not within the page, so on page 2 of size 10 the first entry has position 10.
            return ok(page(q, mine, m -> {
                JsonObject o = pick(m, "ID", "content", "userId");
                o.addProperty("type", s(where("smsTypes", "id", s(m, "type")).get(0), "name"));   // the list shows it as the name
                o.addProperty("operation", 0);
                o.addProperty("position", mine.indexOf(m));
                o.addProperty("check", false);
                return o;
            }));
        });
        routes.put("tv/message/delete", q -> {
            Set<String> ids = new HashSet<String>();
            // id is a comma list; blanks and surrounding spaces are dropped, so "A, B,," gives {A,
            // B}.
            for (String id : q.need("id").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
            int before = sms.size();
            // Removes from the end so that removals do not shift the indexes not yet visited.
            for (int i = sms.size() - 1; i >= 0; i--) if (ids.contains(s(sms.get(i), "ID"))) sms.remove(i);
            // Fails only when nothing was removed; unknown IDs next to known ones are ignored.
            if (sms.size() == before) throw new ApiError(500, "短信不存在");
            return ok(null, "删除成功");
        });
    }

    // ---------------------------------------------------------------- route builders

    private Route listRoute(final String key, final Shape shape) {
        // Every item of the list at once, without paging parameters.
        return q -> ok(all(list(key), shape));
    }

    private Route pagedRoute(final String key, final Shape shape) {
        return q -> ok(page(q, list(key), shape));
    }

    /** Comments of a star (show) or a topic (subject), newest first. */
    private Route comments(final String key, final String target) {
        return q -> {
            // Called only for its check: an unknown star or topic fails with 内容不存在 before any
            // listing.
            item(key, target);
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject c : comments) if (target.equals(s(c, "target"))) mine.add(c);
            Collections.reverse(mine);
            return ok(page(q, mine, this::commentBean));
        };
    }

    private Route insertComment(final String key, final String targetParam) {
        return q -> {
            JsonObject u = user(q.need("userId"));
            JsonObject target = item(key, q.need(targetParam));
            String content = q.need("replyContent"), parent = q.str("parentId") == null ? "" : q.str("parentId");
            // A reply must name a comment on the same target; an empty parentId makes a top-level
            // comment.
            if (!parent.isEmpty() && findComment(parent, s(target, "ID")) == null) throw new ApiError(500, "评论不存在");
            JsonObject c = new JsonObject();
            c.addProperty("ID", "C" + (++seq));
            c.addProperty("target", s(target, "ID"));
            c.addProperty("userId", s(u, "ID"));
            c.addProperty("parentId", parent);
            c.addProperty("content", content);
            c.addProperty("createDate", format(System.currentTimeMillis()));
            comments.add(c);
            // Only targets that already carry joinCount have it raised by one.
            if (target.has("joinCount")) target.addProperty("joinCount", target.get("joinCount").getAsInt() + 1);
            return ok(commentBean(c), "评论成功");
        };
    }

    /** ActivityDetailBean / TravelDetailBean; users holds the asking user's sign-ups only. */
    private Route detailRoute(final String key) {
        return q -> {
            JsonObject o = item(key, q.need("ID"));
            JsonObject d = pick(o, "ID", "address", "content", "createTime", "endTime", "free", "joinCount", "name", "picUrl",
                    "sortID", "startTime", "status", "tel", "type");
            JsonArray users = new JsonArray();
            String uid = q.str("userId");
            for (JsonObject su : signUps)
                if (key.equals(s(su, "kind")) && s(o, "ID").equals(s(su, "activityId")) && s(su, "userId").equals(uid)) {
                    JsonObject c = su.deepCopy();
                    // kind is internal and is dropped from the copy only.
                    c.remove("kind");
                    users.add(c);
                }
            d.add("users", users);
            return ok(d);
        };
    }

    private Route signRoute(final String key, final String idParam) {
        return q -> {
            JsonObject o = item(key, q.need(idParam));
            JsonObject u = user(q.need("userId"));
            String name = q.need("name"), mobile = q.need("mobile");
            int people = q.needInt("people");
            // Checked in order: people must be at least 1, the item's status must be 1, and one
            // user may sign up for one item only once.
            if (people < 1) throw new ApiError(500, "报名人数错误");
            if (o.get("status").getAsInt() != 1) throw new ApiError(500, "报名已结束");
            for (JsonObject su : signUps)
                if (key.equals(s(su, "kind")) && s(o, "ID").equals(s(su, "activityId")) && s(u, "ID").equals(s(su, "userId")))
                    throw new ApiError(500, "您已报名");
            JsonObject su = new JsonObject();
            su.addProperty("ID", "SU" + (++seq));
            su.addProperty("kind", key);
            su.addProperty("activityId", s(o, "ID"));
            su.addProperty("userId", s(u, "ID"));
            su.addProperty("name", name);
            su.addProperty("mobile", mobile);
            su.addProperty("people", people);
            // sortID numbers sign-ups of both kinds together, from 1.
            su.addProperty("sortID", signUps.size() + 1);
            su.addProperty("createTime", format(System.currentTimeMillis()));
            signUps.add(su);
            // Raises the seed item's joinCount by the people signed up, so 3 with people 2 becomes
            // 5 in every later list and detail.
            o.addProperty("joinCount", o.get("joinCount").getAsInt() + people);
            return ok(null, "报名成功");
        };
    }

    // ---------------------------------------------------------------- shapes (the app's beans)

    private static final Shape COPY = o -> o.deepCopy();

    /** NewsBean (also ShopBean): attachments from the item's picture paths (no field when the item has none). */
    private static final Shape NEWS = o -> {
        // createDate and modifyDate both repeat createTime.
        JsonObject n = pick(o, "ID", "title", "channelTitle", "createTime", "source", "commentCount");
        n.addProperty("createDate", s(o, "createTime"));
        n.addProperty("modifyDate", s(o, "createTime"));
        n.add("attachments", attachments(o));
        // picUrl is the item's own when set, else the first attachment's path, else empty.
        n.addProperty("picUrl", o.has("picUrl") ? s(o, "picUrl") : n.getAsJsonArray("attachments").size() > 0
                ? s(n.getAsJsonArray("attachments").get(0).getAsJsonObject(), "path") : "");
        if (!o.has("attachments")) n.remove("attachments");
        return n;
    };

    private static final Shape TEST_GOOD = o -> {
        // Starts from the NEWS shape, drops channelTitle and adds content, summary and count.
        JsonObject n = NEWS.of(o).getAsJsonObject();
        n.remove("channelTitle");
        n.addProperty("content", s(o, "content"));
        n.addProperty("summary", s(o, "summary"));
        n.addProperty("count", o.get("count").getAsInt());
        return n;
    };

    /**
     * resources stay the raw path strings here, while the star detail expands them into objects.
     */
    private static final Shape STAR = o -> pick(o, "ID", "createTime", "count", "name", "description", "typeId", "type", "time", "resources");

    private static final Shape SUBJECT = o -> pick(o, "ID", "name", "description", "startTime", "endTime", "picUrl", "joinCount");

    /** ActivityBean / TravelBean. */
    private static final Shape ACTIVITY = o -> pick(o, "ID", "name", "startTime", "endTime", "picUrl", "joinCount", "status");

    private static final Shape LIFE = o -> pick(o, "ID", "title", "createDate", "picUrl", "content", "status");

    private static final Shape GOOD = o -> pick(o, "ID", "name", "description", "price", "createTime", "picUrl", "url");

    /** OnlineClassBean (lower-case id, createTime in ms). */
    private static final Shape CLASS = o -> {
        // createTime keeps its milliseconds, and resources is a one-element array holding url.
        JsonObject c = pick(o, "title", "type", "url", "createTime", "count");
        c.addProperty("id", s(o, "ID"));
        JsonArray res = new JsonArray();
        res.add(s(o, "url"));
        c.add("resources", res);
        return c;
    };

    /** NewsDetailBean; collect/like are reported for userId when a type is given. */
    private JsonObject newsDetail(JsonObject o, String userId, String type) {
        JsonObject d = pick(o, "ID", "author", "content", "source", "summary", "title");
        // channelId is sent as a number, or 0 for items without one.
        d.addProperty("channelId", o.has("channelId") ? Integer.parseInt(s(o, "channelId")) : 0);
        // Items with no createTime (the LIFE shape carries createDate) use their createDate for
        // both dates.
        String date = o.has("createTime") ? s(o, "createTime") : s(o, "createDate");
        d.addProperty("createDate", date);
        d.addProperty("modifyDate", date);
        d.addProperty("isTip", 0);
        d.addProperty("keyword", "");
        d.addProperty("sortID", 0);
        d.addProperty("srcId", s(o, "ID"));
        d.addProperty("status", 1);
        d.addProperty("viceTitle", "");
        d.addProperty("articleUrl", "/page/" + s(o, "ID"));
        d.addProperty("contentUrl", "/page/" + s(o, "ID"));
        // The zeros are defaults that flags overwrites when a type is given.
        d.addProperty("collect", 0);
        d.addProperty("like", 0);
        if (type != null) flags(d, userId, type, s(o, "ID"));
        return d;
    }

    private void flags(JsonObject d, String userId, String type, String id) {
        // Same key layout as entityKey, so flags reads what the like and collect switches stored.
        String key = userId + "|" + type + "|" + id;
        d.addProperty("collect", collects.contains(key) ? 1 : 0);
        d.addProperty("like", likes.contains(key) ? 1 : 0);
    }

    /** CommentBean: szUser the author, rzUser the author of the comment answered (photos stay relative). */
    private JsonObject commentBean(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", s(c, "ID"));
        o.addProperty("subjectID", s(c, "target"));
        o.add("szUser", commentUser(s(c, "userId")));
        o.addProperty("replyContent", s(c, "content"));
        o.addProperty("parentID", s(c, "parentId"));
        // The parent is looked up on the same target; when none is found, rzUser is JSON null.
        JsonObject parent = s(c, "parentId").isEmpty() ? null : findComment(s(c, "parentId"), s(c, "target"));
        o.add("rzUser", parent == null ? JsonNull.INSTANCE : commentUser(s(parent, "userId")));
        o.addProperty("createDate", s(c, "createDate"));
        o.addProperty("status", 1);
        return o;
    }

    private JsonObject commentUser(String id) {
        // An unknown user ID gives an empty nickName and photo rather than a failure.
        JsonObject u = users.get(id), o = new JsonObject(), info = new JsonObject();
        o.addProperty("ID", id);
        o.addProperty("nickName", u == null ? "" : s(u, "nickName"));
        info.addProperty("ID", id);
        info.addProperty("photo", u == null ? "" : s(info(u), "photo"));
        o.add("userInfo", info);
        return o;
    }

    private JsonObject findComment(String id, String target) {
        for (JsonObject c : comments) if (id.equals(s(c, "ID")) && target.equals(s(c, "target"))) return c;
        return null;
    }

    /** UserBean: the stored user without its password. */
    private static JsonObject userBean(JsonObject u) {
        // A deep copy, so the password is removed from the reply only and stays stored for
        // password sign-in.
        JsonObject o = u.deepCopy();
        o.remove("password");
        return o;
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject newUser(String id, String phone) {
        JsonObject u = new JsonObject(), info = new JsonObject();
        u.addProperty("ID", id);
        u.addProperty("username", phone);
        // 用户 followed by the last four characters, so 13800001234 gives 用户1234 and a shorter phone
        // is used whole.
        u.addProperty("nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.addProperty("loginType", 0);
        u.addProperty("createTime", format(System.currentTimeMillis()));
        info.addProperty("ID", id);
        u.add("userInfo", info);
        users.put(id, u);
        return u;
    }

    private static JsonObject info(JsonObject u) { return u.getAsJsonObject("userInfo"); }

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new ApiError(500, "用户不存在");
        return u;
    }

    private JsonObject byName(String username) {
        for (JsonObject u : users.values()) if (username.equals(s(u, "username"))) return u;
        return null;
    }

    private JsonObject byWx(String openId) {
        for (JsonObject u : users.values()) if (openId.equals(s(u, "wxId"))) return u;
        return null;
    }

    /** A wrong or missing code fails with 500; a right one is used up. */
    private void checkCode(String phone, String code) {
        // A failing check throws before the remove, so the stored code survives for another try.
        if (code == null || code.isEmpty() || !code.equals(codes.get(phone))) throw new ApiError(500, "验证码错误");
        codes.remove(phone);
    }

    /** "userId|type|entityId" for like/collect, after checking the user and the entity of that type. */
    private String entityKey(Req q) {
        JsonObject u = user(q.need("userId"));
        String type = q.need("type"), id = q.need("entityId");
        // Type "0" is news, "1" stars and "2" online classes; item then checks that the entity
        // exists in that list.
        String key = "0".equals(type) ? "news" : "1".equals(type) ? "stars" : "2".equals(type) ? "classArticles" : null;
        if (key == null) throw new ApiError(500, "类型错误");
        item(key, id);
        return s(u, "ID") + "|" + type + "|" + id;
    }

    private JsonObject item(String key, String id) {
        // Linear search of the live list, throwing 内容不存在 when no item has the ID.
        for (JsonObject o : list(key)) if (id.equals(s(o, "ID"))) return o;
        throw new ApiError(500, "内容不存在");
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        // A new list on each call, but holding the seed's own objects, so field edits persist
        // while adding to or removing from the returned list does not.
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private List<JsonObject> where(String key, String field, String value) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        // Compares as text through s, so a numeric field 2 matches "2", and a missing field gives
        // "", which never matches a non-empty value.
        for (JsonObject o : list(key)) if (value.equals(s(o, field))) l.add(o);
        return l;
    }

    private static JsonArray all(List<JsonObject> items, Shape shape) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(shape.of(o));
        return a;
    }

    /** One page (curPage from 1, pageSize) of items. */
    private static JsonArray page(Req q, List<JsonObject> items, Shape shape) {
        int cur = q.needInt("curPage"), size = q.needInt("pageSize");
        if (cur < 1 || size < 1) throw new ApiError(500, "分页参数错误");
        // from is computed in long so that large curPage times pageSize cannot overflow. With 6
        // items and pageSize 5, page 2 gives the sixth item alone, and page 3 gives from 10,
        // beyond the end, so an empty array.
        long from = (long) (cur - 1) * size;
        return all(from >= items.size() ? new ArrayList<JsonObject>()
                : items.subList((int) from, (int) Math.min(items.size(), from + size)), shape);
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        // Values are deep-copied, and missing keys are skipped rather than sent as null.
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k).deepCopy());
        return r;
    }

    private static JsonArray attachments(JsonObject o) {
        JsonArray a = new JsonArray();
        if (!o.has("attachments")) return a;
        int i = 0;
        for (JsonElement p : o.getAsJsonArray("attachments")) {
            String path = p.getAsString();
            JsonObject at = new JsonObject();
            // Attachment n gets ID "itemID-n" and sortID n; filename is the text after the last
            // "/".
            at.addProperty("ID", s(o, "ID") + "-" + (++i));
            at.addProperty("error", "");
            at.addProperty("ext", ext(path));
            at.addProperty("filename", path.substring(path.lastIndexOf('/') + 1));
            at.addProperty("path", path);
            at.addProperty("sortID", i);
            at.addProperty("srcId", s(o, "ID"));
            at.addProperty("type", 0);
            a.add(at);
        }
        return a;
    }

    /**
     * The text after the last dot; a path with no dot gives the whole path, since lastIndexOf
     * returns -1.
     */
    private static String ext(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // A missing field or JSON null gives "", and a number gives its text.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String format(long ms) {
        // A new formatter on each call, as SimpleDateFormat instances are not thread-safe; the
        // zone is fixed at GMT+8 whatever the host's zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(ms));
    }

    /**
     * The plain success reply, with message 成功.
     */
    private static Reply ok(JsonElement obj) { return ok(obj, "成功"); }

    private static Reply ok(JsonElement obj, String msg) { return new Reply(200, msg, obj); }
}
