/*
 * Holds an update dialog's title and its notes as a list of strings; the list is returned as
 * stored and is null until set.
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

/**
 * 更新弹窗内容
 */
public class UpdateBean {

    private String title;//弹窗标题
    private List<String> content;//更新说明，每项一行

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }
}
