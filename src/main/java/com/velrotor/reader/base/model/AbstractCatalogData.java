package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * What identifies an issue: customer (title), catalog id and the template folder, plus how much of
 * its content is stored.
 */
public abstract class AbstractCatalogData implements Serializable {

    /** How much of an issue's content is stored; the database keeps the name in "partialcontent". */
    public enum PartialContent {
        Partial,
        Full
    }

    /**
     * Together with catalogId this identifies an issue, e.g. in Catalog.uniqueId and the folder
     * name.
     */
    protected String customer;
    protected int catalogId;
    protected long folderId;
    /**
     * Full unless set otherwise. Catalog.fromJson also falls back to Full when the key is missing.
     */
    protected PartialContent partialContent = PartialContent.Full;

    public String getCustomer() {
        return customer;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public PartialContent getPartialContent() {
        return partialContent;
    }

    public void setPartialContent(PartialContent partialContent) {
        this.partialContent = partialContent;
    }
}
