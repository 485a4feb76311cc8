package com.velrotor.reader.base.model;

/**
 * A front page of an issue (the or a section's), an entry of ProvisionalItem's
 * {@code frontPages}: its image ({@code url, width, height}) and the number of its page
 * ({@code pageNumber}).
 */
public class ProvisionalSectionFrontPage extends ProvisionalImage {
    int pageNumber;

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * The page's image at the highest resolution the server sent; the server sends one, so this is
     * the page itself, or null when it has no image.
     */
    public ProvisionalImage findImageWithHighestResolution() {
        return url != null ? this : null;
    }
}
