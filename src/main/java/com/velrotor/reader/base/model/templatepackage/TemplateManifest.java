package com.velrotor.reader.base.model.templatepackage;

import com.velrotor.reader.base.utils.storage.Storage;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The manifest of a template package (the templates articles are shown with) of a customer's folder,
 * stored as {@code templates/<customer>/<folderId>/manifest.json}.
 */
public class TemplateManifest {
    private final String customer;
    private final String folderId;

    private TemplateManifest(String customer, String folderId) {
        this.customer = customer;
        this.folderId = folderId;
    }

    /**
     * The stored manifest of a customer's template folder.
     *
     * @throws FileNotFoundException when none is stored
     */
    public static TemplateManifest load(String customer, String folderId) throws IOException {
        String name = "templates/" + customer + "/" + folderId + "/manifest.json";
        // Only the file's presence is checked; its contents are not read here.
        if (!Storage.getInstance().getFile(name).isFile()) {
            throw new FileNotFoundException(name);
        }
        // The manifest only carries the two keys it was looked up by.
        return new TemplateManifest(customer, folderId);
    }

    public String getCustomer() {
        return customer;
    }

    public String getFolderId() {
        return folderId;
    }
}
