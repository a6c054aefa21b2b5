package com.obvanor.Bean.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** A search keyword kept in the local xUtils database table "history". */
@Table(name = "history")
public class History {

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "content")
    private String content;

    public History() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
