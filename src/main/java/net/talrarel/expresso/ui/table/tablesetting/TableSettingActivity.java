/*
 * Lets the user edit an existing table's name, introduction, image and member-approval setting,
 * starting from a TableDetail passed in the launching intent. onCreate reads that detail and only
 * then binds the views, so every view field depends on it. The complete menu item checks the name
 * and posts the text fields; after a success code, a newly picked image (its path held in the
 * ImageView's tag) is sent in a second multipart request. The activity sends three local
 * broadcasts and closes only once the whole sequence has succeeded. The submitting flag blocks
 * repeat submits until a failure clears it, and every path the picker returned is deleted in
 * onDestroy.
 */
package net.talrarel.expresso.ui.table.tablesetting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;

import app.camera.ImagePicker;
import app.camera.PickedImage;
import app.car.data.ResultCodes;

import org.springframework.core.io.FileSystemResource;

import java.io.File;
import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.TableDetail;
import net.talrarel.expresso.rest.comm.MultipartNew;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

public class TableSettingActivity extends BaseActivity {
    /**
     * Every path the picker has returned in this session, including images later replaced by
     * another pick; onDestroy deletes each one.
     */
    private ArrayList<String> imagePaths;

    private LinearLayout parentLayout;
    private ImagePicker imagePicker;
    /**
     * The chooser item last tapped, kept so onRequestPermissionsResult can resume the camera or
     * gallery launch after the user grants access; empty until an item is chosen.
     */
    private String selectedImageOption = "";
    private ImageView tableImage;
    private EditText tableNameInput;
    private EditText introduceInput;
    /**
     * Sent as "Y" or "N"; it defaults to true, so a table whose isOpen is null or neither value is
     * submitted as open unless the switch is toggled.
     */
    private boolean isOpen = true;

    /**
     * Set when updateTable starts and cleared by the failure branches of either callback and after
     * every upload result; while it is true, taps on complete do nothing.
     */
    private boolean submitting = false;

