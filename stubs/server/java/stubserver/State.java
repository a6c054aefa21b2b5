// Stand-in for the app's backend: the in-memory state, seeded from seed.json.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
    /** A record's date: "days" before the start, or day "day" of the month "months" before this one. */
    public static class Dated {
        public int days;
        public Integer months, day;
        public transient LocalDateTime at;

        public String time() { return at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
        public String date() { return at.toLocalDate().toString(); }
    }

    public static class User extends Dated {
        public int id, inviter;
        public String tel, password, name, icon, code, grade, relation;
        public double balance;
        public String payName, payTel, payIdentity;
        public List<String> collect = new ArrayList<>();
    }

    public static class Goods {
        public String item_id, title, pict, provcity, seller_id, shop_title, user_type, description;
        public String coupon_amount, coupon_start_time, coupon_end_time;
        public double price, commission;
        public int volume, category;
        public List<String> tags = new ArrayList<>(), images = new ArrayList<>();

        public double yh() { return coupon_amount == null ? price : price - Double.parseDouble(coupon_amount); }
    }

    public static class Category {
        public int key;
        public String value;
        public List<Sub> subs = new ArrayList<>();
    }

    public static class Sub { public String name, image; }

    public static class Notice extends Dated { public int id; public String title, src, content; }

    public static class Forum extends Dated { public int id; public String content; public List<String> items = new ArrayList<>(); }

    public static class Order extends Dated { public String id, item; public int user; public String status; public double price, commission; }

    public static class Cash extends Dated { public int user, state; public String number, fee; }

    public static class Gold extends Dated { public int user, from; public String fee; }

    public static class ClassNode { public String id, name, icon; public List<ClassNode> children = new ArrayList<>(); }

    public static class Post extends Dated { public int id, user, reads; public String title, content; }

    public static class Comment extends Dated { public int id, user, post; public String content; }

    public static class Feedback extends Dated { public int user; public String content; }

    public static class Upload { public String name; public byte[] bytes; }

    public List<User> users = new ArrayList<>();
    public List<Goods> goods = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<String> homeNotices = new ArrayList<>(), banners = new ArrayList<>(), hotSearches = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Forum> forums = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Cash> cash = new ArrayList<>();
    public List<Gold> gold = new ArrayList<>();
    public List<ClassNode> classify = new ArrayList<>();
    public List<Post> posts = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public String agreement, privacy, authUrl, inviteUrl, cashQuota;
    /** token -> user id */
    public Map<String, Integer> tokens = new HashMap<>();
    /** tel -> last SMS code issued */
    public Map<String, String> smsCodes = new HashMap<>();
    /** tel -> invite code given at registerAppTel ("" for none) */
    public Map<String, String> pending = new HashMap<>();
    public List<Feedback> feedback = new ArrayList<>();
    /** path such as "uploads/u1.png" -> the uploaded file */
    public Map<String, Upload> uploads = new HashMap<>();
    public transient LocalDateTime start;

    static State load() {
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json not on the class path (stubs/server as a test resource root)");
        State s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), State.class);
        s.start = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        List<Dated> all = new ArrayList<>();
        all.addAll(s.users); all.addAll(s.notices); all.addAll(s.forums); all.addAll(s.orders); all.addAll(s.cash);
        all.addAll(s.gold); all.addAll(s.posts); all.addAll(s.comments);
        for (Dated d : all) s.date(d);
        return s;
    }

    void date(Dated d) {
        if (d.months == null) { d.at = start.minusDays(d.days); return; }
        LocalDate first = start.toLocalDate().withDayOfMonth(1).minusMonths(d.months);
        LocalDate day = first.withDayOfMonth(Math.min(d.day == null ? 1 : d.day, first.lengthOfMonth()));
        if (day.isAfter(start.toLocalDate())) day = start.toLocalDate();
        d.at = day.atTime(12, 0);
    }

    public User user(String tel) {
        for (User u : users) if (u.tel.equals(tel)) return u;
        return null;
    }

    public User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : userById(id);
    }

    public User userByCode(String code) {
        for (User u : users) if (u.code.equalsIgnoreCase(code)) return u;
        return null;
    }

    public Goods goods(String itemId) {
        for (Goods g : goods) if (g.item_id.equals(itemId)) return g;
        return null;
    }

    public List<User> fans(User u) {
        List<User> r = new ArrayList<>();
        for (User f : users) if (f.inviter == u.id) r.add(f);
        return r;
    }

    /** The earnings figures of /user/user and /gold/profit, computed from the user's orders. */
    public Map<String, String> figures(User u) {
        LocalDate today = LocalDate.now();
        LocalDate month = today.withDayOfMonth(1), last = month.minusMonths(1);
        double dayFee = 0, dayEst = 0, est = 0, upFee = 0, upEst = 0, all = 0;
        int dayNumber = 0;
        for (Order o : orders) {
            if (o.user != u.id) continue;
            LocalDate d = o.at.toLocalDate();
            boolean done = "3".equals(o.status), valid = !"13".equals(o.status);
            if (done) all += o.commission;
            if (d.equals(today)) {
                dayNumber++;
                if (valid) dayEst += o.commission;
                if (done) dayFee += o.commission;
            }
            if (!d.isBefore(month) && valid) est += o.commission;
            if (!d.isBefore(last) && d.isBefore(month)) {
                if (valid) upEst += o.commission;
                if (done) upFee += o.commission;
            }
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("allFee", money(all));
        m.put("dayFee", money(dayFee));
        m.put("dayFeeEstimate", money(dayEst));
        m.put("dayNumber", String.valueOf(dayNumber));
        m.put("fee", money(u.balance));
        m.put("feeEstimate", money(est));
        m.put("upFee", money(upFee));
        m.put("upFeeEstimate", money(upEst));
        return m;
    }

    public static String money(double d) { return String.format(java.util.Locale.ROOT, "%.2f", d); }
}
