/*
 * An activity that lists allocations not yet covered by a proof image and uploads one image for
 * all the allocations the user selects. onCreate creates the selection map before initViews,
 * because initViews starts the first load and the adapter callbacks both read and write that map.
 * Checkbox callbacks fill selectedAllocations, keyed by allocation id. The image picker stores the
 * chosen path and uses the view's tag to decide whether a tap on the image picks a new one or
 * deletes it. Each load clears the selection and resets the refreshing and busy flags. The send
 * button needs an idle screen, an image and at least one selected allocation, and then posts one
 * multipart request.
 */
package net.talrarel.expresso.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.makeramen.roundedimageview.RoundedImageView;

import org.springframework.core.io.FileSystemResource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import app.camera.ImagePicker;
import app.camera.PickedImage;
import app.car.data.ResultCodes;
import app.car.data.SessionState;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.comm.MultipartNew;
import net.talrarel.expresso.rest.dtobeans.AllocationListDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

public class SendInvoiceDialog extends BaseActivity {

    private RoundedImageView imageView;

    /**
     * onClick compares against these labels to decide whether to delete or just close.
     */
    private final String[] deleteOptions = {"삭제", "취소"};
    /**
     * Remembers the last picker choice so onRequestPermissionsResult can resume it once permission
     * is granted.
     */
    private String selectedOption = "";
    /**
     * Null means no image is chosen, and the send action refuses to upload.
     */
    private String imagePath;
    private ArrayList<Call> pendingCalls = new ArrayList<>();
    private ImagePicker imagePicker;

    private SwipeRefreshLayout refreshLayout;
    private AllocationAdapter invoiceAdapter;
    private CheckBox selectAllCheckBox;
    /**
     * Keyed by allocation id, so checking the same row twice keeps one entry. The keys become the
     * ids that are uploaded.
     */
    private HashMap<Integer, Allocation> selectedAllocations;
    /**
     * refreshing starts as true and blocks swipe reloads while a load runs. busy blocks sending
     * until the list has loaded.
     */
    private boolean loaded, refreshing = true, busy = false;

    private void loadNonInvoiceAllocations() {
        MyParam params = new MyParam.Builder().setAccessId(PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null)).build();
        Call<AllocationListDTO> call = ApiUtils.getAPIService().getAllocationListNonInvoice(params);
        pendingCalls.add(call);
        call.enqueue(new Callback<AllocationListDTO>() {
            @Override
            public void onResponse(Call<AllocationListDTO> call, Response<AllocationListDTO> response) {
                // A failed or empty response skips the list update but still runs the reset below.
                if(response.isSuccessful() && response.body() != null) {
                    AllocationListDTO resp = response.body();
                    if (resp.getCode().equals(ResultCodes.CODE_OK)) {
                            // With CODE_OK but a total count of 0, the list is emptied.
                            if (resp.getTotalCount() != 0) {
                                invoiceAdapter.setData(resp.getData());
                            } else {
                                invoiceAdapter.setData(new ArrayList<>());
                            }
                            invoiceAdapter.notifyDataSetChanged();
                    } else if (resp.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
                            invoiceAdapter.setData(new ArrayList<>());
                            invoiceAdapter.notifyDataSetChanged();
                            Toast.makeText(SendInvoiceDialog.this, "증빙서류 등록이 처리되지 않은 배차건이 없습니다.", Toast.LENGTH_LONG).show();
                    } else {
                            Toast.makeText(SendInvoiceDialog.this, "알 수 없는 에러 (" + resp.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                }
                // The list may have been replaced, so the selection, the row checkboxes and
                // select-all are all cleared to avoid uploading ids that are no longer shown.
                refreshing = false;
                loaded = true;
                busy = false;
                selectedAllocations.clear();
                invoiceAdapter.toggleAllSelect(false);
                selectAllCheckBox.setChecked(false);
                refreshLayout.setRefreshing(false);
                pendingCalls.remove(call);
            }
            @Override
            public void onFailure(Call<AllocationListDTO> call, Throwable t) {
                // A failure resets the same state as a response, so the screen is not left busy,
                // and the exception is sent to Crashlytics.
                refreshing = false;
                loaded = true;
                busy = false;
                selectedAllocations.clear();
                invoiceAdapter.toggleAllSelect(false);
                selectAllCheckBox.setChecked(false);
                refreshLayout.setRefreshing(false);
                Toast.makeText(SendInvoiceDialog.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.send_invoice_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores a swipe while a load is still running, and the spinner is stopped in the
                // load callbacks.
                if (!refreshing) refreshDisplay();
            }
        });

        RecyclerView rv = findViewById(R.id.send_invoice_recycler_view);
        rv.setHasFixedSize(true);
        selectAllCheckBox = findViewById(R.id.send_invoice_select_all_checkbox);

        invoiceAdapter = new AllocationAdapter(this);
        // The adapter reads and writes the selection only through these callbacks, so the map here
        // is the single record of what is checked.
        invoiceAdapter.setCallback(new AllocationAdapter.AllocationCallback() {
            @Override
            public int SizeOfSet() {
                return selectedAllocations.size();
            }

            @Override
            public void checkboxCallback(Allocation data, boolean checked) {
                if (checked) {
                    selectedAllocations.put(data.getAllocationId(), data);
                } else {
                    selectedAllocations.remove(data.getAllocationId());
                }
            }

            @Override
            public boolean haveIdInSet(int allocationId) {
                // Reports false before the map exists, and otherwise checks membership by
                // allocation id.
                return selectedAllocations == null ? false : selectedAllocations.get(allocationId) != null;
            }

            @Override
            public void setSelectedAll(boolean checked) {
                selectAllCheckBox.setChecked(checked);
            }
        });
        rv.setAdapter(invoiceAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // image manager
        imageView = findViewById(R.id.send_invoice_img_view);
        imagePicker = new ImagePicker(this, 100);
        imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage image) {
                // A non-null tag marks that an image is present, which switches a tap on the image
                // to the delete dialog.
                imagePath = image.getImagePath();
                Glide.with(getApplicationContext())
                        .load(image.getImagePath())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().centerCropTransform())
                        .into(imageView);
                imageView.setTag(image.getImagePath());
            }
        });

