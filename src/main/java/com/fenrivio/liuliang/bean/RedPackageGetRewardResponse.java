/*
 * Wraps the reply to claiming a packet: a success flag, a message and a Datas object holding the
 * amount won as text.
 */
package com.fenrivio.liuliang.bean;

/**
 * 领取红包的返回
 */
public class RedPackageGetRewardResponse {

    private boolean state;
    private String msg;
    private Datas data;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Datas getData() {
        return data;
    }

    public void setData(Datas data) {
        this.data = data;
    }

    /**
     * 领取结果
     */
    public class Datas {

        /**
         * Null when no prize is set; getData itself can also return null, so getData().getPrize()
         * needs a null check on data first.
         */
        private String prize;//红包金额

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }
    }
}
