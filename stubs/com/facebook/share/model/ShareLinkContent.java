// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login / facebook-share; not used
// here): nothing signs in or shares through Facebook; a login or share reports that it was cancelled.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Not a ShareContent subclass here, and without the people, place, page and ref fields the SDK's
 * ShareLinkContent inherits.
 */
public final class ShareLinkContent {
    private final Uri contentUrl;
    private final String quote;
    private final ShareHashtag shareHashtag;

    private ShareLinkContent(Builder b) {
        contentUrl = b.contentUrl;
        quote = b.quote;
        shareHashtag = b.shareHashtag;
    }

    public Uri getContentUrl() { return contentUrl; }

    public String getQuote() { return quote; }

    public ShareHashtag getShareHashtag() { return shareHashtag; }

    public static class Builder {
        private Uri contentUrl;
        private String quote;
        private ShareHashtag shareHashtag;

        public Builder setContentUrl(Uri contentUrl) { this.contentUrl = contentUrl; return this; }

        public Builder setQuote(String quote) { this.quote = quote; return this; }

        public Builder setShareHashtag(ShareHashtag shareHashtag) { this.shareHashtag = shareHashtag; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
