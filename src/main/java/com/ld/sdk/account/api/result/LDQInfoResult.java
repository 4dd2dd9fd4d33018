/*
 * Plain fields describing a downloadable app: link, name, description and icon.
 */
package com.ld.sdk.account.api.result;

public class LDQInfoResult {
    public String download_url;
    public String app_name;
    public String app_desc;
    public String app_icon;
}
