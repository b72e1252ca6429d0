package net.talrarel.expresso.ui.table.tablereply;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.table.tablepost.TablePostActivity;

/**
 * Reply screen of one post (extra "TABLE_POST_REPLY", a TablePost), opened from a post's reply
 * button. It is the post screen with its reply list, paging, reply input and reply edit/delete,
 * opened with the reply input focused and the keyboard up.
 */
public class TableReplyActivity extends TablePostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TablePostActivity reads the post from "TABLE_POST".
        getIntent().putExtra("TABLE_POST", getIntent().getSerializableExtra("TABLE_POST_REPLY"));
        super.onCreate(savedInstanceState);
        EditText replyEditText = findViewById(R.id.table_post_reply_edittext);
        if (replyEditText != null) {
            replyEditText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
