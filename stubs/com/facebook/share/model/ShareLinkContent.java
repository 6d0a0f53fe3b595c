// Stand-in for the Facebook SDK's link content (social SDK, AAR only).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the Facebook SDK's class, the kept URL has no getter to read it back.
 */
public class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl, ShareHashtag hashtag) {
        super(hashtag);
        this.contentUrl = contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, hashtag);
        }
    }
}
