/*
 * Models the red-packet page reply: state and msg wrap a Datas object that groups three timed
 * packets, the graded packets already received, a count of graded packets that can be unlocked and
 * the tasks that unlock them. Each timed packet is a RedPackageData pairing a claim record with an
 * achieved flag, and a record is a RedPackageInfo with an amount and a grid position. All four
 * nested types are non-static inner classes, so building one by hand needs an enclosing
 * RedPackageBean.
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

/**
 * 抢红包页面数据
 */
public class RedPackageBean {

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
     * 红包页数据
     */
    public class Datas {

        /**
         * The accessors keep the field's lowercase o, as getoClock12 and setoClock12; a rename
         * must change the field and its accessors together.
         */
        private RedPackageData oClock12;//12点红包
        private RedPackageData oClock18;//18点红包
        private RedPackageData ultima;//终极红包
        private List<RedPackageInfo> awarded;//已领取的分级红包
        /**
         * An int count that reads 0 when absent; it is stored on its own and is not derived from
         * the size of awarded.
         */
        private int enable2unlock;//可解锁的分级红包数
        private List<RedPacketTasks> task_list;//任务列表

        public RedPackageData getoClock12() {
            return oClock12;
        }

        public void setoClock12(RedPackageData oClock12) {
            this.oClock12 = oClock12;
        }

        public RedPackageData getoClock18() {
            return oClock18;
        }

        public void setoClock18(RedPackageData oClock18) {
            this.oClock18 = oClock18;
        }

        public RedPackageData getUltima() {
            return ultima;
        }

        public void setUltima(RedPackageData ultima) {
            this.ultima = ultima;
        }

        public List<RedPackageInfo> getAwarded() {
            return awarded;
        }

        public void setAwarded(List<RedPackageInfo> awarded) {
            this.awarded = awarded;
        }

        public int getEnable2unlock() {
            return enable2unlock;
        }

        public void setEnable2unlock(int enable2unlock) {
            this.enable2unlock = enable2unlock;
        }

        public List<RedPacketTasks> getTask_list() {
            return task_list;
        }

        public void setTask_list(List<RedPacketTasks> task_list) {
            this.task_list = task_list;
        }
    }

    /**
     * 定时红包
     */
    public class RedPackageData {

        /**
         * A null log with achieved true is the case where a packet can be claimed but has not
         * been; a non-null log means the claim is already recorded.
         */
        private RedPackageInfo log;//领取记录，null表示未领取
        private boolean achieved;//是否可以领取

        public RedPackageInfo getLog() {
            return log;
        }

        public void setLog(RedPackageInfo log) {
            this.log = log;
        }

        public boolean isAchieved() {
            return achieved;
        }

        public void setAchieved(boolean achieved) {
            this.achieved = achieved;
        }
    }

    /**
     * 已领取的红包
     */
    public class RedPackageInfo {

        private String prize;//金额
        /**
         * Position is an int here, while RedPackageDetailBean.Datas keeps its position as a
         * String, so matching the two needs a conversion.
         */
        private int position;//格子位置

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * 解锁红包的任务
     */
    public class RedPacketTasks {

        /**
         * prize is text; finished defaults to false, so a task reads as unfinished unless the
         * value is set.
         */
        private String prize;//奖励
        private String gist;//任务条件
        private boolean finished;//是否完成

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public String getGist() {
            return gist;
        }

        public void setGist(String gist) {
            this.gist = gist;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }
    }
}
