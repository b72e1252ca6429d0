/*
 * Lets the user edit an existing board post that arrives as a serialized TablePost in the
 * launching intent. The post is rebuilt as a vertical list of text fields and images, and the user
 * can add more images from the camera or gallery. Two parallel lists, postMessages and
 * editorItems, hold the data and the view for each entry at the same index, and every add or
 * remove step changes both together. Pressing the complete item trims and numbers the entries and
 * sends the update, and only if newly picked images exist, uploads them in a second multipart
 * request keyed by message numbers from the update's response. On success three local broadcasts
 * ask other screens to reload and the screen closes.
 */
package net.talrarel.expresso.ui.table.tablepostedit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import com.google.gson.GsonBuilder;

import app.camera.ImagePicker;
import app.camera.PickedImage;

import org.springframework.core.io.FileSystemResource;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.listeners.PostContentWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.PostMessage;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.comm.MultipartNew;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.TablePostDTO;
import net.talrarel.expresso.ui.table.tablenewpost.EditorItem;
import net.talrarel.expresso.ui.table.tablenewpost.PostEditText;
import net.talrarel.expresso.ui.table.tablenewpost.PostImageView;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

public class TablePostEditActivity extends BaseActivity {
	private LinearLayout editorLayout;

	/**
	 * Paths of picked non-gif images; onDestroy deletes each of these files. Gif paths are never
	 * added, so those files are left in place.
	 */
	private ArrayList<String> tempImagePaths;

	private TablePost tablePost;

	/**
	 * Data for each editor entry in display order; index i here matches index i in editorItems,
	 * which the image click handler, removeImage and uploadImages all rely on.
	 */
	private LinkedList<PostMessage> postMessages;
	/**
	 * Type and view for each entry, kept parallel to postMessages.
	 */
	private LinkedList<EditorItem> editorItems;

	/**
	 * Labels for the image menu; showItemMenu compares the chosen label against these same
	 * literals, so changing a label also requires changing the matching comparison there.
	 */
	private final String[] waItems = new String[]{"삭제", "취소"};

	private ImagePicker imagePicker;

	/**
	 * Source chosen by requestImage, kept so onRequestPermissionsResult can open the same picker
	 * once access is granted; an empty value means no request is pending.
	 */
	private String pendingImageSource = "";

	/**
	 * These values are stored as PostMessage types, serialized into the update request and
	 * compared against the types of the received post in initViews.
	 */
	public static final int VIEW_TYPE_EDITTEXT = 1; // 텍스트 입력
	public static final int VIEW_TYPE_IMAGEVIEW = 2; // 이미지

	/**
	 * Set when the complete item is pressed and cleared on each failure path and after the image
	 * upload returns, so a second press is ignored while a request is running.
	 */
	private boolean isSubmitting = false;

	/**
	 * Rejects a post whose only entry is a blank text field: one message with content "   " shows
	 * a toast and clears isSubmitting. Otherwise it trims text, numbers server images, stamps the
	 * session user key and hands a copy of the list to updatePost.
	 */
	private void submit() {
		if(postMessages.size() == 1 && postMessages.get(0).getType() == VIEW_TYPE_EDITTEXT && postMessages.get(0).getContent().trim().equals("")) {
			Toast.makeText(TablePostEditActivity.this, "글 내용을 작성해주세요.", Toast.LENGTH_SHORT).show();
			isSubmitting = false;
		} else {
			// The post's server images get their position among those images as content; a picked
			// image keeps its empty content, so it is uploaded after the update. For [text, server
			// image, text, picked image, text, server image], the server images get "0" and "1".
			int imageSerialNo = 0;
			for(int i = 0; i < postMessages.size(); i++) {
				PostMessage postMessage = postMessages.get(i);

				if (postMessages.get(i).getType() == VIEW_TYPE_EDITTEXT) {
					postMessage.setContent(postMessage.getContent().trim());
				} else if (!"".equals(postMessage.getContent())) {
					postMessage.setContent("" + imageSerialNo);
					imageSerialNo++;
				}
			}

			tablePost.setUserKey(SessionState.getUserKey());
			// The list is copied, so later changes to postMessages don't change the list held by
			// tablePost, but the message objects themselves are shared.
			tablePost.setPostMessages(new ArrayList<>(postMessages));

			Log.i("MM", "getCreateDate : " + tablePost.getCreateDate());

			updatePost(tablePost);
		}
	}

