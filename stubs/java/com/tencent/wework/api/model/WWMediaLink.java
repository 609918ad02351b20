// Stand-in for WeWork's SDK WWMediaLink: not the vendor's code; only the members this app calls.
package com.tencent.wework.api.model;

public class WWMediaLink extends WWBaseMessage {
    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;
}
