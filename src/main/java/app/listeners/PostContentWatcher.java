/*
 * Keeps a PostMessage's content in step with an edit field. On every text change the whole current
 * text is copied into the message, so the bean holds the latest full string without a separate
 * read.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import net.talrarel.expresso.rest.bean.PostMessage;

/**
 * 글작성 content 리스너
 */
public class PostContentWatcher implements TextWatcher {

    private PostMessage message;

    public PostContentWatcher(PostMessage message) {
        this.message = message;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        message.setContent(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
