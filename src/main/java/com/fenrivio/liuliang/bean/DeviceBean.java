/*
 * Holds one device and account record: counters and flags as ints, text fields as strings, three
 * amounts as floats, and a nested android_param of the same type. Each field has a plain getter
 * and setter with no range or null checks. The only constructor takes device_id and balance, so
 * there is no no-argument constructor, and every other field starts at 0, null or 0f.
 */
package com.fenrivio.liuliang.bean;

public class DeviceBean {

    /**
     * Int fields default to 0, so a 0 from a getter may mean the field was never set.
     */
    private int device_id,youmi_points,source_invite,status,today_waiting_withdrawal_type,is_disguise,turn_table_times,turn_table_maxTimes,price_to_balance,daily_sign_get,turn_table_spend,is_bind_alipay,friend_num;
    /**
     * Dates such as created_at and updated_at stay as strings; nothing here parses them.
     */
    private String device_number,open_id,weixin_open_id,qq_open_id,platform,phone,
            pop_invite_win,notice,created_at,updated_at,version,username,headimg_url,alipay;
    /**
     * Amounts are floats and are stored exactly as passed, including negative values.
     */
    private float balance,direct_invite_brokerage,jump_invite_brokerage;
    /**
     * This field has the same type as the enclosing record, so records can nest further; it is
     * null unless set.
     */
    private DeviceBean android_param;

    /**
     * Only these two fields are set here, and nothing checks that the id is positive or that the
     * balance is non-negative.
     */
    public DeviceBean(int device_id,float balance){
        this.device_id=device_id;
        this.balance=balance;
    }

    public String getDevice_number() {
        return device_number;
    }

    public void setDevice_number(String device_number) {
        this.device_number = device_number;
    }

    public float getBalance() {
        return balance;
    }

    /**
     * Replaces the balance outright; it does not add to the old value.
     */
    public void setBalance(float balance) {
        this.balance = balance;
    }

    public int getYoumi_points() {
        return youmi_points;
    }

    public void setYoumi_points(int youmi_points) {
        this.youmi_points = youmi_points;
    }

    public int getSource_invite() {
        return source_invite;
    }

    public void setSource_invite(int source_invite) {
        this.source_invite = source_invite;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getDirect_invite_brokerage() {
        return direct_invite_brokerage;
    }

    public void setDirect_invite_brokerage(float direct_invite_brokerage) {
        this.direct_invite_brokerage = direct_invite_brokerage;
    }

    public float getJump_invite_brokerage() {
        return jump_invite_brokerage;
    }

    public void setJump_invite_brokerage(float jump_invite_brokerage) {
        this.jump_invite_brokerage = jump_invite_brokerage;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getWeixin_open_id() {
        return weixin_open_id;
    }

    public void setWeixin_open_id(String weixin_open_id) {
        this.weixin_open_id = weixin_open_id;
    }

    public String getQq_open_id() {
        return qq_open_id;
    }

    public void setQq_open_id(String qq_open_id) {
        this.qq_open_id = qq_open_id;
    }

    public int getToday_waiting_withdrawal_type() {
        return today_waiting_withdrawal_type;
    }

    public void setToday_waiting_withdrawal_type(int today_waiting_withdrawal_type) {
        this.today_waiting_withdrawal_type = today_waiting_withdrawal_type;
    }

    public String getPop_invite_win() {
        return pop_invite_win;
    }

    public void setPop_invite_win(String pop_invite_win) {
        this.pop_invite_win = pop_invite_win;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getIs_disguise() {
        return is_disguise;
    }

    public void setIs_disguise(int is_disguise) {
        this.is_disguise = is_disguise;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadimg_url() {
        return headimg_url;
    }

    public void setHeadimg_url(String headimg_url) {
        this.headimg_url = headimg_url;
    }

    public int getTurn_table_times() {
        return turn_table_times;
    }

    /**
     * No check ties this value to turn_table_maxTimes: setting 5 when the maximum is 3 stores 5.
     */
    public void setTurn_table_times(int turn_table_times) {
        this.turn_table_times = turn_table_times;
    }

    public int getTurn_table_maxTimes() {
        return turn_table_maxTimes;
    }

    public void setTurn_table_maxTimes(int turn_table_maxTimes) {
        this.turn_table_maxTimes = turn_table_maxTimes;
    }

    /**
     * Returns the stored reference, so changes made through it show up in this record.
     */
    public DeviceBean getAndroid_param() {
        return android_param;
    }

    public void setAndroid_param(DeviceBean android_param) {
        this.android_param = android_param;
    }

    public int getPrice_to_balance() {
        return price_to_balance;
    }

    public void setPrice_to_balance(int price_to_balance) {
        this.price_to_balance = price_to_balance;
    }

    public int getDaily_sign_get() {
        return daily_sign_get;
    }

    public void setDaily_sign_get(int daily_sign_get) {
        this.daily_sign_get = daily_sign_get;
    }

    public int getTurn_table_spend() {
        return turn_table_spend;
    }

    public void setTurn_table_spend(int turn_table_spend) {
        this.turn_table_spend = turn_table_spend;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public int getIs_bind_alipay() {
        return is_bind_alipay;
    }

    public void setIs_bind_alipay(int is_bind_alipay) {
        this.is_bind_alipay = is_bind_alipay;
    }

    public int getFriend_num() {
        return friend_num;
    }

    public void setFriend_num(int friend_num) {
        this.friend_num = friend_num;
    }
}
