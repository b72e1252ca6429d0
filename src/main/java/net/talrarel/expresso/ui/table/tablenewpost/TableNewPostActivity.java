/*
 * Lets a user compose a post for a table as a column of text fields and picked images, then saves
 * it in two steps. Three structures stay in step by index: messages (the payload), editorItems
 * (type plus view) and the children of editorLayout, so every add or removal must touch all three
 * in the same order. Submitting first posts the message list as JSON. If any image is present, the
 * returned post's message numbers are then sent with the image files in a multipart upload, and a
 * failed upload deletes the saved post. The submitting flag blocks a second submit until a failure
 * path clears it, and picked non-GIF files are deleted when the activity is destroyed.
 */
package net.talrarel.expresso.ui.table.tablenewpost;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.request.RequestOptions;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import app.camera.ImagePicker;
import app.camera.PickedImage;
import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.listeners.PostContentWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.PostMessage;
import net.talrarel.expresso.rest.bean.TableDetail;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.comm.MultipartNew;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.TablePostDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

public class TableNewPostActivity
        extends BaseActivity {

    /**
     * Type codes shared by EditorItem and PostMessage; submitPost, savePost and the upload loop
     * branch on them.
     */
    public static final int VIEW_TYPE_EDITTEXT = 1;
    public static final int VIEW_TYPE_IMAGEVIEW = 2;

    /**
     * Labels of the image menu; showItemMenu compares the tapped label, so the first entry runs
     * mergeWithNextText and the second only dismisses.
     */
    private final String optionLabels[] = {"삭제", "취소"};

    private TableDetail table;

    private LinkedList<EditorItem> editorItems;
    private LinkedList<PostMessage> messages;
    private LinearLayout editorLayout;
    private ImagePicker mediaPicker;

    /**
     * Paths of picked non-GIF images, kept only so onDestroy can delete those files.
     */
    private ArrayList<String> imagePaths;

    /**
     * Source the user last asked for, kept so the picker can start after the permission prompt
     * returns; empty means nothing is pending.
     */
    private String pendingSource = "";

    /**
     * True from the complete tap until a failure callback or the upload callback resets it, so
     * repeated taps cannot send the post twice.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_new_post_activity);

        imagePaths = new ArrayList<String>();

        // Without this extra, initViews never runs, so no lists, picker or editor rows are set up.
        table = (TableDetail) getIntent().getSerializableExtra("TABLE_NEW_POST");
        if (table != null) {
            initViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.common_complete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        /* 임시파일 삭제 */
        for (String iPath : imagePaths) {
            // The return value of delete is ignored; a file that is already gone simply yields
            // false.
            File iFile = new File(iPath);
            iFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        }

        if (id == R.id.common_complete) {
            // The flag is set before submitPost runs, so a second tap during the request is
            // ignored.
            if (!submitting) {
                submitting = true;
                submitPost();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE) {
            // Both grants, at indexes 0 and 1, are required, and pendingSource decides which
            // picker to resume; any other outcome shows a toast.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && !pendingSource.equals("")) {
                if (pendingSource.equals("카메라")) {
                    mediaPicker.cameraIntent();
                } else if (pendingSource.equals("갤러리")) {
                    mediaPicker.galleryIntent();
                }
            } else {
                Toast.makeText(this, "Permission denied!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 9001 is routed to the camera result handler and 9002 to the gallery
            // one; results that are not OK are ignored.
            if (requestCode == 9001) {
                mediaPicker.onSelectFromCameraResult();
            } else if (requestCode == 9002) {
                mediaPicker.onSelectFromGalleryResult(data);
            }
        }
    }

    private void initViews() {
        setupToolbar();

        messages = new LinkedList<PostMessage>();
        editorItems = new LinkedList<EditorItem>();
        mediaPicker = new ImagePicker(this, 100);
        mediaPicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage pickedImage) {
                // GIF paths are kept out of imagePaths so onDestroy never deletes them; every
                // pick, GIF or not, still gets an editor row.
                if (!pickedImage.getImagePath().contains(".gif")) {
                    imagePaths.add(pickedImage.getImagePath());
                }
                addImageEditor(pickedImage);
            }
        });

        /* 미디어 에디터 */
        editorLayout = (LinearLayout) findViewById(R.id.table_new_post_editor_layout);

        // The editor always starts with one text row, which is the single-message case that
        // submitPost's empty check looks for.
        addTextEditor();

        findViewById(R.id.table_new_post_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaSource("카메라");
            }
        });
        findViewById(R.id.table_new_post_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaSource("갤러리");
            }
        });
        findViewById(R.id.table_new_post_editor_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the editor area itself toggles the soft keyboard rather than focusing
                // any row.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
    }

    private void submitPost() {
        // Only the untouched single-text case is rejected; once an image is added, the post may be
        // sent even if all text is blank.
        if (messages.size() == 1 && messages.get(0).getType() == VIEW_TYPE_EDITTEXT && messages.get(0).getContent().trim().equals("")) {
            Toast.makeText(this, "글 내용을 작성해주세요.", Toast.LENGTH_SHORT).show();
            submitting = false;
        } else {
            /* 콘텐츠 번호 지정 */
            int count = 0;
            // Text rows get trimmed content, and image rows get their running image index,
            // counting images only. Example: text " hi ", image, text "", image, text "x" becomes
            // "hi", "0", "", "1", "x".
            for (int i = 0; i < messages.size(); i++) {
                Log.i("MM", "getType : " + messages.get(i).getType());
                messages.get(i).setContent(messages.get(i).getType() == VIEW_TYPE_EDITTEXT ? messages.get(i).getContent().trim() : "" + (count++));
            }

            TablePost tablePost = new TablePost();
            tablePost.setTableNo(table.getTableNo());
            tablePost.setUserKey(SessionState.getUserKey());
            // The copy is shallow, so the rewritten contents above also remain in messages itself.
            tablePost.setPostMessages(new ArrayList<>(messages));
            savePost(tablePost);
        }
    }

    private void addImageEditor(PickedImage pickedImage) {
        PostMessage messageItem = new PostMessage();
        messageItem.setType(VIEW_TYPE_IMAGEVIEW);
        messageItem.setContent("");
        // The message is appended before the views are, keeping its index equal to the editor
        // row's index.
        messages.add(messageItem);

        ImageView imageView = new PostImageView(this, true);
        // Only image rows get this listener, so the delete menu opens only for images.
        imageView.setOnClickListener(itemClickListener);

        // GIFs use the DATA disk cache strategy so Glide caches the original bytes; other images
        // keep Glide's default caching.
        if (pickedImage.getImagePath().contains(".gif")) {
            com.bumptech.glide.Glide.with(getApplicationContext())
                    .load(pickedImage.getImagePath())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().fitCenterTransform().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA))
                    .into(imageView);
        } else {
            com.bumptech.glide.Glide.with(getApplicationContext())
                    .load(pickedImage.getImagePath())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().fitCenterTransform())
                    .into(imageView);
        }
        // The tag carries the file path; savePost tests it to detect images, and uploadImages
        // turns it into the file to send.
        imageView.setTag(pickedImage.getImagePath());

        EditorItem editorItem = new EditorItem();
        editorItem.setType(VIEW_TYPE_IMAGEVIEW);
        editorItem.setView(imageView);
        editorItems.add(editorItem);
        editorLayout.addView(imageView);

        // A text row always follows an image, so rows alternate text, image, text, with text on
        // both sides of every image; mergeWithNextText relies on this.
        addTextEditor();
    }

    private void addTextEditor() {
        PostMessage messageItem = new PostMessage();
        messageItem.setType(VIEW_TYPE_EDITTEXT);
        messageItem.setContent("");
        messages.add(messageItem);

        EditText textView = new PostEditText(this);
        // The watcher is handed the same PostMessage object that submitPost reads back later.
        textView.addTextChangedListener(new PostContentWatcher(messageItem));
        textView.setText("");

        EditorItem editorItem = new EditorItem();
        editorItem.setType(VIEW_TYPE_EDITTEXT);
        editorItem.setView(textView);
        editorItems.add(editorItem);
        editorLayout.addView(textView);
    }

    /**
     * Removes the image at position and joins the text rows on either side with a newline into the
     * earlier one. Example: rows [text "a", image, text "b"] with position 1 leave one row holding
     * "a\nb".
     */
    private void mergeWithNextText(int position) {
        String prev = null;
        String next = null;
        if (position != 0 && editorItems.get(position - 1).getType() == VIEW_TYPE_EDITTEXT) {
            prev = ((EditText) editorItems.get(position - 1).getView()).getText().toString();
        }
        if (position + 1 < editorItems.size() && editorItems.get(position + 1).getType() == VIEW_TYPE_EDITTEXT) {
            next = ((EditText) editorItems.get(position + 1).getView()).getText().toString();
        }
        StringBuilder str = new StringBuilder();
        str.append(prev).append("\n").append(next);

        // The higher index is removed first, so that position still points at the image when it is
        // removed next.
        if (position + 1 < editorItems.size()) {
            editorLayout.removeView(editorItems.get(position + 1).getView());
            editorLayout.removeView(editorItems.get(position).getView());

            messages.remove(position + 1);
            messages.remove(position);
            // Position minus one is the text row before the image, which now holds the merged text
            // in both its message and its field.
            messages.get(position - 1).setContent(str.toString());

            editorItems.remove(position + 1);
            editorItems.remove(position);
            EditText editText = (EditText) editorItems.get(position - 1).getView();
            editText.setText(str.toString());
            editText.requestFocus();
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = 0;
            // Finds the tapped view by a linear scan of editorItems; if it is not found, no menu
            // is shown.
            while (position < editorItems.size() && !v.equals(editorItems.get(position).getView())) {
                position++;
            }
            if (position < editorItems.size()) {
                showItemMenu(position);
            }
        }
    };

    private void savePost(TablePost tablePost) {
        hideKeyboard();
        PostNew request = new PostNew();
        request.setUseProgressDialog(true);
        request.setContext(this);
        request.setReturnClass(TablePostDTO.class);
        request.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                TablePostDTO dto = (TablePostDTO) result;
                if (dto != null) {
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        boolean imageExists = false;
                        for (int i = 0; i < editorItems.size(); i++) {
                            // Any image row counts, because addImageEditor always sets a path tag.
                            if (editorItems.get(i).getType() == VIEW_TYPE_IMAGEVIEW && editorItems.get(i).getView().getTag() != null) {
                                imageExists = true;
                                break;
                            }
                        }
                        if (imageExists) {
                            // The saved post from the response supplies the message numbers that
                            // the upload pairs with each file.
                            uploadImages(dto.getData());
                        } else {
                            /* 데이터 갱신 */
                            Intent it = new Intent("TABLE_MAIN_LIST_INIT");
                            // Both list screens are told to reload through local broadcasts before
                            // this screen closes; the upload success path does the same.
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TableNewPostActivity.this).sendBroadcast(it);
                            Intent it2 = new Intent("NEWS_FEED_LIST_INIT");
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TableNewPostActivity.this).sendBroadcast(it2);

                            finishWithoutAnimation();
                        }
                    } else {
                        Toast.makeText(TableNewPostActivity.this, "알 수 없는 에러 (" + dto.getCode() + ")", Toast.LENGTH_LONG).show();
                        // Clearing the flag lets the user tap complete again after an error.
                        submitting = false;
                    }
                } else {
                    Toast.makeText(TableNewPostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    submitting = false;
                }
            }
        });
        request.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        request.addRequestBody("tableNo", tablePost.getTableNo());
        request.addRequestBody("userKey", SessionState.getUserKey());

        // Gson turns the message list into a JSON array in editor order, and it is sent as a
        // single body value.
        JsonElement param = new GsonBuilder().create().toJsonTree(tablePost.getPostMessages()).getAsJsonArray();
        request.addRequestBody("postMessagesString", param);
        Log.i("BEAN", param.toString());
        request.execute(new String[]{"table/saveTablePost"});
    }

    /**
     * Rolls back a post that was already saved when its image upload fails; success is only
     * logged, and failure shows a toast.
     */
    private void deletePost(TablePost tablePost) {
        PostNew request = new PostNew();
        request.setUseProgressDialog(true);
        request.setContext(this);
        request.setReturnClass(GenericDTO.class);
        request.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                GenericDTO dto = (GenericDTO) result;
                if (dto != null) {
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        Log.i("MM", "Success postDelete!");
                    } else {
                        Toast.makeText(TableNewPostActivity.this, "알 수 없는 에러 (" + dto + ")", Toast.LENGTH_LONG).show();
                        submitting = false;
                    }
                } else {
                    Toast.makeText(TableNewPostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    submitting = false;
                }
            }
        });
        request.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        request.addRequestBody("tablePostNo", tablePost.getTablePostNo());
        request.addRequestBody("userKey", SessionState.getUserKey());
        request.execute(new String[]{"table/deleteTablePost"});
    }

    /* 파일 업로드 */
    private void uploadImages(TablePost tablePost) {
        MultipartNew request = new MultipartNew();
        request.setUseProgressDialog(true);
        request.setContext(this);
        request.setReturnClass(Integer.class);  // ResultCodes
        request.setCallBack(new MultipartNew.MultipartCallBack() {
            @Override
            public void onResult(Object result) {
                Integer code = (Integer) result;
                if (code != null) {
                    if (code.equals(ResultCodes.SUCCESS)) {
                        /* 데이터 갱신 */
                        Intent it = new Intent("TABLE_MAIN_LIST_INIT");
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TableNewPostActivity.this).sendBroadcast(it);
                        Intent it2 = new Intent("NEWS_FEED_LIST_INIT");
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TableNewPostActivity.this).sendBroadcast(it2);

                        finishWithoutAnimation();
                    } else {
                        Toast.makeText(TableNewPostActivity.this, "알 수 없는 에러 (" + code + ")", Toast.LENGTH_LONG).show();
                        /* 등록해놨던 포스트를 삭제 */
                        deletePost(tablePost);
                    }
                } else {    /* 에러 */
                    Toast.makeText(TableNewPostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    deletePost(tablePost);
                }
                // Runs on every outcome, so after success or rollback the user can submit again.
                submitting = false;
            }
        });

        request.addMultiPartValue("uploadType", "post");
        // Index i of editorItems is reused on the returned post's message list, so the server must
        // return messages in the order they were sent. Example: rows text, image, text yield one
        // serialNos value from message 1 and one file from row 1.
        for (int i = 0; i < editorItems.size(); i++) {
            if (editorItems.get(i).getType() == VIEW_TYPE_IMAGEVIEW) {
                /* 같은 이름으로 여러 값을 넣어 배열처럼 전달 */
                request.addMultiPartValue("serialNos", tablePost.getPostMessages().get(i).getPostMessageNo());
                // The file path comes from the view tag set in addImageEditor.
                request.addMultiPartValue("files", new org.springframework.core.io.FileSystemResource((String) editorItems.get(i).getView().getTag()));
            }
        }
        request.execute(new String[]{"common/upload/image"});
    }

    private void showItemMenu(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The position is fixed when the menu is built, so it refers to the rows as they stood at
        // that moment.
        builder.setItems(optionLabels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (optionLabels[which].equals("삭제")) {
                    mergeWithNextText(position);
                } else if (optionLabels[which].equals("취소")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void requestMediaSource(String source) {
        // The source is stored before asking, so onRequestPermissionsResult can open the same
        // source once access is granted; when the helper returns true, the picker opens at once
        // instead.
        pendingSource = source;
        if (PermissionHelper.requestPermissionsReadWriteExternalStorage(this)) {
            if (source.equals("카메라")) {
                mediaPicker.cameraIntent();
            } else if (source.equals("갤러리")) {
                mediaPicker.galleryIntent();
            }
        }
    }
}
