/*
 * Describes one row of a multi-layout list: an itemType code from the constants below plus two
 * optional payloads, the grid data for three red packets or a task entry. Nothing here checks that
 * the payload matching itemType was actually set.
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

/**
 * 抢红包Adapter用的数据，由于多布局
 */

public class RedPackageAdapterBean {

    /**
     * The four type codes run from 0 to 3 without gaps, so a new type needs an unused value.
     */
    public static final int TYPE_TITLE_IMG = 0;//标题图片
    public static final int TYPE_GRID = 1;//Grid
    public static final int TYPE_TASK = 2;//Task //进入的任务
    public static final int TYPE_BOTTOM_SCORLL = 3;

    /**
     * Defaults to 0, the same value as TYPE_TITLE_IMG, so a row whose type was never set cannot be
     * told apart from a TYPE_TITLE_IMG row.
     */
    private int itemType;
    private RedPackageGridDatas redPackageGridDatas;
    private RedPackageBean.RedPacketTasks task_info;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public RedPackageGridDatas getRedPackageGridDatas() {
        return redPackageGridDatas;
    }

    public void setRedPackageGridDatas(RedPackageGridDatas redPackageGridDatas) {
        this.redPackageGridDatas = redPackageGridDatas;
    }

    public RedPackageBean.RedPacketTasks getTask_info() {
        return task_info;
    }

    public void setTask_info(RedPackageBean.RedPacketTasks task_info) {
        this.task_info = task_info;
    }

    /**
     * 3个红包
     */
    public static class RedPackageGridDatas {

        /**
         * A static nested class, so it can be created without a RedPackageAdapterBean. The
         * accessor names (getoClock12, setoClock12) follow the field names letter for letter, with
         * a lower-case o.
         */
        private RedPackageBean.RedPackageData oClock12;
        private RedPackageBean.RedPackageData oClock18;
        private RedPackageBean.RedPackageData ultima;

        private List<RedPackageBean.RedPackageInfo> awarded;
        /**
         * A plain int with no range check; nothing here ties it to the awarded list.
         */
        private int enable2unlock;

        public RedPackageBean.RedPackageData getoClock12() {
            return oClock12;
        }

        public void setoClock12(RedPackageBean.RedPackageData oClock12) {
            this.oClock12 = oClock12;
        }

        public RedPackageBean.RedPackageData getoClock18() {
            return oClock18;
        }

        public void setoClock18(RedPackageBean.RedPackageData oClock18) {
            this.oClock18 = oClock18;
        }

        public RedPackageBean.RedPackageData getUltima() {
            return ultima;
        }

        public void setUltima(RedPackageBean.RedPackageData ultima) {
            this.ultima = ultima;
        }

        public List<RedPackageBean.RedPackageInfo> getAwarded() {
            return awarded;
        }

        public void setAwarded(List<RedPackageBean.RedPackageInfo> awarded) {
            this.awarded = awarded;
        }

        public int getEnable2unlock() {
            return enable2unlock;
        }

        public void setEnable2unlock(int enable2unlock) {
            this.enable2unlock = enable2unlock;
        }
    }
}
