/*
 * Collects a table name and an optional picture, then creates the table on the server in two
 * chained requests. The first is a POST with the name and fixed default fields. On success, a
 * multipart upload follows, sending either the chosen picture or a bundled default image under the
 * new table number. The image view's tag holds the chosen file path and doubles as the "has a
 * picture" flag that decides which dialog a tap opens and which file is uploaded. isSubmitting
 * blocks a second create while the chain runs, and every path the picker returns is kept so
 * onDestroy can delete those files.
 */
package net.talrarel.expresso.ui.table.tablecreate;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;

import app.camera.ImagePicker;
import app.camera.PickedImage;

import java.io.File;
import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.TableDetail;
import net.talrarel.expresso.rest.comm.MultipartNew;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.TableDetailDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PermissionHelper;
import app.car.data.ResultCodes;
import app.car.data.SessionState;
import org.springframework.core.io.FileSystemResource;

public class TableCreateActivity extends BaseActivity {

	/**
	 * Items of the edit dialog; showImageEditDialog matches the tapped entry back against these
	 * same literals, so changing one here changes which branch runs.
	 */
	private final String[] imageOptions = new String[] { "삭제", "취소" };

	/**
	 * Source item chosen last, kept so onRequestPermissionsResult can replay it once permission is
	 * granted; empty until the first choice.
	 */
	private String pendingImageAction = "";
	/**
	 * Every path the picker returned while this screen lived, including pictures later replaced or
	 * removed; onDestroy deletes each file. Created in onCreate before initViews registers the
	 * picker callback that appends to it.
	 */
	private ArrayList<String> imagePaths;

	private RelativeLayout parentLayout;
	private EditText tableNameInput;
	private ImageView tableImageView;
	private ImagePicker imagePicker;

	/**
	 * Set when createTable starts and reset on each failed create response and whenever the upload
	 * answers, so extra taps or Enter presses during the request chain are ignored.
	 */
	private boolean isSubmitting = false;

	/**
	 * Only an exactly empty name is rejected; a name made of spaces passes and is sent as typed.
	 */
	private void validateAndCreate() {
		if (!tableNameInput.getText().toString().equals("")) {
			createTable();
		} else {
			Snackbar.make(parentLayout, "테이블명을 입력해주세요", Snackbar.LENGTH_SHORT).show();
		}
	}

