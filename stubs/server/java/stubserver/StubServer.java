// Stand-in for the app's backend: an HTTP server on 127.0.0.1 that the app's http://203.0.113.x URLs reach through the JVM proxy setting.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.State.Goods;
import stubserver.State.User;

public final class StubServer {
    public static final String DEMO_TEL = "13800000000", DEMO_PASSWORD = "123456", DEMO_CODE = "DEMO88";
    /** Images and pages of the data are served under this host (any 203.0.113.x reaches this server). */
    public static final String HOST = "http://203.0.113.10/";
    static final int PAGE = 10;

    private static HttpServer server;
    private static State state;
    private static final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random random = new Random();
    /** Paths that answer HTTP 500 until the next reset, so a test can make a request fail as a network error would. */
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();

    private StubServer() {
    }

    /** Starts the server once; returns its port and points http(s).proxyHost/proxyPort at it. */
    public static synchronized int start() {
        if (server == null) {
            if (state == null) state = State.load();
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", StubServer::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
                Thread t = new Thread(s::start); // the dispatcher inherits daemon from its creator
                t.setDaemon(true);
                t.start();
                t.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        int port = server.getAddress().getPort();
        for (String scheme : new String[]{"http", "https"}) { // https gets a refused tunnel, so no request leaves
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        return port;
    }

    /** Reseeds the state from seed.json (tokens, codes, uploads and feedback are dropped). */
    public static synchronized void reset() {
        state = State.load();
        failing.clear();
    }

    public static synchronized State state() {
        if (state == null) state = State.load();
        return state;
    }

    // ---- requests and answers

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, State.Upload> files = new HashMap<>();

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static final class Answer extends RuntimeException {
        final Object body;

        Answer(Object body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Object ok(String msg, Object data) {
        return m("result", 1, "msg", msg, "data", data);
    }

    static Answer refuse(String msg) {
        return new Answer(m("result", -1, "msg", msg));
    }

    static String need(Req r, String key, String msg) {
        String v = r.p(key);
        if (v.isEmpty()) throw refuse(msg);
        return v;
    }

    /** The user of the token in param key; else result 0 (zero: the caller handles it) or -1 "请先登录". */
    static User user(Req r, String key, boolean zero) {
        User u = state.userByToken(r.p(key));
        if (u != null) return u;
        if (zero) throw new Answer(m("result", 0, "msg", "登录过期，请重新登录"));
        throw refuse("请先登录");
    }

    static int cur(Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.p("cur")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static <T> List<Object> page(Req r, List<T> list, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (int i = (cur(r) - 1) * PAGE; i < Math.min(list.size(), cur(r) * PAGE); i++) out.add(f.apply(list.get(i)));
        return out;
    }

    static <T extends State.Dated> List<T> newest(List<T> list) {
        List<T> l = new ArrayList<>(list);
        l.sort(Comparator.comparing((State.Dated d) -> d.at).reversed());
        return l;
    }

    static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    static String mask(String s, int head, int tail) {
        if (s == null || s.length() <= head + tail) return s;
        return s.substring(0, head) + "*".repeat(s.length() - head - tail) + s.substring(s.length() - tail);
    }

    static String issue(String tel) {
        String code = String.format("%04d", random.nextInt(10000));
        state.smsCodes.put(tel, code);
        return code;
    }

    /** Uses up the SMS code issued for tel when the request's code is that one, or refuses. */
    static void code(String tel, Req r) {
        String issued = state.smsCodes.get(tel);
        if (issued == null) throw refuse("请先获取验证码");
        if (!issued.equals(r.p("code"))) throw refuse("验证码错误");
        state.smsCodes.remove(tel);
    }

    static User registered(Req r) {
        User u = state.user(need(r, "user_tel", "请输入手机号"));
        if (u == null) throw refuse("该手机号未注册");
        return u;
    }

    static String token(User u) {
        String t;
        do {
            t = Long.toHexString(random.nextLong() | Long.MIN_VALUE) + Long.toHexString(random.nextLong() | Long.MIN_VALUE);
        } while (state.tokens.containsKey(t));
        state.tokens.put(t, u.id);
        return t;
    }

    static Object login(Req r) {
        User u = registered(r);
        if (!u.password.equals(need(r, "user_password", "请输入密码"))) throw refuse("密码错误");
        return ok("登录成功", token(u));
    }

    static String upload(Req r) {
        State.Upload f = r.files.get("file");
        if (f == null || f.bytes.length == 0) throw refuse("请选择图片");
        int dot = f.name == null ? -1 : f.name.lastIndexOf('.');
        String path = "uploads/u" + (state.uploads.size() + 1) + (dot < 0 ? ".png" : f.name.substring(dot).toLowerCase());
        state.uploads.put(path, f);
        return path;
    }

    // ---- data as the beans read it

    static Object tuijian(Goods g) {
        return m("title", g.title, "zk_price", State.money(g.yh()), "zk_final_price", State.money(g.price),
                "coupon_amount", g.coupon_amount, "commission", State.money(g.commission),
                "pict_url", "//203.0.113.10/" + g.pict, "item_id", g.item_id, "coupon_share_url", couponUrl(g));
    }

    static Map<String, Object> search(Goods g) {
        return m("title", g.title, "yh_price", State.money(g.yh()), "zk_final_price", State.money(g.price),
                "coupon_amount", g.coupon_amount, "commission", State.money(g.commission),
                "pict_url", HOST + g.pict, "item_id", g.item_id, "coupon_share_url", couponUrl(g));
    }

    static String couponUrl(Goods g) {
        return "//203.0.113.10/coupon/" + g.item_id;
    }

    static Object fan(User f) {
        return m("user_icon", f.icon, "user_name", f.name, "user_tel", mask(f.tel, 3, 4), "user_time", f.date(),
                "user_grade", f.grade, "fansCount", state.fans(f).size(), "user_id", f.id);
    }

    static Object goodsPage(Req r, Function<Goods, Boolean> which) {
        List<Goods> l = new ArrayList<>();
        for (Goods g : state.goods) if (g.coupon_amount != null && which.apply(g)) l.add(g);
        return ok("", m("map_data", page(r, l, StubServer::tuijian)));
    }

    static State.Category category(String key) {
        for (State.Category c : state.categories) if (String.valueOf(c.key).equals(key)) return c;
        throw refuse("类别不存在");
    }

    static Object agreement(String html) {
        return ok("", m("notice", m("notice_content", html)));
    }

    static void on(String path, Function<Req, Object> h) {
        routes.put(path, h);
    }

    static {
        on("/user/sendMessageSMS", r -> ok("发送成功", issue(need(r, "user_tel", "请输入手机号"))));
        on("/user/loginApp", StubServer::login);
        on("/user/loginAppSMS", r -> {
            User u = registered(r);
            code(u.tel, r);
            return ok("登录成功", token(u));
        });
        on("/user/forgetPassword", r -> {
            User u = registered(r);
            String pwd = need(r, "user_password", "请输入密码");
            code(u.tel, r);
            u.password = pwd;
            return ok("修改成功", null);
        });
        on("/user/registerAppTel", r -> {
            String tel = need(r, "user_tel", "请输入手机号");
            if (state.user(tel) != null) throw refuse("该手机号已注册");
            String code = r.p("user_code");
            if (!code.isEmpty() && state.userByCode(code) == null) throw refuse("邀请码不存在");
            if (!code.isEmpty() || !state.pending.containsKey(tel)) state.pending.put(tel, code);
            return ok("发送成功", issue(tel));
        });
        on("/user/registerApp", r -> {
            String tel = need(r, "user_tel", "请输入手机号"), pwd = need(r, "user_password", "请输入密码");
            if (state.user(tel) != null) throw refuse("该手机号已注册");
            String code = state.pending.get(tel);
            if (code == null) throw refuse("请先获取验证码");
            code(tel, r);
            User inviter = code.isEmpty() ? null : state.userByCode(code);
            User u = new User();
            for (User o : state.users) u.id = Math.max(u.id, o.id);
            u.id++;
            u.tel = tel;
            u.password = pwd;
            u.name = "用户" + tel.substring(Math.max(0, tel.length() - 4));
            u.icon = "img/avatar.png";
            do {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < 6; i++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                u.code = b.toString();
            } while (state.userByCode(u.code) != null);
            u.grade = "0";
            u.relation = "0";
            u.inviter = inviter == null ? 0 : inviter.id;
            u.at = now();
            state.users.add(u);
            state.pending.remove(tel);
            return ok("注册成功", null);
        });
        on("/user/user", r -> {
            User u = user(r, "user_token", true);
            Map<String, Object> d = new LinkedHashMap<>(state.figures(u));
            d.putAll(m("fansCount", String.valueOf(state.fans(u).size()), "url", state.inviteUrl, "user_code", u.code,
                    "user_grade", u.grade, "user_icon", u.icon, "user_name", u.name, "user_qr", "qr/" + u.code + ".png"));
            return ok("", d);
        });
        on("/user/setup", r -> {
            User u = user(r, "user_token", true);
            return ok("", m("user_icon", u.icon, "user_name", u.name));
        });
        on("/user/editName", r -> {
            user(r, "user_token", false).name = need(r, "user_name", "请输入昵称");
            return ok("修改成功", null);
        });
        on("/user/updateIcon", r -> {
            User u = user(r, "user_token", false);
            u.icon = upload(r);
            return ok("上传成功", null);
        });
        on("/user/editTel", r -> {
            User u = user(r, "user_token", false);
            String tel = need(r, "user_tel", "请输入新手机号");
            if (!u.tel.equals(r.p("old_tel"))) throw refuse("原手机号不正确");
            User other = state.user(tel);
            if (other != null && other != u) throw refuse("该手机号已注册");
            code(tel, r);
            u.tel = tel;
            return ok("修改成功", null);
        });
        on("/user/fansPage", r -> ok("", m("page", m("result", page(r, newest(state.fans(user(r, "user_token", true))), StubServer::fan)))));
        on("/user/fansSuborPage", r -> {
            List<User> l = new ArrayList<>();
            for (User f : state.fans(user(r, "user_token", false))) l.addAll(state.fans(f));
            return ok("", m("page", m("result", page(r, l, StubServer::fan))));
        });

        on("/cash/cashQuota", r -> ok("", state.cashQuota));
        on("/cash/cashPay", r -> {
            User u = user(r, "user_token", true);
            double money;
            try {
                money = Double.parseDouble(r.p("money"));
            } catch (NumberFormatException e) {
                throw refuse("请输入正确的提现金额");
            }
            if (money < Double.parseDouble(state.cashQuota)) throw refuse("最低提现额为" + state.cashQuota + "元");
            if (money > u.balance + 1e-9) throw refuse("余额不足");
            State.Cash c = new State.Cash();
            c.number = need(r, "number", "请输入支付宝账号");
            c.user = u.id;
            c.fee = State.money(money);
            c.at = now();
            u.balance = Math.round((u.balance - money) * 100) / 100.0;
            state.cash.add(0, c);
            return ok("提现申请已提交", null);
        });
        on("/cash/cashPage", r -> {
            User u = user(r, "user_token", true);
            List<State.Cash> l = new ArrayList<>();
            for (State.Cash c : newest(state.cash)) if (c.user == u.id) l.add(c);
            return ok("", m("page", m("result", page(r, l, c -> m("cash_delete", c.state, "cash_number", c.number,
                    "cash_fee", c.fee, "cash_time", c.time())))));
        });
        on("/cash/getPay", r -> {
            User u = user(r, "user_token", false);
            return ok("", m("user_tel", u.tel, "user_tel_secret", mask(u.tel, 3, 4), "user_pay_name", u.payName,
                    "user_pay_tel", u.payTel, "user_pay_identity", u.payIdentity, "user_pay_identity_secret", mask(u.payIdentity, 4, 4)));
        });
        on("/cash/bindingPay", r -> {
            User u = user(r, "user_token", false);
            String msg = "请完整填写支付宝信息";
            String name = need(r, "pay_name", msg), tel = need(r, "pay_tel", msg), id = need(r, "pay_identity", msg);
            code(u.tel, r);
            u.payName = name;
            u.payTel = tel;
            u.payIdentity = id;
            return ok("绑定成功", null);
        });

        on("/gold/profit", r -> ok("", state.figures(user(r, "user_token", true))));
        on("/gold/pageApp", r -> {
            User u = user(r, "user_token", false);
            String month = r.p("month").equals("null") ? "" : r.p("month");
            List<State.Gold> l = new ArrayList<>();
            for (State.Gold g : newest(state.gold)) if (g.user == u.id && g.date().startsWith(month)) l.add(g);
            return ok("", m("count", l.size(), "result", page(r, l, g -> {
                User f = state.userById(g.from);
                return m("user_icon", HOST + f.icon, "user_name", f.name, "gold_fee", g.fee, "gold_date", g.date());
            })));
        });

        on("/pay/appPay", r -> {
            User u = user(r, "user_token", true);
            String status = r.p("pay_status");
            List<State.Order> l = new ArrayList<>();
            for (State.Order o : newest(state.orders)) if (o.user == u.id && (status.isEmpty() || status.equals(o.status))) l.add(o);
            return ok("", m("result", page(r, l, o -> {
                Goods g = state.goods(o.item);
                return m("pay_paid_time", o.time(), "pay_status", o.status, "pay_item_img", "//203.0.113.10/" + g.pict,
                        "pay_item_title", g.title, "pay_price", State.money(o.price), "pay_commission", State.money(o.commission),
                        "pay_parent_id", o.id);
            })));
        });

        on("/collect/addCollect", r -> {
            User u = user(r, "user_token", true);
            String id = r.p("item_id");
            if (state.goods(id) == null) throw refuse("商品不存在");
            if (u.collect.contains(id)) throw refuse("已收藏该商品");
            u.collect.add(0, id);
            return ok("收藏成功", null);
        });
        on("/collect/deleteCollect", r -> {
            if (!user(r, "user_token", true).collect.remove(r.p("item_id"))) throw refuse("未收藏该商品");
            return ok("取消成功", null);
        });
        on("/collect/list", r -> ok("", m("result", page(r, user(r, "user_token", true).collect, id -> {
            Goods g = state.goods(id);
            Map<String, Object> d = search(g);
            d.putAll(m("user_type", g.user_type, "volume", String.valueOf(g.volume)));
            return d;
        }))));

        on("/tbk/pageList", r -> {
            User u = user(r, "user_token", true);
            List<Object> notices = new ArrayList<>(), images = new ArrayList<>(), cats = new ArrayList<>();
            for (String id : state.homeNotices) {
                Goods g = state.goods(id);
                notices.add(m("item_id", g.item_id, "title", g.title, "coupon_share_url", couponUrl(g), "coupon_amount", g.coupon_amount));
            }
            for (String b : state.banners) images.add(m("himages_icon", b));
            for (State.Category c : state.categories) cats.add(m("key", c.key, "value", c.value));
            return ok("", m("list", notices, "imageList", images, "materialList", cats, "url", state.authUrl, "relation", u.relation));
        });
        on("/tbk/page", r -> goodsPage(r, g -> true));
        on("/tbk/list", r -> goodsPage(r, g -> String.valueOf(g.category).equals(r.p("material_id"))));
        for (String tag : new String[]{"recommend", "brand", "high", "trend", "preferential"})
            on("/tbk/" + tag, r -> goodsPage(r, g -> g.tags.contains(tag)));
        on("/tbk/search", r -> {
            String name = need(r, "goods_name", "请输入商品名称").toLowerCase();
            List<Goods> l = new ArrayList<>();
            for (Goods g : state.goods) if (g.title.toLowerCase().contains(name)) l.add(g);
            return ok("", m("map_data", page(r, l, StubServer::search)));
        });
        on("/tbk/popular", r -> {
            user(r, "user_token", true);
            List<Object> l = new ArrayList<>();
            for (String s : state.hotSearches) l.add(m("popular_title", s));
            return ok("", l);
        });
        on("/tbk/getDetails", r -> {
            User u = user(r, "user_token", true);
            Goods g = state.goods(r.p("item_id"));
            if (g == null) throw refuse("商品不存在");
            List<String> images = new ArrayList<>();
            for (String i : g.images) images.add(HOST + i);
            Map<String, Object> d = search(g);
            d.putAll(m("provcity", g.provcity, "seller_id", g.seller_id, "shop_title", g.shop_title, "volume", String.valueOf(g.volume),
                    "small_images", m("string", images), "user_type", g.user_type, "goods_html", HOST + "html/" + g.item_id + ".html",
                    "item_description", g.description, "coupon_start_time", g.coupon_start_time, "coupon_end_time", g.coupon_end_time,
                    "collectType", u.collect.contains(g.item_id) ? "1" : "0"));
            return ok("", m("details", d));
        });
        on("/tbk/shop", r -> {
            for (Goods g : state.goods)
                if (g.seller_id.equals(r.p("seller_id")))
                    return ok("", m("type", "1", "shopDetails", m("pict_url", HOST + "img/shop" + g.seller_id + ".png")));
            return ok("", m("type", "0"));
        });
        on("/tbk/goldShare", r -> {
            Goods g = state.goods(r.p("item_id"));
            if (g == null) throw refuse("商品不存在");
            return ok("", HOST + "share/" + g.item_id + ".png");
        });
        on("/tbk/share", r -> {
            user(r, "user_token", true);
            for (State.Forum f : state.forums)
                if (String.valueOf(f.id).equals(r.p("forum_id"))) {
                    List<String> l = new ArrayList<>();
                    for (String id : f.items) l.add(HOST + state.goods(id).pict);
                    return ok("", l);
                }
            throw refuse("素材不存在");
        });
        on("/forum/forumPage", r -> {
            List<State.Forum> all = newest(state.forums);
            return ok("", m("count", String.valueOf(all.size()), "cur", String.valueOf(cur(r)),
                    "pageCount", String.valueOf((all.size() + PAGE - 1) / PAGE), "pageSize", String.valueOf(PAGE),
                    "result", page(r, all, f -> {
                        List<Object> details = new ArrayList<>();
                        for (String id : f.items) {
                            Goods g = state.goods(id);
                            details.add(m("details_commission", State.money(g.commission), "details_coupon_amount", g.coupon_amount,
                                    "details_coupon_share_url", couponUrl(g), "details_forum", String.valueOf(f.id),
                                    "details_goods_id", g.item_id, "details_id", f.id + "-" + details.size(),
                                    "details_img", HOST + g.pict, "details_title", g.title, "details_type", g.user_type,
                                    "details_yh_price", State.money(g.yh()), "details_zk_final_price", State.money(g.price)));
                        }
                        return m("forum_content", f.content, "forum_delete", "0", "forum_id", String.valueOf(f.id),
                                "forum_release", "1", "forum_time", f.time(), "detailsList", details);
                    })));
        });

        on("/material/materialList", r -> {
            List<Object> l = new ArrayList<>();
            for (State.Category c : state.categories) l.add(m("key", String.valueOf(c.key), "value", c.value));
            return ok("", l);
        });
        on("/material/list", r -> {
            List<Object> l = new ArrayList<>();
            for (State.Sub s : category(r.p("material_enum")).subs) l.add(m("material_image", s.image, "material_name", s.name));
            return ok("", l);
        });
        on("/test/classify", r -> {
            List<Object> left = new ArrayList<>(), right = new ArrayList<>();
            for (State.ClassNode n : state.classify) left.add(m("name", n.name, "isSelect", left.isEmpty() ? 1 : 0, "id", n.id));
            if (!state.classify.isEmpty())
                for (State.ClassNode c : state.classify.get(0).children) right.add(m("icon", c.icon, "name", c.name, "id", c.id));
            return ok("", m("leftList", left, "rightList", right));
        });
        on("/test/classifyRight", r -> {
            for (State.ClassNode n : state.classify)
                if (n.id.equals(r.p("id"))) {
                    List<Object> right = new ArrayList<>();
                    for (State.ClassNode c : n.children) right.add(m("icon", c.icon, "name", c.name, "id", c.id));
                    return ok("", m("rightList", right));
                }
            throw refuse("分类不存在");
        });

        on("/notice/pageJson", r -> ok("", m("page", m("result", page(r, newest(state.notices), n -> m("notice_title", n.title,
                "notice_time", n.date(), "notice_src", n.src, "notice_id", n.id))))));
        on("/notice/noticeInfo", r -> {
            for (State.Notice n : state.notices)
                if (String.valueOf(n.id).equals(r.p("notice_id")))
                    return ok("", m("notice_time", n.date(), "notice_title", n.title, "notice_content", n.content, "notice_src", n.src));
            throw refuse("公告不存在");
        });
        on("/notice/noticeUser", r -> agreement(state.agreement));
        on("/notice/noticeSecret", r -> agreement(state.privacy));
        on("/feedback/add", r -> {
            State.Feedback f = new State.Feedback();
            f.user = user(r, "user_token", true).id;
            f.content = need(r, "content", "请输入反馈内容");
            f.at = now();
            state.feedback.add(f);
            return ok("提交成功", null);
        });

        on("/post/login", StubServer::login);
        on("/post/user", r -> {
            User u = user(r, "user_id", false);
            return ok("", m("user_name", u.name, "user_icon", u.icon));
        });
        on("/post/userPage", r -> {
            User u = user(r, "user_id", false);
            List<State.Post> l = new ArrayList<>();
            for (State.Post p : newest(state.posts)) if (p.user == u.id) l.add(p);
            return ok("", m("page", m("result", page(r, l, p -> {
                int count = 0;
                for (State.Comment c : state.comments) if (c.post == p.id) count++;
                return m("post_count", p.reads, "count", count, "post_title", p.title, "post_content", p.content, "post_time", p.time());
            }))));
        });
        on("/comment/userPage", r -> {
            User u = user(r, "user_id", false);
            List<State.Comment> l = new ArrayList<>();
            for (State.Comment c : newest(state.comments)) if (c.user == u.id) l.add(c);
            return ok("", m("page", m("result", page(r, l, c -> m("comment_content", c.content, "comment_time", c.time())))));
        });
        on("/tests/editName", r -> {
            user(r, "user_id", false).name = need(r, "user_name", "请输入昵称");
            return ok("修改成功", null);
        });
        on("/tests/editIcon", r -> {
            User u = user(r, "user_id", false);
            u.icon = upload(r);
            return ok("上传成功", null);
        });
        on("/tests/editPassword", r -> {
            user(r, "user_id", false).password = need(r, "user_password", "请输入密码");
            return ok("修改成功", null);
        });
    }

    // ---- HTTP

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ("/" + ex.getRequestURI().getPath()).replaceAll("/+", "/").replaceAll("\\?+$", "");
            Req r = new Req();
            parse(r, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) multipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else parse(r, new String(body, StandardCharsets.UTF_8));
            Function<Req, Object> h = routes.get(path);
            if (failing.contains(path)) {
                send(ex, 500, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            if (h != null) {
                Object out;
                synchronized (StubServer.class) {
                    try {
                        out = h.apply(r);
                    } catch (Answer a) {
                        out = a.body;
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = path.substring(1);
            State.Upload up;
            synchronized (StubServer.class) {
                up = state.uploads.get(key);
            }
            if (up != null) send(ex, 200, imageType(key), up.bytes);
            else if (key.matches("(?i).*\\.(png|jpe?g|gif|webp)") || key.startsWith("uploads/")) send(ex, 200, "image/png", png(key.hashCode()));
            else if (key.endsWith(".html")) send(ex, 200, "text/html; charset=utf-8", html(key).getBytes(StandardCharsets.UTF_8));
            else send(ex, 404, "application/json; charset=utf-8", gson.toJson(m("result", -1, "msg", "没有这个接口: " + path)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String imageType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".gif") ? "image/gif" : p.endsWith(".webp") ? "image/webp" : "image/png";
    }

    static String html(String key) {
        synchronized (StubServer.class) {
            Goods g = key.startsWith("html/") ? state.goods(key.substring(5, key.length() - 5)) : null;
            if (g != null)
                return "<html><body><h3>" + g.title + "</h3><p>" + g.description + "</p><img src=\"" + HOST + g.pict + "\"/></body></html>";
        }
        return "<html><body><p>" + key + "</p></body></html>";
    }

    static void parse(Req r, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void multipart(Req r, byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length, next = indexOf(b, delim, start), headEnd = indexOf(b, gap, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) {
                State.Upload u = new State.Upload();
                u.name = file;
                u.bytes = content;
                r.files.put(name, u);
            } else if (name != null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A 64x64 PNG in one colour picked from seed, built by hand. */
    static byte[] png(int seed) throws IOException {
        int w = 64, rgb = (seed & 0x7f7f7f) + 0x404040;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
