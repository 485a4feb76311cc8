/*
 * Turns a deep-link path into a flat map of string keys such as argument, customer, title,
 * catalog, date, page, article and goto. parseDeepLink picks one branch by which marker substring
 * the path contains, checked in a fixed order. It hands any page or article suffix to
 * parsePageOrArticle, which writes into the same map. A path matching no marker yields an empty
 * map.
 */
package com.velrotor.reader.parsers

import java.net.URLDecoder

/**
 * Splits at the first slash only, so for "pages/3/x" the page value is "3/x". A lone "articles"
 * segment stores an empty article value.
 */
private fun parsePageOrArticle(pageOrArticlePath: String, map: HashMap<String, String>) {
    val pathElements = pageOrArticlePath.split("/".toRegex(), 2)
    if (pathElements.count()>1) {
        if (pathElements[0] == "pages") { // pages/page
            map["page"] = pathElements[1]
        } else if (pathElements[0] == "articles") { // articles/identifier
            map["article"] = pathElements[1]
        }
    } else if (pathElements.count()>0) {
        if (pathElements[0] == "articles") { // articles/
            map["article"] = ""
        }
    }
}

fun parseDeepLink(path: String): Map<String, String> {
    val kvPairs = HashMap<String, String>()

    // This is checked before the other markers, so any path containing /latest ends here with only
    // argument=open.
    if (path.contains("/latest")) { // deeplink/latest
        kvPairs["argument"] = "open"
    } else if (path.contains("/titles/")) { // deeplink/titles/customer/pub
        // Example: "/titles/cust/pub/publications/12/pages/4" gives customer "cust", title
        // "cust/pub" and custPayPath "/publications/12/pages/4", which then sets catalog "12" and
        // page "4".
        val paywallPath = path.removePrefix("/titles/")
        val customer = paywallPath.substringBefore("/")
        val paywall = paywallPath.removePrefix("$customer/").substringBefore("/")
        kvPairs["customer"] = customer
        kvPairs["title"] = "$customer/$paywall"

        val custPayPath = paywallPath.removePrefix("$customer/$paywall")
        if (custPayPath.contains("/publications/")) { // deeplink/titles/customer/pub/publications/catalog
            val catalogPath = custPayPath.removePrefix("/publications/")
            if (catalogPath.isNotEmpty()) {
                kvPairs["argument"] = "open"
                val childPathElements = catalogPath.split("/".toRegex(), 2)
                // split returns at least one element, so catalog is always set here, even to an
                // empty string for a path like "/x".
                if (childPathElements.isNotEmpty()) { // deeplink/titles/customer/pub/publications/catalog
                    kvPairs["catalog"] = childPathElements[0]
                }
                if (childPathElements.count()>1) { // deeplink/titles/customer/pub/publications/catalog/pages/page
                    // deeplink/titles/customer/pub/publications/catalog/articles/identifier
                    val pageOrArticlePath = childPathElements[1]
                    parsePageOrArticle(pageOrArticlePath, kvPairs)
                }
            }
        } else if (custPayPath.contains("/dates/")) { // deeplink/titles/customer/pub/dates/date
            val datePath = custPayPath.removePrefix("/dates/")
            if (datePath.isNotEmpty()) {
                kvPairs["argument"] = "open"
                val childPathElements = datePath.split("/".toRegex(), 2)
                if (childPathElements.isNotEmpty()) { // deeplink/titles/customer/pub/dates/date
                    kvPairs["date"] = childPathElements[0]
                }
                if (childPathElements.count()>1) { // deeplink/titles/customer/pub/dates/date/pages/page
                    // deeplink/titles/customer/pub/dates/date/articles/identifier
                    val pageOrArticlePath = childPathElements[1]
                    parsePageOrArticle(pageOrArticlePath, kvPairs)
                }
            }
        } else if (custPayPath.contains("/latest")) { // deeplink/titles/customer/pub/latest
            kvPairs["argument"] = "open"
            // Both prefixes are removed, so "/latest" and "/latest/" leave an empty child path and
            // add no page or article key.
            val childPath = custPayPath.removePrefix("/latest").removePrefix("/")
            if (childPath.isNotEmpty()) { // deeplink/titles/customer/pub/latest/pages/page
                // deeplink/titles/customer/pub/latest/articles/identifier
                parsePageOrArticle(childPath, kvPairs)
            }
        } else if (custPayPath.contains("/search")) { // deeplink/titles/customer/pub/search
            kvPairs["argument"] = "search"
        } else { // deeplink/titles/customer/pub
            kvPairs["argument"] = "show"
        }
    } else if (path.contains("/control")) { // deeplink/control/
        kvPairs["argument"] = "control"
        val controlPath = path.removePrefix("/control")
        if (controlPath.contains("/goto/")) { // deeplink/control/goto/urlparam
            val urlParam = controlPath.removePrefix("/goto/")
            // The goto value is percent-decoded as UTF-8, so "a%2Fb" becomes "a/b". Malformed
            // escapes make URLDecoder throw IllegalArgumentException out of parseDeepLink.
            val decodedUrlParam = URLDecoder.decode(urlParam, "UTF-8")
            kvPairs["goto"] = decodedUrlParam
        } // deeplink/control/
    } else if (path.contains("/search")) { // deeplink/search/
        kvPairs["argument"] = "search"
    }

    return kvPairs
}