	/**
	 * Finds the clicked view by a linear search through editorItems; the index found is the
	 * position used in both lists. A view that is not in the list opens no menu.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int imageIndex = 0;

			for(imageIndex = 0; imageIndex < editorItems.size(); imageIndex++) {
				if(v.equals(editorItems.get(imageIndex).getView())) {
					break;
				}
			}

			if(imageIndex < editorItems.size()) {
				showItemMenu(imageIndex);
			}
		}
	};

	/**
	 * Appends a text entry to both lists and the layout. The watcher is given this very message,
	 * and submit reads text only from the messages, never from the fields.
	 */
	private void addTextEditor(String content) {
		PostMessage postMessage = new PostMessage();
		postMessage.setType(VIEW_TYPE_EDITTEXT);
		postMessage.setContent(content);

		postMessages.add(postMessage);

		EditText editText = new PostEditText(this);
		editText.addTextChangedListener(new PostContentWatcher(postMessage));
		editText.setText(content);

		EditorItem editorItem = new EditorItem();
		editorItem.setType(VIEW_TYPE_EDITTEXT);
		editorItem.setView(editText);

		editorItems.add(editorItem);

		editorLayout.addView(editText);
	}

	/**
	 * Appends a newly picked local image with empty content, which marks it for upload after the
	 * update. It is followed by an empty text editor so the user can keep writing below it.
	 */
	private void addPickedImage(String imagePath) {
		PostMessage postMessage = new PostMessage();
		postMessage.setType(VIEW_TYPE_IMAGEVIEW);
		postMessage.setContent("");

		postMessages.add(postMessage);

		ImageView imageView = new PostImageView(this, true);
		imageView.setOnClickListener(imageClickListener);

		// A path containing ".gif" is loaded as an animated gif with data disk caching; any other
		// path is loaded as a still image.
		if (imagePath.contains(".gif")) {
			Glide.with(TablePostEditActivity.this.getApplicationContext())
					.asGif()
					.load(imagePath)
					.transition(DrawableTransitionOptions.withCrossFade())
					.apply(new RequestOptions()
							.fitCenterTransform()
							.diskCacheStrategy(DiskCacheStrategy.DATA))
					.into(imageView);
		} else {
			Glide.with(TablePostEditActivity.this.getApplicationContext())
					.load(imagePath)
					.transition(DrawableTransitionOptions.withCrossFade())
					.apply(new RequestOptions()
							.fitCenterTransform())
					.into(imageView);
		}

		// The local path is kept in the tag because uploadImages builds the upload file from it.
		imageView.setTag(imagePath);

		EditorItem editorItem = new EditorItem();
		editorItem.setType(VIEW_TYPE_IMAGEVIEW);
		editorItem.setView(imageView);

		editorItems.add(editorItem);

		editorLayout.addView(imageView);

		addTextEditor("");
	}

	/**
	 * Appends an image already stored on the server; the content keeps the server-relative path,
	 * which submit later replaces with a serial number. The view loads that path joined to the
	 * upload base from ServerSetting and stores the full address in its tag. A null or empty path
	 * shows a not-found icon instead.
	 */
	private void addServerImage(String imagePath) {
		PostMessage postMessage = new PostMessage();
		postMessage.setType(VIEW_TYPE_IMAGEVIEW);
		postMessage.setContent(imagePath);

		postMessages.add(postMessage);

		ImageView imageView = new PostImageView(this, true);
		imageView.setOnClickListener(imageClickListener);

		if (imagePath != null && !imagePath.equals("")) {
			if (imagePath.contains(".gif")) {
				Glide.with(TablePostEditActivity.this.getApplicationContext())
						.asGif()
						.load(net.talrarel.expresso.util.ServerSetting.url("https://media.example:18087/PostUpload/") + imagePath)
						.transition(DrawableTransitionOptions.withCrossFade())
						.apply(new RequestOptions()
								.fitCenterTransform()
								.diskCacheStrategy(DiskCacheStrategy.DATA))
						.into(imageView);
				imageView.setTag(net.talrarel.expresso.util.ServerSetting.url("https://media.example:18087/PostUpload/") + imagePath);
			} else {
				Glide.with(TablePostEditActivity.this.getApplicationContext())
						.load(net.talrarel.expresso.util.ServerSetting.url("https://media.example:18087/PostUpload/") + imagePath)
						.transition(DrawableTransitionOptions.withCrossFade())
						.apply(new RequestOptions()
								.fitCenterTransform()
								.diskCacheStrategy(DiskCacheStrategy.DATA))
						.into(imageView);
				imageView.setTag(net.talrarel.expresso.util.ServerSetting.url("https://media.example:18087/PostUpload/") + imagePath);
			}
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageResource(R.drawable.table_post_image_not_found_icon);
		}

		EditorItem editorItem = new EditorItem();
		editorItem.setType(VIEW_TYPE_IMAGEVIEW);
		editorItem.setView(imageView);

		editorItems.add(editorItem);

		editorLayout.addView(imageView);
	}