        // Shows the spinner and starts the first load directly, without waiting for a swipe.
        refreshLayout.setRefreshing(true);
        refreshDisplay();
    }

    private void uploadInvoices(ArrayList<Integer> allocationIds, String imagePath) {
        MultipartNew<Integer> mp = new MultipartNew<>();
        mp.setUseProgressDialog(true);
        mp.setContext(this);
        mp.setReturnClass(Integer.class);
        mp.setCallBack(new MultipartNew.MultipartCallBack() {
            @Override
            public void onResult(Object object) {
                Integer resp = (Integer) object;
                if (resp != null) {
                    // SUCCESS closes the screen; any other code is shown to the user, and a null
                    // result is treated as a network error.
                    if (resp.equals(ResultCodes.SUCCESS)) {
                        SendInvoiceDialog.this.finishWithoutAnimation();
                        Toast.makeText(SendInvoiceDialog.this, "증빙서류 등록이 완료되었습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SendInvoiceDialog.this, "알 수 없는 에러 (" + resp + ")" , Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SendInvoiceDialog.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        mp.addMultiPartValue("uploadType", "allocation");
        mp.addMultiPartValue("serialNos", SessionState.getUserKey());
        // The list text loses its brackets, so ids [3, 7] are sent as "3, 7", with the space kept.
        mp.addMultiPartValue("allocationId", allocationIds.toString().replace("[", "").replace("]", ""));
        mp.addMultiPartValue("files", new FileSystemResource(imagePath));
        mp.execute("common/upload/transactionImage");
    }

    private void refreshDisplay() {
        // Both flags are set before the request so that swipes and the send button are ignored
        // until a callback clears them.
        refreshing = true;
        busy = true;

        loadNonInvoiceAllocations();
    }

    private void showImagePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(ImagePicker.CLICK_IMAGE_ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedOption = ImagePicker.CLICK_IMAGE_ITEMS[which];

                // When this returns false nothing opens now. The choice saved above is resumed in
                // onRequestPermissionsResult if both permissions are granted.
                if(PermissionHelper.requestPermissionsReadWriteExternalStorage(SendInvoiceDialog.this)) {
                    if (ImagePicker.CLICK_IMAGE_ITEMS[which].equals("카메라")) {
                        imagePicker.cameraIntent();
                    }
                    else if (ImagePicker.CLICK_IMAGE_ITEMS[which].equals("갤러리")) {
                        imagePicker.galleryIntent();
                    }
                }
            }
        });
        builder.show();
    }

    private void showDeleteImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(deleteOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deleting restores the placeholder and clears both the tag and the path, so the
                // next tap opens the picker again.
                if (deleteOptions[which].equals("삭제")) {
                    imageView.setImageResource(R.drawable.navi_info_modify_profile_camera);
                    imageView.setTag(null);
                    imagePath = null;
                } else if (deleteOptions[which].equals("취소")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Dispatches by view id. Unknown ids are ignored.
     */
    public void buttonClickEvent(View view) {
        switch (view.getId()) {
            case R.id.send_invoice_img_view: {
                if(imageView.getTag() == null) showImagePickerDialog();
                else showDeleteImageDialog();
                break;
            }
            case R.id.send_invoice_select_all_checkbox: {
                // Uses the checkbox state after the click, so rows follow whatever select-all now
                // shows.
                if(invoiceAdapter != null) invoiceAdapter.toggleAllSelect(selectAllCheckBox.isChecked());
                break;
            }
            case R.id.send_invoice_activity_btn_close: {
                finishWithoutAnimation();
                break;
            }
            case R.id.send_invoice_activity_img_send: {
                // While a load runs the tap is silently ignored. After that, the image is checked
                // before the selection.
                if (!busy) {
                    if (imagePath != null) {
                        // Copies the keys, so later changes to the selection cannot alter the ids
                        // being uploaded.
                        ArrayList<Integer> allocationIds = new ArrayList<>(selectedAllocations.keySet());
                        if(allocationIds.size() != 0) {
                            uploadInvoices(allocationIds, imagePath);
                        } else {
                            Toast.makeText(this, "이미지를 등록할 배차건을 선택해주세요.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "증빙서류 이미지를 등록하세요.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Only successful results are handled. Request code 9001 goes to the camera handler and
        // 9002 to the gallery handler, and the picker callback then sets the image.
        if (responseCode == RESULT_OK) {
            if (requestCode == 9001) {
                imagePicker.onSelectFromCameraResult();
            }
            else if (requestCode == 9002) {
                imagePicker.onSelectFromGalleryResult(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_invoice_activity);
        // Must exist before initViews, whose load callbacks clear it and whose adapter callbacks
        // read it.
        selectedAllocations = new HashMap<>();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels every call still listed before the activity is torn down.
        for (Call c : pendingCalls) c.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Needs both read and write grants, hence length above 1, plus a picker choice already
        // recorded. Otherwise nothing opens.
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE &&
                grantResults.length > 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                !selectedOption.equals("")) {
            if (selectedOption.equals("카메라")) {
                imagePicker.cameraIntent();
            }
            else if (selectedOption.equals("갤러리")) {
                imagePicker.galleryIntent();
            }
        }
    }
}
