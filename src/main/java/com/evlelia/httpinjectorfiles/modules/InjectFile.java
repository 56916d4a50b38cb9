/*
 * Record model kept by easysqlite. id is the autoincrementing primary key column ID, and the
 * string fields without annotations still become TEXT columns of the same names. The store fills
 * id, which has no setter and stays 0 in a newly built object.
 */
package com.evlelia.httpinjectorfiles.modules;

import com.evlelia.eslam.easysqlite.annotations.Column;

public class InjectFile {
    @Column(name = "ID", isPrimaryKey = true, isAutoIncrement = true)
    private int id;
    private String name;
    private String pubDate;
    private String sshProvider;
    private String downLink;

    public InjectFile() {
    }

    public InjectFile(String name, String pubDate, String sshProvider, String downLink) {
        this.name = name;
        this.pubDate = pubDate;
        this.sshProvider = sshProvider;
        this.downLink = downLink;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getSshProvider() {
        return sshProvider;
    }

    public String getDownLink() {
        return downLink;
    }
}