	private void initViews() {
		parentLayout = (RelativeLayout) findViewById(R.id.table_create_parent);
		setHideKeyboardOnClick(parentLayout);
		final TextView cancelButton = (TextView) findViewById(R.id.table_create_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithoutAnimation();
			}
		});

		final TextView completeButton = (TextView) findViewById(R.id.table_create_complete);
		completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndCreate();
            }
        });

		tableImageView = (ImageView) findViewById(R.id.table_create_table_image);
		tableImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag means no picture is chosen yet, so a tap offers camera or gallery;
                // otherwise it offers removal.
                if (tableImageView.getTag() == null) {
					showImageSourceDialog();
                } else {
					showImageEditDialog();
                }
            }
        });

		tableNameInput = (EditText) findViewById(R.id.table_create_table_name);

        tableNameInput.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Matching ACTION_UP alone means one Enter press submits once rather than
                        // on both down and up; returning true consumes the key so no newline
                        // reaches the field.
                        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
							validateAndCreate();
                        	return true;
                        }
                        return false;
                    }
                });

		// Built after tableImageView is assigned because the callback draws into it.
		imagePicker = new ImagePicker(TableCreateActivity.this, 50);
		imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage pickedImage) {
                imagePaths.add(pickedImage.getImagePath());
				Glide.with(getApplicationContext()).load(pickedImage.getImagePath()).transition(DrawableTransitionOptions.withCrossFade())
						.apply(RequestOptions.centerCropTransform()).into(tableImageView);
				// The tag keeps the path so uploadTableImage can wrap the same file for upload;
				// the Glide load above is only for display.
				tableImageView.setTag(pickedImage.getImagePath());
            }
        });
	}

	private void showImageSourceDialog() {
		AlertDialog.Builder menuBuilder = new AlertDialog.Builder(TableCreateActivity.this);
		menuBuilder.setItems(ImagePicker.CLICK_IMAGE_ITEMS, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// Stored before the permission check: if the helper returns false nothing opens
				// here, and onRequestPermissionsResult replays this choice once both permissions
				// come back granted.
				pendingImageAction = ImagePicker.CLICK_IMAGE_ITEMS[position];
				if(PermissionHelper.requestPermissionsReadWriteExternalStorage(TableCreateActivity.this)) {
					if (ImagePicker.CLICK_IMAGE_ITEMS[position].equals("카메라")) {
						imagePicker.cameraIntent();
					} else if (ImagePicker.CLICK_IMAGE_ITEMS[position].equals("갤러리")) {
						imagePicker.galleryIntent();
					}
				}
			}
		});
		menuBuilder.show();
	}

	private void showImageEditDialog() {
		AlertDialog.Builder menuBuilder = new AlertDialog.Builder(TableCreateActivity.this);
		menuBuilder.setItems(imageOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				if(imageOptions[position].equals("삭제")) {
					tableImageView.setImageResource(R.drawable.table_create_default_table_image);
					// A null tag makes the next tap open the source dialog again and makes
					// uploadTableImage fall back to the default image.
					tableImageView.setTag(null);
				} else if(imageOptions[position].equals("취소")) {
					dialog.dismiss();
				}
			}
		});
		menuBuilder.show();
	}

	/**
	 * Sends the name with isOpen "N", empty profile and introduction, and the signed-in account
	 * id. On CODE_OK the returned table detail goes straight to the image upload, leaving
	 * isSubmitting set until that upload answers.
	 */
	private void createTable() {
		if(!isSubmitting) {
			isSubmitting = true;
			showProgress();
			final PostNew<TableDetailDTO> postRequest = new PostNew<>();
			postRequest.setUseProgressDialog(true);
			postRequest.setContext(this);
			postRequest.setReturnClass(TableDetailDTO.class);
			postRequest.setCallBack(new PostNew.PostCallBack() {
				@Override
				public void onResult(Object obj) {
					TableDetailDTO tableDetail = (TableDetailDTO) obj;
					// A null result is treated as a network error; any code other than OK or
					// unauthorized is shown with its raw value.
					if (tableDetail != null) {
						if (tableDetail.getCode().equals(ResultCodes.CODE_OK)) {
							uploadTableImage(tableDetail.getTabledetail());
						} else if (tableDetail.getCode().equals(ResultCodes.CODE_UNAUTHORIZED)) {
							Toast.makeText(TableCreateActivity.this, tableDetail.getMessage(), Toast.LENGTH_LONG).show();
							isSubmitting = false;
						} else {
							Toast.makeText(TableCreateActivity.this, "알 수 없는 에러 ("+tableDetail.getCode()+")", Toast.LENGTH_LONG).show();
							isSubmitting = false;
						}
					} else {
						Toast.makeText(TableCreateActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
						isSubmitting = false;
					}
				}
			});
			postRequest.addRequestBody("tableName", tableNameInput.getText().toString());
			postRequest.addRequestBody("isOpen", "N");
			postRequest.addRequestBody("profile", "");
			postRequest.addRequestBody("interduce", "");
			postRequest.addRequestBody("accId", SessionState.getUser().getAccId());
			postRequest.execute("join/table/createTable");
		}
	}

	/**
	 * Second creation step; it needs the table number from the create response to attach the
	 * image. On SUCCESS it sends local broadcasts for TABLE_LIST_INIT and CHAT_LIST_INIT to any
	 * registered receivers, then closes. On any other result the screen stays open even though the
	 * table already exists.
	 */
	private void uploadTableImage(TableDetail tableDetail) {
		MultipartNew<Integer> multipartRequest = new MultipartNew<>();
		multipartRequest.setUseProgressDialog(true);
		multipartRequest.setContext(this);
		multipartRequest.setReturnClass(Integer.class);
		multipartRequest.setCallBack(new MultipartNew.MultipartCallBack() {
			@Override
			public void onResult(Object obj) {
				Integer result = (Integer) obj;
				if (result != null) {
					if (result.equals(ResultCodes.SUCCESS)) {
						Intent intent = new Intent("TABLE_LIST_INIT");
						LocalBroadcastManager.getInstance(TableCreateActivity.this).sendBroadcast(intent);

						Intent intent2 = new Intent("CHAT_LIST_INIT");
						LocalBroadcastManager.getInstance(TableCreateActivity.this).sendBroadcast(intent2);
						finishWithoutAnimation();
					} else if (result.equals(ResultCodes.ERROR_CANNOT_UPLOAD_FILE)) {
						Toast.makeText(TableCreateActivity.this, "이미지를 업로드 하는 도중 에러가 발생하였습니다.", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(TableCreateActivity.this, "알 수 없는 에러 ("+result+")", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(TableCreateActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}
				// Reset on every outcome, including success, where the activity is already
				// finishing.
				isSubmitting = false;
			}
		});
		// 선택한 이미지가 없으면 기본 테이블 이미지를 업로드
		if (tableImageView.getTag() == null) {
			multipartRequest.addMultiPartValue("uploadType", "table");
			multipartRequest.addMultiPartValue("serialNos", tableDetail.getTableNo());
			multipartRequest.addMultiPartValue("files", R.drawable.tablelist_default_table_image);
			multipartRequest.execute("common/upload/image");
		} else {
			// The tag holds the path set by the picker callback; it is wrapped as a file resource
			// for the multipart body.
			multipartRequest.addMultiPartValue("uploadType", "table");
			multipartRequest.addMultiPartValue("serialNos", tableDetail.getTableNo());
			multipartRequest.addMultiPartValue("files", new FileSystemResource(String.valueOf(tableImageView.getTag())));
			multipartRequest.execute("common/upload/image");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored. 9001 results go to the camera handler, which takes no
		// intent data, and 9002 results pass the returned intent to the gallery handler.
		if (resultCode == RESULT_OK) {
			if (requestCode == 9001) {
				imagePicker.onSelectFromCameraResult();
			} else if (requestCode == 9002) {
				imagePicker.onSelectFromGalleryResult(data);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_create_activity);
		imagePaths = new ArrayList<>();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Deletes each picked file, uploaded or not, before the activity goes away; the delete
		// results are not checked.
		for (String path : imagePaths) {
			File file = new File(path);
			file.delete();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE) {
			// Both entries must be granted; the length check guards the index access when fewer
			// results come back, such as the empty array Android returns when the request is
			// interrupted.
			if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				if(!pendingImageAction.equals("")) {
					if(pendingImageAction.equals("카메라")) {
						imagePicker.cameraIntent();
					} else if(pendingImageAction.equals("갤러리")) {
						imagePicker.galleryIntent();
					}
				}
			}
		}
	}
}
