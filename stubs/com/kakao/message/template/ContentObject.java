// Stand-in for the Kakao SDK v1 message-template content: holds the title, image, link and sizes it is given.
package com.kakao.message.template;

public class ContentObject {
    private final String title;
    private final String imageUrl;
    private final LinkObject link;
    private String description;
    private int imageWidth;
    private int imageHeight;

    private ContentObject(String title, String imageUrl, LinkObject link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(new ContentObject(title, imageUrl, link));
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LinkObject getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public static class Builder {
        private final ContentObject content;

        private Builder(ContentObject content) {
            this.content = content;
        }

        // The misspelt name is the one the app calls.
        public Builder setDescrption(String description) {
            content.description = description;
            return this;
        }

        public Builder setImageWidth(int imageWidth) {
            content.imageWidth = imageWidth;
            return this;
        }

        public Builder setImageHeight(int imageHeight) {
            content.imageHeight = imageHeight;
            return this;
        }

        public ContentObject build() {
            return content;
        }
    }
}