	/**
	 * Removes the image at imageIndex and, when text fields sit on both sides, joins them into the
	 * earlier one. For ["a", image, "b"], removing index 1 gives newText "a\nb" and a single field
	 * holding "a\nb". With text only before the image, that text is set again unchanged; with text
	 * only after it, the later field is left as it is.
	 */
	private void removeImage(int imageIndex) {
		StringBuilder newText = new StringBuilder();
		String first = null;
		String second = null;

		if(imageIndex != 0 && editorItems.get(imageIndex - 1).getType() == VIEW_TYPE_EDITTEXT) {
			first = ((EditText)editorItems.get(imageIndex - 1).getView()).getText().toString();
		}

		if (imageIndex + 1 < editorItems.size() && editorItems.get(imageIndex + 1).getType() == VIEW_TYPE_EDITTEXT) {
			second = ((EditText)editorItems.get(imageIndex + 1).getView()).getText().toString();
		}

		if (first != null) {
			newText.append(first);
		}
		if (first != null && second != null) {
			newText.append("\n");
		}
		if (second != null) {
			newText.append(second);
		}

		// The item after the image is removed only when text editors sit on both sides of the
		// image, so their texts are merged into the one before it.
		boolean mergeNext = first != null && second != null;
		if (mergeNext) {
			editorLayout.removeView(editorItems.get(imageIndex + 1).getView());
		}
		editorLayout.removeView(editorItems.get(imageIndex).getView());

		// The higher index is removed first in each list, so imageIndex still points at the image
		// when it is removed.
		if (mergeNext) {
			postMessages.remove(imageIndex + 1);
		}
		postMessages.remove(imageIndex);

		if (mergeNext) {
			editorItems.remove(imageIndex + 1);
		}
		editorItems.remove(imageIndex);

		// After both removals the earlier field is still at imageIndex - 1, so the merged text is
		// written to both its message and its view there.
		if (first != null) {
			postMessages.get(imageIndex - 1).setContent(newText.toString());

			EditText textEditor = (EditText) editorItems.get(imageIndex - 1).getView();
			textEditor.setText(newText.toString());
			textEditor.requestFocus();
		}
	}

