package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * A hit of a search, in the issue (customer and archive id) it was found in. Results are kept as map
 * keys, so implementations define equals and hashCode.
 */
public interface SearchResult extends Serializable {

    /**
     * Read together with getCustomer; the pair names the issue of the hit.
     */
    int getArchiveId();

    String getCustomer();
}
