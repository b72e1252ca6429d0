// Stand-in for the Kakao SDK v1 message-template button: holds its title and link.
package com.kakao.message.template;

public class ButtonObject {
    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public LinkObject getLink() {
        return link;
    }
}