	/**
	 * Builds the picker, then replays the received post's messages in order, so both lists start
	 * in the post's order. Message types other than the two constants are skipped.
	 */
	private void initViews() {
		setupToolbar();

		postMessages = new LinkedList<>();
		editorItems = new LinkedList<>();

		imagePicker = new ImagePicker(this, 100);
		imagePicker.setCallBack(new ImagePicker.ResultCallback() {
			@Override
			public void onResult(PickedImage imagePickerResult) {
				// gif가 아닌 이미지는 임시 파일이므로 종료 시 삭제
				if (!imagePickerResult.getImagePath().contains(".gif")) {
					tempImagePaths.add(imagePickerResult.getImagePath());
				}

				addPickedImage(imagePickerResult.getImagePath());
			}
		});

		editorLayout = findViewById(R.id.table_post_edit_editor_layout);

		for (int i = 0; i < tablePost.getPostMessages().size(); i++) {
			PostMessage postMessage = tablePost.getPostMessages().get(i);

			if (postMessage.getType() == TablePostEditActivity.VIEW_TYPE_EDITTEXT) {
				addTextEditor(postMessage.getContent());
			} else if (postMessage.getType() == TablePostEditActivity.VIEW_TYPE_IMAGEVIEW) {
				addServerImage(postMessage.getContent());
			}
		}

		this.findViewById(R.id.table_post_edit_camera)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestImage("카메라");
					}
				});

		this.findViewById(R.id.table_post_edit_gallery)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestImage("갤러리");
					}
				});

		// A tap on the editor area itself toggles the soft keyboard.
		this.findViewById(R.id.table_post_edit_editor_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((InputMethodManager) TablePostEditActivity.this.getSystemService(INPUT_METHOD_SERVICE))
								.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					}
				});
	}

	/**
	 * Sends one multipart request with every picked image. For each index where the entry is an
	 * image with empty local content, the serial number comes from the message at the same index
	 * in the post returned by the update, and the file comes from the view's tag. Because one
	 * index is used across all three lists, the returned messages are expected in the local order.
	 * isSubmitting is cleared in every outcome.
	 */
	private void uploadImages(TablePost tablePost) {
		for(int i = 0; i < tablePost.getPostMessages().size(); i++) {
			Log.i("MM", "  ");
			Log.i("MM", "i : " + i);
			Log.i("MM", "getPostMessageNo : " + tablePost.getPostMessages().get(i).getPostMessageNo());
			Log.i("MM", "getType : " + tablePost.getPostMessages().get(i).getType());
			Log.i("MM", "getContent : " + tablePost.getPostMessages().get(i).getContent());
		}

		MultipartNew<Integer> multipartNew = new MultipartNew<>();
		multipartNew.setUseProgressDialog(true);
		multipartNew.setContext(TablePostEditActivity.this);
		multipartNew.setReturnClass(Integer.class);
		multipartNew.setCallBack(new MultipartNew.MultipartCallBack() {
			@Override
			public void onResult(Object result) {
				Integer imageCode = (Integer) result;
				if(imageCode != null) {
					// On success it sends the same three reload broadcasts as updatePost and
					// closes the screen.
					if(imageCode.equals(ResultCodes.SUCCESS)) {
						// 글, 이미지 등록 성공
						Intent intent = new Intent("TABLE_POST_INIT");
						LocalBroadcastManager.getInstance(TablePostEditActivity.this).sendBroadcast(intent);

						Intent intent2 = new Intent("TABLE_MAIN_LIST_INIT");
						LocalBroadcastManager.getInstance(TablePostEditActivity.this).sendBroadcast(intent2);

						Intent intent3 = new Intent("NEWS_FEED_LIST_INIT");
						LocalBroadcastManager.getInstance(TablePostEditActivity.this).sendBroadcast(intent3);

						finishWithoutAnimation();
					} else {
						Toast.makeText(TablePostEditActivity.this, "알 수 없는 에러 (" + imageCode + ")", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(TablePostEditActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}

				isSubmitting = false;
			}
		});

		multipartNew.addMultiPartValue("uploadType", "post");

		for(int i = 0; i < editorItems.size(); i++) {
			if(editorItems.get(i).getType() == VIEW_TYPE_IMAGEVIEW && postMessages.get(i).getContent().equals("")) {
				Log.i("MM", "i : " + i);

				multipartNew.addMultiPartValue("serialNos", tablePost.getPostMessages().get(i).getPostMessageNo());
				multipartNew.addMultiPartValue("files", new FileSystemResource((String) editorItems.get(i).getView().getTag()));
			}
		}

		String[] args = new String[]{"common/upload/image"};

		multipartNew.execute(args);
	}

	/**
	 * Sends the edited post together with the access id from preferences. On CODE_OK it looks in
	 * the local list for an image with empty content; if one exists, the images are uploaded with
	 * the returned post, and otherwise the reload broadcasts are sent and the screen closes. A
	 * null result is shown as a network error.
	 */
	private void updatePost(TablePost tablePost) {
		clearCurrentActivity();

		PostNew<TablePostDTO> postNew = new PostNew<>();
		postNew.setUseProgressDialog(true);
		postNew.setContext(TablePostEditActivity.this);
		postNew.setReturnClass(TablePostDTO.class);
		postNew.setCallBack(new PostNew.PostCallBack() {
			@Override
			public void onResult(Object result) {
				TablePostDTO tablePostDTO = (TablePostDTO) result;

				if(tablePostDTO != null) {
					if (tablePostDTO.getCode().equals(ResultCodes.CODE_OK)) {
						boolean hasImage = false;

						for(PostMessage postMessage : postMessages) {
							if(postMessage.getType() == VIEW_TYPE_IMAGEVIEW && postMessage.getContent().equals("")) {
								hasImage = true;
								break;
							}
						}

						if (hasImage) {
							uploadImages(tablePostDTO.getData());
						} else {
							// 글 등록 성공
							Intent intent = new Intent("TABLE_POST_INIT");
							LocalBroadcastManager.getInstance(TablePostEditActivity.this).sendBroadcast(intent);

							Intent intent2 = new Intent("TABLE_MAIN_LIST_INIT");
							LocalBroadcastManager.getInstance(TablePostEditActivity.this).sendBroadcast(intent2);

							Intent intent3 = new Intent("NEWS_FEED_LIST_INIT");
							LocalBroadcastManager.getInstance(TablePostEditActivity.this).sendBroadcast(intent3);

							finishWithoutAnimation();
						}
					} else {
						Toast.makeText(TablePostEditActivity.this, "알 수 없는 에러 (" + tablePostDTO.getCode() + ")", Toast.LENGTH_LONG).show();
						isSubmitting = false;
					}
				} else {
					Toast.makeText(TablePostEditActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
					isSubmitting = false;
				}

			}
		});

		String accessId = PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null);
		postNew.addRequestBody("accessId", accessId);
		postNew.addRequestBody("tableNo", tablePost.getTableNo());
		postNew.addRequestBody("tablePostNo", tablePost.getTablePostNo());
		postNew.addRequestBody("userKey", SessionState.getUserKey());
		postNew.addRequestBody("isNotice", tablePost.isNotice());
		// Gson turns the messages, as numbered by submit, into a JSON array.
		postNew.addRequestBody("postMessagesString", new GsonBuilder().create().toJsonTree(tablePost.getPostMessages()).getAsJsonArray());

		String[] args = new String[]{"table/updateTablePost"};

		postNew.execute(args);
	}

	/**
	 * The index is captured when the dialog is built and is passed to removeImage when the delete
	 * label is chosen.
	 */
	private void showItemMenu(final int imageIndex) {
		AlertDialog.Builder waDialog = new AlertDialog.Builder(this);
		waDialog.setItems(waItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				if (waItems[index].equals("삭제")) {
					removeImage(imageIndex);
				} else if (waItems[index].equals("취소")) {
					dialog.dismiss();
				}
			}
		});
		waDialog.show();
	}

	/**
	 * Records the source first so that a permission prompt can resume it later. If the helper
	 * reports that access is already granted, the matching picker opens right away.
	 */
	private void requestImage(String type) {
		pendingImageSource = type;

		boolean isPermitted = PermissionHelper.requestPermissionsReadWriteExternalStorage(this);

		if (isPermitted) {
			if (type.equals("카메라")) {
				imagePicker.cameraIntent();
			} else if (type.equals("갤러리")) {
				imagePicker.galleryIntent();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are routed: one request code goes to the camera handler and the
		// other passes the returned intent to the gallery handler. Any other code is ignored.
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
		setContentView(R.layout.table_post_edit_activity);

		tempImagePaths = new ArrayList<>();

		tablePost = (TablePost) getIntent().getSerializableExtra("TABLE_POST_EDIT");

		// initViews runs only when the intent carries the post.
		if (tablePost != null) {
			initViews();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_complete, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Deletes the recorded temporary files; the result of each delete is not checked.
		for (String path : tempImagePaths) {
			File tempFile = new File(path);
			tempFile.delete();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finishWithoutAnimation();
				return true;
			case R.id.common_complete:
				// The flag blocks repeated presses until a callback clears it or the screen
				// closes.
				if (!isSubmitting) {
					isSubmitting = true;
					submit();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
	                                       final int[] grantResults){
		switch(requestCode) {
			case PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE:
				// The picker resumes only when at least two results arrived, the first two are
				// granted and a source is pending. Any other case shows a denial toast.
				if (grantResults.length > 1 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED &&
						!pendingImageSource.equals("")) {
					if (pendingImageSource.equals("카메라")) {
						imagePicker.cameraIntent();
					} else if (pendingImageSource.equals("갤러리")) {
						imagePicker.galleryIntent();
					}
				} else {
					Toast.makeText(this, "Permission denied!", Toast.LENGTH_LONG).show();
				}
				return;
		}
	}
}
