/*
 * Joins key=value pairs with '&' into a query-string body; keys and values are appended as given,
 * without URL encoding.
 */
package com.obbenix.sdk;

public class SDKURLBuilder {
    private StringBuilder content_ = new StringBuilder();

    public void Add(String key, String value) {
        if (this.content_.length() > 0) {
            // The separator goes only between pairs: Add("a","1") then Add("b",2) gives "a=1&b=2".
            this.content_.append('&');
        }

        this.content_.append(key);
        this.content_.append('=');
        this.content_.append(value);
    }

    public void Add(String key, int value) {
        this.Add(key, String.valueOf(value));
    }

    public String GetContent() {
        return this.content_.toString();
    }
}
