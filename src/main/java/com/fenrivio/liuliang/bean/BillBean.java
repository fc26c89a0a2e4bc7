/*
 * Holds one bill or notice entry as four strings: title, amount, creation time and content, each
 * null until set.
 */
package com.fenrivio.liuliang.bean;

/**
 * 收支明细/通知
 */
public class BillBean {

    private String title;
    /**
     * Text, not a number, so NoticeAdapter builds its label by concatenation, e.g. "5" becomes
     * "+5".
     */
    private String prize;//金额
    /**
     * Shown as given, with no date parsing here.
     */
    private String created_at;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
