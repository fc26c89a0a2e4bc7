/*
 * Holds the fields of one list entry: an id, title and icon, activity and forwarding flags, author
 * and access links, the text and image for a share card, five per-platform share links and an
 * optional nested Reward with four levels. Every field is private and is read or written only
 * through its own getter and setter, with no checks. Until a setter runs, ints read 0, booleans
 * read false and references read null. Reward is a non-static inner class, so a Reward can only be
 * created through an enclosing ForwardBean.
 */
package com.fenrivio.liuliang.bean;

/**
 * 文章列表Bean
 */
public class ForwardBean {

    private int id;
    private String title;
    private String icon;
    /**
     * activity and forwarded are primitive booleans with is-prefixed getters (isActivity,
     * isForwarded), so an unset flag cannot be told apart from an explicit false.
     */
    private boolean activity;
    /**
     * leave is an unbounded int; nothing here keeps it non-negative or ties it to prize.
     */
    private int leave;
    private String prize;
    private boolean forwarded;
    private String author;
    /**
     * Author and access links are kept as raw strings with no URL parsing or validation, so null
     * or malformed values pass through unchanged.
     */
    private String author_url;
    private String app_access_url;
    private String wx_share_url;
    /**
     * The four wx_share_ fields are independent strings, and nothing here requires them to be set
     * together.
     */
    private String wx_share_logo;
    private String wx_share_title;
    private String wx_share_content;
    /**
     * created_at is stored as text rather than a date type, so the caller has to do any ordering
     * or formatting.
     */
    private String created_at;
    /**
     * The five shareUrl_ fields are separate from wx_share_url and are never derived from it or
     * from each other. Each getter returns exactly what its own setter last stored, or null.
     */
    private String shareUrl_weixin;
    private String shareUrl_wxFriend;
    private String shareUrl_QQ;
    private String shareUrl_QZone;
    private String shareUrl_sinaWeibo;
    /**
     * The getter returns this same Reward object, not a copy, so changes made through it show up
     * in this bean.
     */
    private Reward ladder_reward;
    /**
     * got_award is a String, not a boolean, so callers compare its text rather than test a flag.
     */
    private String got_award;
    private int wx_valid_read_times;//微信阅读达标次数

    public String getShareUrl_weixin() {
        return shareUrl_weixin;
    }

    public void setShareUrl_weixin(String shareUrl_weixin) {
        this.shareUrl_weixin = shareUrl_weixin;
    }

    public String getShareUrl_wxFriend() {
        return shareUrl_wxFriend;
    }

    public void setShareUrl_wxFriend(String shareUrl_wxFriend) {
        this.shareUrl_wxFriend = shareUrl_wxFriend;
    }

    public String getShareUrl_QQ() {
        return shareUrl_QQ;
    }

    public void setShareUrl_QQ(String shareUrl_QQ) {
        this.shareUrl_QQ = shareUrl_QQ;
    }

    public String getShareUrl_QZone() {
        return shareUrl_QZone;
    }

    public void setShareUrl_QZone(String shareUrl_QZone) {
        this.shareUrl_QZone = shareUrl_QZone;
    }

    public String getShareUrl_sinaWeibo() {
        return shareUrl_sinaWeibo;
    }

    public void setShareUrl_sinaWeibo(String shareUrl_sinaWeibo) {
        this.shareUrl_sinaWeibo = shareUrl_sinaWeibo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor_url() {
        return author_url;
    }

    public void setAuthor_url(String author_url) {
        this.author_url = author_url;
    }

    public String getApp_access_url() {
        return app_access_url;
    }

    public void setApp_access_url(String app_access_url) {
        this.app_access_url = app_access_url;
    }

    public String getWx_share_url() {
        return wx_share_url;
    }

    public void setWx_share_url(String wx_share_url) {
        this.wx_share_url = wx_share_url;
    }

    public String getWx_share_logo() {
        return wx_share_logo;
    }

    public void setWx_share_logo(String wx_share_logo) {
        this.wx_share_logo = wx_share_logo;
    }

    public String getWx_share_title() {
        return wx_share_title;
    }

    public void setWx_share_title(String wx_share_title) {
        this.wx_share_title = wx_share_title;
    }

    public String getWx_share_content() {
        return wx_share_content;
    }

    public void setWx_share_content(String wx_share_content) {
        this.wx_share_content = wx_share_content;
    }

    public Reward getLadder_reward() {
        return ladder_reward;
    }

    public void setLadder_reward(Reward ladder_reward) {
        this.ladder_reward = ladder_reward;
    }

    public String getGot_award() {
        return got_award;
    }

    public void setGot_award(String got_award) {
        this.got_award = got_award;
    }

    public int getWx_valid_read_times() {
        return wx_valid_read_times;
    }

    public void setWx_valid_read_times(int wx_valid_read_times) {
        this.wx_valid_read_times = wx_valid_read_times;
    }

    /**
     * Pairs four int thresholds with four award strings by matching suffix (level_1 with
     * level_1_award, up to level_4). Nothing enforces that thresholds rise with the level or that
     * each threshold has an award set.
     */
    public class Reward{
        /**
         * 达到要求量获得相应流量
         */
        private int level_1;
        private int level_2;
        private int level_3;
        private int level_4;

        /**
         * The award text for each level; null only means that level's setter was never called.
         */
        private String level_1_award;
        private String level_2_award;
        private String level_3_award;
        private String level_4_award;

        public int getLevel_1() {
            return level_1;
        }

        public void setLevel_1(int level_1) {
            this.level_1 = level_1;
        }

        public int getLevel_2() {
            return level_2;
        }

        public void setLevel_2(int level_2) {
            this.level_2 = level_2;
        }

        public int getLevel_3() {
            return level_3;
        }

        public void setLevel_3(int level_3) {
            this.level_3 = level_3;
        }

        public int getLevel_4() {
            return level_4;
        }

        public void setLevel_4(int level_4) {
            this.level_4 = level_4;
        }

        public String getLevel_1_award() {
            return level_1_award;
        }

        public void setLevel_1_award(String level_1_award) {
            this.level_1_award = level_1_award;
        }

        public String getLevel_2_award() {
            return level_2_award;
        }

        public void setLevel_2_award(String level_2_award) {
            this.level_2_award = level_2_award;
        }

        public String getLevel_3_award() {
            return level_3_award;
        }

        public void setLevel_3_award(String level_3_award) {
            this.level_3_award = level_3_award;
        }

        public String getLevel_4_award() {
            return level_4_award;
        }

        public void setLevel_4_award(String level_4_award) {
            this.level_4_award = level_4_award;
        }
    }



}