    /**
     * Null when the intent has no "TABLE_SETTING" extra.
     */
    private TableDetail tableDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_setting_activity);
        imagePaths = new ArrayList<>();
        // initViews runs only when the extra is present; otherwise the view fields and imagePicker
        // stay null.
        if ((tableDetail = (TableDetail) getIntent().getSerializableExtra("TABLE_SETTING")) != null) {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy; the boolean result of delete is ignored, so a file that
        // cannot be removed is skipped silently.
        for (String imagePath : imagePaths) {
            File file = new File(imagePath);
            file.delete();
        }
        super.onDestroy();
    }

    private void initViews() {
        setupToolbar();

        parentLayout = findViewById(R.id.table_setting_parent);
        setHideKeyboardOnClick(parentLayout);

        tableImage = findViewById(R.id.table_setting_table_image);
        // The server image loads only for a non-empty profile name; otherwise the ImageView is
        // left as inflated.
        if(tableDetail.getProfile() != null && !tableDetail.getProfile().equals("")){
            // The request URL is the configured server base followed by the stored profile file
            // name.
            Glide.with(getApplicationContext())
                    .load(net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/") + tableDetail.getProfile())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCropTransform())
                    .into(tableImage);
        }

        // The image and the camera icon below both open the same chooser.
        tableImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showImageChooser();
            }
        });

        ImageView cameraButton = findViewById(R.id.table_setting_table_image_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showImageChooser();
            }
        });

        tableNameInput = findViewById(R.id.table_setting_table_name);
        if(tableDetail.getTableName() != null && !tableDetail.getTableName().equals("")) {
            tableNameInput.setText(tableDetail.getTableName());
        }

        introduceInput = findViewById(R.id.table_setting_table_introduce);
        if(tableDetail.getInterduce() != null && !tableDetail.getInterduce().equals("")) {
            introduceInput.setText(tableDetail.getInterduce());
        }

        SwitchCompat memberApprovalSwitch = findViewById(R.id.table_setting_member_approval_switch);

        // The switch is checked when member approval is required, i.e. the table is not open
        if(tableDetail.getIsOpen() != null) {
            // trim lets padded values match; any other value leaves the switch and isOpen at their
            // defaults.
            if(tableDetail.getIsOpen().trim().equals("Y")) {
                memberApprovalSwitch.setChecked(false);
                isOpen = true;
            }else if(tableDetail.getIsOpen().trim().equals("N")) {
                memberApprovalSwitch.setChecked(true);
                isOpen = false;
            }
        }

        // Attached after the initial setChecked calls, so those calls do not reach it; isOpen is
        // set explicitly above for that case.
        memberApprovalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    isOpen = false;
                }else {
                    isOpen = true;
                }
            }
        });

        imagePicker = new ImagePicker(this, 50);
        imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override public void onResult(PickedImage pickedImage) {
                // The path is recorded for deletion and also stored as the tag, which updateTable
                // checks to decide whether to upload. A later pick overwrites the tag, so only the
                // newest image is uploaded while all picked files are deleted.
                imagePaths.add(pickedImage.getImagePath());

                Glide.with(getApplicationContext())
                        .load(pickedImage.getImagePath())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().centerCropTransform())
                        .into(tableImage);

                tableImage.setTag(pickedImage.getImagePath());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the complete action that onOptionsItemSelected routes to validateAndSubmit.
        getMenuInflater().inflate(R.menu.common_complete, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without sending anything.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithoutAnimation();
                return true;

            case R.id.common_complete:
                validateAndSubmit();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancel, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 9001: camera capture, 9002: gallery selection
            if (requestCode == 9001) {
                imagePicker.onSelectFromCameraResult();

            } else if (requestCode == 9002) {
                imagePicker.onSelectFromGalleryResult(data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // 5006: storage read/write permission request
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE && (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            // Both grants must be present (length above 1) and granted; the action chosen before
            // the permission prompt is then resumed by matching the same option strings the
            // chooser uses.
            if (!selectedImageOption.equals("")) {
                if (selectedImageOption.equals("\uce74\uba54\ub77c")) {
                    imagePicker.cameraIntent();
                } else if (selectedImageOption.equals("\uac24\ub7ec\ub9ac")) {
                    imagePicker.galleryIntent();
                }
            }
        }
    }

    private void showImageChooser() {
        Builder builder = new Builder(this);
        builder.setItems(ImagePicker.CLICK_IMAGE_ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Saved before the permission check so that, if a prompt appears,
                // onRequestPermissionsResult can finish the launch.
                selectedImageOption = ImagePicker.CLICK_IMAGE_ITEMS[position];

                // The launch happens here only when this call returns true; otherwise it waits for
                // onRequestPermissionsResult.
                if (PermissionHelper.requestPermissionsReadWriteExternalStorage(TableSettingActivity.this)) {
                    if (ImagePicker.CLICK_IMAGE_ITEMS[position].equals("\uce74\uba54\ub77c")) {
                        imagePicker.cameraIntent();
                    } else if (ImagePicker.CLICK_IMAGE_ITEMS[position].equals("\uac24\ub7ec\ub9ac")) {
                        imagePicker.galleryIntent();
                    }
                }
            }
        });
        builder.show();
    }

    private void validateAndSubmit() {
        // Only an exactly empty name is rejected; the text is not trimmed, so a name of only
        // spaces is submitted.
        if(!tableNameInput.getText().toString().equals("")) {
            updateTable();
        }else {
            Snackbar.make(parentLayout, "\ud14c\uc774\ube14\uba85\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void updateTable() {
        // Ignores repeat taps while a request is in flight; submitting stays true on success
        // because the screen is closing.
        if (!submitting) {
            submitting = true;

            hideKeyboard();

            PostNew<GenericDTO> postNew = new PostNew<>();
            postNew.setUseProgressDialog(true);
            postNew.setContext(this);
            postNew.setReturnClass(GenericDTO.class);
            postNew.setCallBack(new PostNew.PostCallBack() {
                @Override
                public void onResult(Object o) {
                    // A null result is treated as a network failure below.
                    GenericDTO result = (GenericDTO) o;
                    if (result != null) {
                        if (result.getCode().equals(ResultCodes.CODE_OK)) {
                            // A new image was picked: upload it before finishing
                            if (tableImage.getTag() instanceof String) {
                                uploadImage();

                            } else {
                                // With no new image, the three local broadcasts are sent by action
                                // name and the screen closes right away.
                                Intent table_main = new Intent("TABLE_MAIN_LIST_INIT");
                                LocalBroadcastManager.getInstance(TableSettingActivity.this).sendBroadcast(table_main);

                                Intent table_list = new Intent("TABLE_LIST_INIT");
                                LocalBroadcastManager.getInstance(TableSettingActivity.this).sendBroadcast(table_list);

                                Intent chat_list = new Intent("CHAT_LIST_INIT");
                                LocalBroadcastManager.getInstance(TableSettingActivity.this).sendBroadcast(chat_list);

                                finishWithoutAnimation();
                            }

                            // Shown after any success code, including when an upload is still to
                            // follow and its outcome is not yet known.
                            Toast.makeText(TableSettingActivity.this, "\uc218\uc815\uc774 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(TableSettingActivity.this, "\uc54c \uc218 \uc5c6\ub294 \uc5d0\ub7ec (" + result.getCode() + ")", Toast.LENGTH_LONG).show();
                            // Cleared so the user can tap complete again.
                            submitting = false;
                        }

                    } else {
                        Toast.makeText(TableSettingActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        submitting = false;
                    }
                }
            });

            // The stored access id, or null when none has been saved.
            postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
            postNew.addRequestBody("tableNo", tableDetail.getTableNo());
            postNew.addRequestBody("tableName", tableNameInput.getText().toString());
            postNew.addRequestBody("interduce", introduceInput.getText().toString());
            // The boolean is encoded as "Y" for open and "N" for approval required.
            postNew.addRequestBody("isOpen", isOpen ? "Y" : "N");
            // The endpoint is given as a path relative to the request helper's base.
            postNew.execute("table/updateTable");
        }
    }

    private void uploadImage() {
        MultipartNew<Integer> multipartNew = new MultipartNew<>();
        multipartNew.setUseProgressDialog(true);
        multipartNew.setContext(this);
        // The upload reply is read as an Integer and compared with the ResultCodes constants.
        multipartNew.setReturnClass(Integer.class);
        multipartNew.setCallBack(new MultipartNew.MultipartCallBack() {
            @Override
            public void onResult(Object o) {
                Integer result = (Integer) o;
                if (result != null) {
                    // On success it sends the same broadcasts and closes, as the no-image path in
                    // updateTable does.
                    if (result.equals(ResultCodes.SUCCESS)) {
                        Intent table_main = new Intent("TABLE_MAIN_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableSettingActivity.this).sendBroadcast(table_main);

                        Intent table_list = new Intent("TABLE_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableSettingActivity.this).sendBroadcast(table_list);

                        Intent chat_list = new Intent("CHAT_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableSettingActivity.this).sendBroadcast(chat_list);

                        finishWithoutAnimation();

                    } else if (result.equals(ResultCodes.ERROR_CANNOT_UPLOAD_FILE)) {
                        Toast.makeText(TableSettingActivity.this, "\uc774\ubbf8\uc9c0\ub97c \uc5c5\ub85c\ub4dc \ud558\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(TableSettingActivity.this, "\uc54c \uc218 \uc5c6\ub294 \uc5d0\ub7ec (" + result + ")", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(TableSettingActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                // Cleared after every upload outcome, letting the user retry when the table update
                // succeeded but the image did not.
                submitting = false;
            }
        });

        // The upload is tagged with type "table" and the table number as serialNos.
        multipartNew.addMultiPartValue("uploadType", "table");
        multipartNew.addMultiPartValue("serialNos", tableDetail.getTableNo());
        // The tag holds a String path here, because uploadImage is called only when the tag is a
        // String.
        multipartNew.addMultiPartValue("files", new FileSystemResource(String.valueOf(tableImage.getTag())));
        multipartNew.execute("common/upload/image");
    }
}
