package net.talrarel.expresso.ui.table.tablereply;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.BaseDialog;
import net.talrarel.expresso.rest.bean.PostReply;

/**
 * Edits the text of one reply. Save first writes the edited text into a copy of the PostReply
 * (the list's reply changes only on the server's success) and then calls the save listener, which
 * reads it through getPostReply; both listeners decide themselves when to dismiss.
 */
public class ReplyUpdateDialog extends BaseDialog {
    private final View.OnClickListener cancelListener;
    private final View.OnClickListener saveListener;
    private final PostReply postReply;
    private final int position;

    public ReplyUpdateDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener saveListener,
                             PostReply postReply, int position) {
        super(context);
        this.cancelListener = cancelListener;
        this.saveListener = saveListener;
        this.postReply = new Gson().fromJson(new Gson().toJson(postReply), PostReply.class);
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_update_dialog);
        applyDefaultDim();
        setWidthRatio(0.9f, 0);
        // Back or a touch outside would close the dialog without the cancel listener, which
        // releases the caller's busy guard.
        setCancelable(false);

        final EditText editText = findViewById(R.id.reply_update_edittext);
        editText.setText(postReply.getContents());
        editText.setSelection(editText.getText().length());

        Button cancelButton = findViewById(R.id.reply_update_cancel);
        cancelButton.setOnClickListener(cancelListener);
        Button saveButton = findViewById(R.id.reply_update_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postReply.setContents(editText.getText().toString());
                saveListener.onClick(v);
            }
        });
    }

    public PostReply getPostReply() {
        return postReply;
    }

    public int getPosition() {
        return position;
    }
}
