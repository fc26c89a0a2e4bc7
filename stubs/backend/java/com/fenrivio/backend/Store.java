package com.fenrivio.backend;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's data: the seed (read from seed.json by Gson) plus what the app sent
 * since, all kept in memory. Field names follow seed.json.
 */
class Store {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class User {
        int device_id;
        String phone, password, username, headimg_url, open_id, alipay, created_at;
        double balance;
        int source_invite, is_bind_alipay;
        boolean new_user;
    }

    static class Theme {
        int id;
        String theme;
    }

    static class Ladder {
        int level_1, level_2, level_3, level_4;
        String level_1_award, level_2_award, level_3_award, level_4_award;
    }

    static class Article {
        int id, theme_id, total, days_ago;
        String title, icon, author, prize;
        boolean activity;
        Ladder ladder_reward;
    }

    /** One user's forward of one article, with the reads it has brought. */
    static class Forward {
        int device_id, article_id, reads;
    }

    static class TaskApp {
        int app_id, leave, complete_num, max_pic_num;
        String app_name, icon, ad_type, total_price, app_size, details, download_url;
        List<String> pic;
        List<Map<String, Object>> task;
        Map<String, String> monitor;
    }

    /** A user's state on one task app: "review" (screenshots under review) or "done". */
    static class TaskStatus {
        int device_id, app_id;
        String status;
    }

    /** A list row: notices, income bills and exchange records share it. */
    static class Row {
        int id, device_id, days_ago;
        String title, content, prize, price, state, phone, created_at;
    }

    static class BoardRow {
        int device_id, read_times, share_article;
    }

    static class Boards {
        List<BoardRow> day, month;
        List<String> day_awards;
    }

    static class RedPacketTask {
        String gist, prize, kind;
    }

    static class RedPacket {
        boolean oclock12_achieved, oclock18_achieved;
        List<Double> prizes;
        List<RedPacketTask> tasks;
    }

    static class CouponItem {
        String goods_name, goods_img, detail_link, coupon_link;
        double original, coupon;
    }

    static class CouponIssue {
        String issue_title;
        List<CouponItem> items;
    }

    static class Coupons {
        List<CouponItem> items;
        Map<String, String> share;
        String third_party;
        List<CouponIssue> history;
    }

    static class Plan {
        int id;
        String title, price;
    }

    static class Recharge {
        Map<String, List<String>> prefixes;
        Map<String, List<Plan>> plans;
    }

    static class Turntable {
        String spend;
        int max_times;
        List<Map<String, String>> prizes;
        List<Integer> sequence;
    }

    static class SignRecord {
        int device_id, days_ago;
        String sign_date, create_time;
        double gift;
    }

    static class Home {
        List<Map<String, String>> banner, module, event;
        int task_app_count, task_forward_count;
        Map<String, String> popup_ad;
        String popup_novice;
    }

    static class Version {
        String name, description, url;
        boolean is_forcibly;
    }

    /** The whole seed.json; the lists stay mutable and take what the app sends. */
    static class Seed {
        List<User> users;
        List<Theme> themes;
        List<Article> articles;
        List<Forward> forwards;
        List<TaskApp> task_apps;
        List<TaskStatus> task_status;
        List<Row> score_notices, system_notices, bills, exchanges;
        Boards leaderboard;
        RedPacket red_packet;
        Coupons coupons;
        Recharge recharge;
        Turntable turntable;
        List<Double> sign_rewards;
        List<SignRecord> sign_records;
        Home home;
        Version version;
        Map<String, String> splash, share, browser;
        Map<String, List<String>> spinner;
    }

    final Seed seed;
    /** Pending captchas by phone: {type, code}; used up when checked right. */
    final Map<String, String[]> captchas = new HashMap<String, String[]>();
    /** Last captcha sent per phone, kept after use (the SMS inbox). */
    final Map<String, String> inbox = new HashMap<String, String>();
    /** Screenshot uploads, newest last. */
    final List<Map<String, Object>> uploads = new ArrayList<Map<String, Object>>();
    /** Claimed red packets: user -> (cell position -> prize). */
    final Map<Integer, Map<Integer, Double>> redPackets = new HashMap<Integer, Map<Integer, Double>>();
    /** Users who took today's leaderboard reward. */
    final Set<Integer> boardClaimed = new HashSet<Integer>();
    /** Turntable spins per user: "yyyy-MM-dd" -> count, and "all" -> count. */
    final Map<Integer, Map<String, Integer>> spins = new HashMap<Integer, Map<String, Integer>>();
    /** WeChat pay orders: made, never paid. */
    final List<Map<String, Object>> payOrders = new ArrayList<Map<String, Object>>();
    int nextRowId = 1;

