package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An issue that a provisional issue replaces: JSON {@code customer, catalog}.
 */
public class ProvisionalReplace implements Serializable {
    /**
     * Paired with catalog, it names the stored issue, in the same terms as ProvisionalItem's
     * customer and catalog.
     */
    String customer;
    int catalog;

    public String getCustomer() {
        return customer;
    }

    public int getCatalog() {
        return catalog;
    }
}
