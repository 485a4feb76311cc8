package com.velrotor.reader.base.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The server's list of issues (api/provisionals, api/provisional, api/related):
 * JSON {@code {"provisionalItems":[...]}}.
 */
public class ProvisionalKt {
    List<ProvisionalItem> provisionalItems;

    public List<ProvisionalItem> getProvisionalItems() {
        return provisionalItems;
    }

    /**
     * One issue the kiosk offers (downloaded or not). Fields carry the JSON keys; two issues are equal
     * when customer, catalog and the server's versions (spread and content) are.
     */
    public static class ProvisionalItem implements Serializable {
        String customer;
        int catalog;
        long folderId;
        String title;
        String titleWithNoDate;
        /** yyyy-MM-dd */
        String publicationDate;
        String coverImageUrl;
        List<ProvisionalSectionFrontPage> frontPages;
        ProvisionalImage largestFrontPage;
        int spreadVersion;
        Integer contentVersion;
        boolean articlesImported;
        boolean fromTitles;
        List<ProvisionalReplace> replaceList;
        List<String> tags;
        boolean free;
        /** Set by the app: downloading this issue replaces stored ones (replaceList). */
        boolean canThisReplaceAnExistingCatalog;
        /** Set by the app: the card shows the "new" badge. */
        boolean showNewBadge;

        public String getCustomer() {
            return customer;
        }

        public int getCatalog() {
            return catalog;
        }

        public long getFolderId() {
            return folderId;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleWithNoDate() {
            return titleWithNoDate;
        }

        public String getPublicationDate() {
            return publicationDate;
        }

        /** The publication date in the device's medium date format. */
        public String getFormattedPublicationDate() {
            try {
                return DateFormat.getDateInstance(DateFormat.MEDIUM)
                        .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(publicationDate));
            } catch (ParseException e) {
                return publicationDate;
            }
        }

        public String getCoverImageUrl() {
            return ServerUrls.resolve(coverImageUrl);
        }

        public List<ProvisionalSectionFrontPage> getFrontPages() {
            return frontPages;
        }

        public ProvisionalImage getLargestFrontPage() {
            return largestFrontPage;
        }

        public int getSpreadVersion() {
            return spreadVersion;
        }

        /** The version of the teasers and articles; null when the server sends none. */
        public Integer getContentVersion() {
            return contentVersion;
        }

        public boolean isArticlesImported() {
            return articlesImported;
        }

        /** The item stands for a title (title picker) rather than one dated issue. */
        public boolean isFromTitles() {
            return fromTitles;
        }

        public List<ProvisionalReplace> getReplaceList() {
            return replaceList;
        }

        public boolean getCanThisReplaceAnExistingCatalog() {
            return canThisReplaceAnExistingCatalog;
        }

        public void setCanThisReplaceAnExistingCatalog(boolean canThisReplaceAnExistingCatalog) {
            this.canThisReplaceAnExistingCatalog = canThisReplaceAnExistingCatalog;
        }

        public boolean getShowNewBadge() {
            return showNewBadge;
        }

        public void setShowNewBadge(boolean showNewBadge) {
            this.showNewBadge = showNewBadge;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ProvisionalItem)) {
                return false;
            }
            ProvisionalItem other = (ProvisionalItem) o;
            return catalog == other.catalog && Objects.equals(customer, other.customer)
                    && spreadVersion == other.spreadVersion && Objects.equals(contentVersion, other.contentVersion);
        }

        @Override
        public int hashCode() {
            return Objects.hash(customer, catalog, spreadVersion, contentVersion);
        }
    }
}