    Store(Reader json) {
        seed = new Gson().fromJson(json, Seed.class);
        LocalDateTime now = LocalDateTime.now();
        for (User u : seed.users) {
            if (u.created_at == null) u.created_at = now.minusDays(30).format(TIME);
        }
        List<List<Row>> rowLists = new ArrayList<List<Row>>();
        rowLists.add(seed.score_notices);
        rowLists.add(seed.system_notices);
        rowLists.add(seed.bills);
        rowLists.add(seed.exchanges);
        for (List<Row> rows : rowLists) {
            for (Row r : rows) {
                r.id = nextRowId++;
                if (r.created_at == null) {
                    r.created_at = LocalDate.now().minusDays(r.days_ago).atTime(10, 0).plusMinutes(r.id).format(TIME);
                }
            }
        }
        for (SignRecord s : seed.sign_records) {
            LocalDate d = LocalDate.now().minusDays(s.days_ago);
            s.sign_date = d.format(DAY);
            s.create_time = d.atTime(8, 30).format(TIME);
        }
    }

    static Store load(String path) {
        try {
            InputStream in;
            java.io.File f = new java.io.File(path);
            if (f.isFile()) {
                in = new java.io.FileInputStream(f);
            } else {
                in = Store.class.getResourceAsStream("seed.json");
                if (in == null) throw new IllegalStateException("seed.json not found: " + f.getAbsolutePath());
            }
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return new Store(r);
            } finally {
                r.close();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- look-ups ----

    User user(String deviceId) {
        if (deviceId == null) return null;
        try {
            return userById(Integer.parseInt(deviceId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    User userById(int id) {
        for (User u : seed.users) {
            if (u.device_id == id) return u;
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User u : seed.users) {
            if (phone != null && phone.equals(u.phone)) return u;
        }
        return null;
    }

    int friendNum(User u) {
        int n = 0;
        for (User o : seed.users) {
            if (o.source_invite == u.device_id) n++;
        }
        return n;
    }

    Article article(int id) {
        for (Article a : seed.articles) {
            if (a.id == id) return a;
        }
        return null;
    }

    Forward forward(int deviceId, int articleId) {
        for (Forward f : seed.forwards) {
            if (f.device_id == deviceId && f.article_id == articleId) return f;
        }
        return null;
    }

    int leave(Article a) {
        int used = 0;
        for (Forward f : seed.forwards) {
            if (f.article_id == a.id) used++;
        }
        return Math.max(0, a.total - used);
    }

    int reads(Article a) {
        int n = 0;
        for (Forward f : seed.forwards) {
            if (f.article_id == a.id) n += f.reads;
        }
        return n;
    }

    TaskApp app(int id) {
        for (TaskApp a : seed.task_apps) {
            if (a.app_id == id) return a;
        }
        return null;
    }

    String taskStatus(User u, TaskApp a) {
        if (u == null) return null;
        for (TaskStatus s : seed.task_status) {
            if (s.device_id == u.device_id && s.app_id == a.app_id) return s.status;
        }
        return null;
    }

    void setTaskStatus(User u, TaskApp a, String status) {
        for (TaskStatus s : seed.task_status) {
            if (s.device_id == u.device_id && s.app_id == a.app_id) {
                s.status = status;
                return;
            }
        }
        TaskStatus s = new TaskStatus();
        s.device_id = u.device_id;
        s.app_id = a.app_id;
        s.status = status;
        seed.task_status.add(s);
    }

    int completeNum(TaskApp a) {
        int n = a.complete_num;
        for (TaskStatus s : seed.task_status) {
            if (s.app_id == a.app_id && "done".equals(s.status)) n++;
        }
        return n;
    }

    /** Rows of one user (device_id 0 in a row means every user), newest first. */
    List<Row> rowsOf(List<Row> rows, User u) {
        List<Row> out = new ArrayList<Row>();
        for (Row r : rows) {
            if (r.device_id == 0 || (u != null && r.device_id == u.device_id)) out.add(r);
        }
        java.util.Collections.sort(out, new java.util.Comparator<Row>() {
            public int compare(Row a, Row b) {
                int c = b.created_at.compareTo(a.created_at);
                return c != 0 ? c : b.id - a.id;
            }
        });
        return out;
    }

    Row addRow(List<Row> rows, User u, String title, String content) {
        Row r = new Row();
        r.id = nextRowId++;
        r.device_id = u.device_id;
        r.title = title;
        r.content = content;
        r.created_at = LocalDateTime.now().format(TIME);
        rows.add(r);
        return r;
    }

    /** Replaces the seed part named key with the given JSON. */
    void change(String key, String json) {
        try {
            java.lang.reflect.Field f = Seed.class.getDeclaredField(key);
            f.set(seed, new Gson().fromJson(json, f.getGenericType()));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("no seed part " + key, e);
        }
    }

    /** Adds money to a user and writes the income bill for it. */
    void reward(User u, double amount, String title, String content) {
        u.balance = round2(u.balance + amount);
        Row r = addRow(seed.bills, u, title, content);
        r.prize = money(amount);
    }

    Map<String, Integer> spinsOf(User u) {
        Map<String, Integer> m = spins.get(u.device_id);
        if (m == null) {
            m = new LinkedHashMap<String, Integer>();
            spins.put(u.device_id, m);
        }
        return m;
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format(java.util.Locale.US, "%.2f", d);
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
