/*
 * Joins key:value pairs with ';' to build the payload that SDKInterface sends after its
 * "code:<n>;" prefix.
 */
package com.obbenix.sdk;

public class SDKStringBuilder {
    private StringBuilder content_ = new StringBuilder();

    public void Add(String key, String value) {
        // The separator goes only between pairs: Add("a","1") then Add("b","2") gives "a:1;b:2".
        if (this.content_.length() > 0) {
            this.content_.append(';');
        }

        this.content_.append(key);
        this.content_.append(':');
        this.content_.append(value);
    }

    public void Add(String key, int value) {
        // An int is stored as its decimal text, so Add("zone", 3) appends "zone:3".
        this.Add(key, String.valueOf(value));
    }

    public String GetContent() {
        return this.content_.toString();
    }
}
