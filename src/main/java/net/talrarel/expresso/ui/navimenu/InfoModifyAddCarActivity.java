/*
 * Collects a new vehicle's details on a form whose fields depend on the chosen car type. It posts
 * them to the server, then uploads any chosen photos. Spinner selections call
 * buildFieldsForCarType, which clears the layout and rebuilds fieldViews, the map from field label
 * to input views that submitForm later reads. The completion menu item is guarded by the saving
 * flag: submitForm validates and calls saveCarInfo, which on a success code either finishes or
 * chains uploadCarPhotos, and that method finishes after its own success. Photo picking runs
 * through ImagePicker: selectedPhotoView names the slot that receives the result, and
 * pendingImageSource replays the chosen source after storage permission arrives.
 */
package net.talrarel.expresso.ui.navimenu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import app.camera.ImagePicker;
import app.camera.PickedImage;
import app.car.data.CarData;
import app.car.data.ResultCodes;

import org.springframework.core.io.FileSystemResource;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.rest.comm.Multipart;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.CarInfoDTO;
import com.jaredrummler.materialspinner.MaterialSpinner;

/**
 * 내비메뉴 - 정보수정 - 차량추가
 */
public class InfoModifyAddCarActivity extends BaseActivity {

    /**
     * Label of the currently selected car type as passed by the spinner; submitForm converts it
     * with CarData.getItem for the request.
     */
    private String carType;

    /**
     * Container that buildFieldsForCarType empties and refills each time the type changes.
     */
    private LinearLayout editLayout;

    /**
     * Maps each field label to its input views: one EditText, MaterialSpinner or date Button, or
     * three photo slots for a photo field. Replaced with a new map on each rebuild, so views from
     * the previous type are no longer read by submitForm.
     */
    private HashMap<String, ArrayList<View>> fieldViews;

    /**
     * Items of the photo options dialog; showPhotoOptionsDialog compares the chosen entry against
     * these same literals, so the array and those comparisons must change together.
     */
    private final String[] deleteCancelItems = {"삭제", "취소"};

    /**
     * Each path handed back by the picker callback is appended here, and onDestroy deletes every
     * file listed. It is created in onCreate before setUpViews, so the callback never writes to
     * null.
     */
    private ArrayList<String> imagePaths;

    /**
     * Created in setUpViews; its camera and gallery intents start from the source dialog or after
     * a permission grant, and onActivityResult forwards their results to it.
     */
    private ImagePicker imagePicker;

    /**
     * Photo slot that the next picker result is drawn into. A slot's click listener sets it just
     * before opening the source dialog, and only the picker callback reads it.
     */
    private RoundedImageView selectedPhotoView;

    /**
     * Source the user chose in the dialog, kept so onRequestPermissionsResult can launch the same
     * intent once permission is granted; empty until a choice is made.
     */
    private String pendingImageSource = "";

    /**
     * Blocks duplicate submits from the completion action. Set before submitForm runs, cleared
     * when validation fails or a request returns an error or nothing, and cleared by the upload
     * callback after any answer.
     */
    private boolean saving = false;

    /**
     * Opens a date picker seeded with a fixed date and writes the picked date to both the shared
     * one-element holder and the button text. Being a static nested class, it reaches the activity
     * only through its explicit field.
     */
    static class DatePickerClickListener implements View.OnClickListener {

        /**
         * Routes the dialog's callback back to the click listener that opened it, so that
         * listener's own holder and button are updated.
         */
        static class DateSetListener implements DatePickerDialog.OnDateSetListener {
            final DatePickerClickListener listener;
            DateSetListener(DatePickerClickListener listener) {
                this.listener = listener;
            }


            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The dashes of this pattern are stripped later by saveCarInfo before the value is
                // sent.
                listener.dateHolder[0] = DateUtil.dateToString(year, monthOfYear, dayOfMonth, "yyyy-MM-dd");
                // The button text, not the holder, is what submitForm reads for a date field.
                listener.dateButton.setText(listener.dateHolder[0]);
            }
        }

        final InfoModifyAddCarActivity activity;
        final String[] dateHolder;
        final Button dateButton;
        /**
         * Initial date for the dialog, captured once when the field is built, so each opening
         * starts from that day rather than the last pick; month is zero-based as
         * GregorianCalendar.MONTH returns it.
         */
        final int year;
        final int month;
        final int day;

        DatePickerClickListener(InfoModifyAddCarActivity activity, String[] dateHolder, Button dateButton, int year, int month, int day) {
            this.activity = activity;
            this.dateHolder = dateHolder;
            this.dateButton = dateButton;
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public void onClick(View v) {
            // A new dialog is created on every click.
            new DatePickerDialog(activity, new DateSetListener(this), this.year, this.month, this.day).show();
        }
    }

    /**
     * Sends the picked photo files for an already saved car as one multipart request. Expects
     * carInfo to carry the server-assigned management id plus the parallel path and slot-index
     * lists that saveCarInfo copied over. On SUCCESS it broadcasts INFO_MODIFY_CAR_LIST_INIT,
     * returns the id as the CAR_INFO extra with RESULT_OK and finishes; any other code or a null
     * response shows a toast.
     */
    private void uploadCarPhotos(final Bm_tbm_car_bsc_inf carInfo) {

        Multipart<Integer> multipart = new Multipart<>();
        multipart.setUseProgressDialog(true);
        multipart.setContext(this);
        multipart.setReturnClass(Integer.class);
        multipart.setCallBack(new Multipart.MultipartCallBack() {
            @Override
            public void onResult(Object object) {
                Integer respObj = (Integer) object;
                if (respObj != null) {
                    if (respObj.equals(ResultCodes.SUCCESS)) {
                        Intent intent = new Intent("INFO_MODIFY_CAR_LIST_INIT");
                        LocalBroadcastManager.getInstance(InfoModifyAddCarActivity.this).sendBroadcast(intent);
                        Intent resultIntent = new Intent().putExtra("CAR_INFO", carInfo.getCarMgmtId());
                        setResult(Activity.RESULT_OK, resultIntent);
                        finishWithoutAnimation();
                    } else {
                        Toast.makeText(InfoModifyAddCarActivity.this, "알 수 없는 에러 (" + respObj + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(InfoModifyAddCarActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                // Reset after every answer, success included, so the completion action works again
                // whenever the activity remains open.
                saving = false;
            }
        });
        multipart.addMultiPartValue("uploadType", "car");
        // serialNo carries the car management id taken from the save response.
        multipart.addMultiPartValue("serialNo", carInfo.getCarMgmtId());
        // Paths and indexes are parallel lists built together in submitForm, so entry i of one
        // pairs with entry i of the other. Example: with only slots 1 and 3 filled, the lists are
        // [path1, path3] and [1, 3], so two indexs/files pairs are sent.
        for (int i = 0; i < carInfo.getCarProfilesString().size(); i++) {
            Log.i("MM", "i : " + i);
            Log.i("MM", "i : " + i);
            Log.i("MM", "carInfo.getCarProfileIndexs().get(i) : " + carInfo.getCarProfileIndexs().get(i));
            Log.i("MM", "carInfo.getCarProfilesString().get(i) : " + carInfo.getCarProfilesString().get(i));
            multipart.addMultiPartValue("indexs", carInfo.getCarProfileIndexs().get(i));
            multipart.addMultiPartValue("files", new FileSystemResource(carInfo.getCarProfilesString().get(i)));
        }
        multipart.execute("uploadForAppCar");

    }

    /**
     * Reads every field currently in fieldViews into a new car record and validates it. Only if
     * all checks pass does it start saveCarInfo and return true; on the first failure it returns
     * false so the caller can clear saving. Iteration follows HashMap order, so which of several
     * invalid fields is reported first is not fixed. Fields the current type lacks stay unset.
     */
    private boolean submitForm() {
        Bm_tbm_car_bsc_inf carInfo = new Bm_tbm_car_bsc_inf();
        carInfo.setCarTypCode(CarData.getItem(carType));
        // Date fields default to empty strings because saveCarInfo calls replace on them
        // unconditionally, even for types that have no such field.
        carInfo.setCarExamDay("");
        carInfo.setInsrncEffctvDay("");
        carInfo.setInsrncPayDay("");
        for (String key : fieldViews.keySet()) {
            Log.i("MM", "key : " + key);
            ArrayList<View> views = fieldViews.get(key);
            // Labels are matched by exact text, the same keys that CarData.getCarInfoIndex
            // supplies when the form is built.
            if (key.equals("종류")) {
                carInfo.setCarKind(((EditText) views.get(0)).getText().toString());
            } else if (key.equals("사진")) {
                ArrayList<String> filePaths = new ArrayList<>();
                ArrayList<Integer> indexs = new ArrayList<>();
                // A slot's tag holds its picked path, and a null tag means empty because deletion
                // resets it. Slots in view order become indexes 1, 2 and 3.
                if (views.get(0).getTag() != null && views.get(0).getTag() instanceof String) {
                    Log.i("MM", "(String) views.get(0).getTag() : " + views.get(0).getTag());
                    filePaths.add((String) views.get(0).getTag());
                    indexs.add(1);
                }
                if (views.get(1).getTag() != null && views.get(1).getTag() instanceof String) {
                    Log.i("MM", "(String) views.get(1).getTag() : " + views.get(1).getTag());
                    filePaths.add((String) views.get(1).getTag());
                    indexs.add(2);
                }
                if (views.get(2).getTag() != null && views.get(2).getTag() instanceof String) {
                    Log.i("MM", "(String) views.get(2).getTag() : " + views.get(2).getTag());
                    filePaths.add((String) views.get(2).getTag());
                    indexs.add(3);
                }
                carInfo.setCarProfilesString(filePaths);
                carInfo.setCarProfileIndexs(indexs);
            } else if (key.equals("상태")) {
                carInfo.setCarStatus(((EditText) views.get(0)).getText().toString());
            } else if (key.equals("비고")) {
                carInfo.setExtra(((EditText) views.get(0)).getText().toString());
            } else if (key.equals("소유주")) {
                String ownrNm = ((EditText) views.get(0)).getText().toString();
                carInfo.setOwnrNm(ownrNm);
                // An empty owner name stops the submission: the keyboard is hidden and a toast
                // names the required field.
                if (ownrNm == null || ownrNm.equals("")) {
                    hideKeyboard();
                    Toast.makeText(this, "항목 \"소유주\" 입력은 필수입니다.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (key.equals("차량번호")) {
                String carNo = ((EditText) views.get(0)).getText().toString();
                carInfo.setCarNo(carNo);
                // Same required-field rule as the owner name, applied to the car number.
                if (carNo == null || carNo.equals("")) {
                    hideKeyboard();
                    Toast.makeText(this, "항목 \"차량번호\" 입력은 필수입니다.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (key.equals("차량연식")) {
                carInfo.setCarModel(((EditText) views.get(0)).getText().toString());
            } else if (key.equals("제조회사")) {
                carInfo.setCarMnfctrnFCMpny(((EditText) views.get(0)).getText().toString());
            } else if (key.equals("차량등록증")) {
                carInfo.setCarRegistNo(((EditText) views.get(0)).getText().toString());
            } else if (key.equals("차량톤수")) {
                // Maps the spinner's selected position back into the tonnage list; this relies on
                // the spinner items being that same list, as set in buildFieldsForCarType.
                carInfo.setCarTnng(CarData.getTonnage().get(((MaterialSpinner) views.get(0)).getSelectedIndex()));
            } else if (key.equals("검사일")) {
                // The button text, written by DateSetListener in yyyy-MM-dd form, is the stored
                // value.
                carInfo.setCarExamDay(((Button) views.get(0)).getText().toString());
            } else if (key.equals("보험금액")) {
                // An empty amount becomes "0"; any other non-digit text, for example "1,000",
                // makes Long.parseLong throw and aborts with a toast.
                String insrncAmt = ((EditText) views.get(0)).getText().toString().equals("") ? "0" : ((EditText) views.get(0)).getText().toString();
                try {
                    carInfo.setInsrncAmt(Long.parseLong(insrncAmt));
                } catch (NumberFormatException e) {
                    hideKeyboard();
                    Toast.makeText(this, "보험금액 입력시 숫자만 입력해주세요.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (key.equals("보험유형")) {
                carInfo.setInsrncTyp(((EditText) views.get(0)).getText().toString());
            } else if (key.equals("보험유효일")) {
                carInfo.setInsrncEffctvDay(((Button) views.get(0)).getText().toString());
            } else if (key.equals("보험납입일")) {
                carInfo.setInsrncPayDay(((Button) views.get(0)).getText().toString());
            } else if (key.equals("ID카드번호")) {
                carInfo.setIdCardNo(((EditText) views.get(0)).getText().toString());
            }
        }
        // Reached only when no check failed; the request is asynchronous, so true means the save
        // was started, not completed.
        saveCarInfo(carInfo);
        return true;
    }

    /**
     * Lets the user choose camera or gallery for selectedPhotoView. The choice is stored first;
     * when PermissionHelper returns true the intent starts at once, otherwise
     * onRequestPermissionsResult starts it later from pendingImageSource.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(ImagePicker.CLICK_IMAGE_ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingImageSource = ImagePicker.CLICK_IMAGE_ITEMS[which];
                if (PermissionHelper.requestPermissionsReadWriteExternalStorage(InfoModifyAddCarActivity.this)) {
                    if (ImagePicker.CLICK_IMAGE_ITEMS[which].equals("카메라")) {
                        imagePicker.cameraIntent();
                    } else if (ImagePicker.CLICK_IMAGE_ITEMS[which].equals("갤러리")) {
                        imagePicker.galleryIntent();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Offers delete or cancel for a filled slot. Delete restores the placeholder, using the
     * registration-card drawable when isRegistration is true, which only the third slot passes,
     * and clears the tag so submitForm skips the slot and the next click opens the source dialog
     * again. The file's path remains in imagePaths, so onDestroy still deletes it.
     */
    private void showPhotoOptionsDialog(final RoundedImageView photoView, final boolean isRegistration) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(deleteCancelItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String item = deleteCancelItems[which];
                if (item.equals("삭제")) {
                    if (isRegistration) {
                        photoView.setImageResource(R.drawable.navi_info_modify_add_car_photo_car_registration);
                    } else {
                        photoView.setImageResource(R.drawable.navi_info_modify_add_car_photo_car);
                    }
                    photoView.setTag(null);
                } else if (item.equals("취소")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Wires the image picker and the car type spinner, then builds the form for the default type.
     * The picker callback draws the image into selectedPhotoView and tags that view with the path,
     * which is what submitForm reads.
     */
    private void setUpViews() {
        setupToolbar();
        imagePicker = new ImagePicker(this, 100);
        imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage pickedImage) {
                // Recorded so that onDestroy deletes the file.
                imagePaths.add(pickedImage.getImagePath());
                Glide.with(getApplicationContext()).load(pickedImage.getImagePath()).transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().centerCropTransform()).into(selectedPhotoView);
                // A non-null tag switches the slot's click action from the source dialog to the
                // options dialog.
                selectedPhotoView.setTag(pickedImage.getImagePath());
            }
        });
        MaterialSpinner spinner = (MaterialSpinner) findViewById(R.id.navi_info_modify_add_car_spinner);
        spinner.setDropdownMaxHeight(getResources().getDimensionPixelSize(R.dimen.navi_info_modify_add_car_spinner_max_height));
        spinner.setTypeface(Typeface.DEFAULT_BOLD);
        // The spinner shows index 0 while the initial form is built from CarData.getName("CP101");
        // keep the two consistent if either changes.
        spinner.setSelectedIndex(0);
        spinner.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        spinner.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text1_333333));
        spinner.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteColor));
        spinner.setItems(CarData.getCarType());
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                buildFieldsForCarType(item);
            }
        });
        editLayout = (LinearLayout) findViewById(R.id.navi_info_modify_add_car_edit_layout);
        // editLayout must be assigned before this call, because buildFieldsForCarType clears it
        // first.
        buildFieldsForCarType(CarData.getName("CP101"));
    }

    /**
     * Rebuilds the whole input form for a car type. The type's kind letter picks a field map from
     * CarData whose values choose the widget: 0 a text field, 1 a spinner, 2 three photo slots, 3
     * a date button. Rows are added in the order of CarData.getCarInfoIndex, skipping labels
     * missing from the map, and earlier input is discarded.
     */
    private void buildFieldsForCarType(String carType) {
        editLayout.removeAllViews();
        this.carType = carType;
        // If the kind matches none of the letters below, map stays null and no rows are built.
        String carKind = CarData.getCarTypeMap().get(carType);
        HashMap<String, Integer> map = null;
        if (carKind.equals("A")) {
            map = CarData.getaType();
        } else if (carKind.equals("B")) {
            map = CarData.getbType();
        } else if (carKind.equals("C")) {
            map = CarData.getcType();
        } else if (carKind.equals("D")) {
            map = CarData.getdType();
        } else if (carKind.equals("E")) {
            map = CarData.geteType();
        } else if (carKind.equals("Z")) {
            map = CarData.getzType();
        }
        if (map != null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fieldViews = new HashMap<>();
            // Tracks the last row added so that its divider can be hidden after the loop.
            View lastView = null;
            for (String key : CarData.getCarInfoIndex()) {
                Integer value = map.get(key);
                if (value != null) {
                    Log.i("MM", "key : " + key);
                    Log.i("MM", "value : " + value);
                    ArrayList<View> views = new ArrayList<>();
                    if (value == 0) {
                        View editTextView = inflater.inflate(R.layout.navi_info_modify_add_car_edit_text, null, false);
                        lastView = editTextView;
                        TextView textView = (TextView) editTextView.findViewById(R.id.navi_info_modify_add_car_edit_text_title);
                        textView.setText(key);
                        EditText editText = (EditText) editTextView.findViewById(R.id.navi_info_modify_add_car_edit_text);
                        // The two required fields get a red bold title and a red hint marked as
                        // mandatory; submitForm enforces them.
                        if (key.equals("차량번호") || key.equals("소유주")) {
                            editText.setHint("(필수입력항목) " + key + getResources().getString(R.string.navi_info_modify_add_car_hint));
                            editText.setHintTextColor(Color.RED);
                            textView.setTextColor(Color.RED);
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            editText.setHint(key + getResources().getString(R.string.navi_info_modify_add_car_hint));
                        }
                        views.add(editText);
                        fieldViews.put(key, views);
                        editLayout.addView(editTextView);
                    } else if (value == 1) {
                        View spinnerTextView = inflater.inflate(R.layout.navi_info_modify_add_car_spinner, null, false);
                        lastView = spinnerTextView;
                        ((TextView) spinnerTextView.findViewById(R.id.navi_info_modify_add_car_spinner_title)).setText(key);
                        MaterialSpinner spinner = (MaterialSpinner) spinnerTextView.findViewById(R.id.navi_info_modify_add_car_spinner);
                        spinner.setDropdownMaxHeight(getResources().getDimensionPixelSize(R.dimen.navi_info_modify_add_car_sub_spinner_max_height));
                        spinner.setTypeface(Typeface.DEFAULT_BOLD);
                        spinner.setSelectedIndex(0);
                        spinner.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
                        spinner.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text1_333333));
                        spinner.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteColor));
                        // Only the tonnage spinner receives items; any other key coded 1 would
                        // show an empty spinner, and submitForm has no branch that reads it.
                        if (key.equals("차량톤수")) {
                            spinner.setItems(CarData.getTonnage());
                        }
                        views.add(spinner);
                        fieldViews.put(key, views);
                        editLayout.addView(spinnerTextView);
                    } else if (value == 2) {
                        final View photoView = inflater.inflate(R.layout.navi_info_modify_add_car_photo, null, false);
                        lastView = photoView;
                        ((TextView) photoView.findViewById(R.id.navi_info_modify_add_car_photo_title)).setText(key);
                        // Three slots fill one photo row; the third is treated as the registration
                        // photo by its options dialog.
                        final RoundedImageView photoView1 = (RoundedImageView) photoView.findViewById(R.id.navi_info_modify_add_car_photo_1);
                        final RoundedImageView photoView2 = (RoundedImageView) photoView.findViewById(R.id.navi_info_modify_add_car_photo_2);
                        final RoundedImageView photoView3 = (RoundedImageView) photoView.findViewById(R.id.navi_info_modify_add_car_photo_3);

                        photoView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An untagged slot is empty, so it becomes the target and the
                                // source dialog opens; a tagged slot offers deletion instead.
                                if (photoView1.getTag() == null) {
                                    selectedPhotoView = photoView1;
                                    showImageSourceDialog();
                                } else {
                                    showPhotoOptionsDialog(photoView1, false);
                                }
                            }
                        });
                        photoView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (photoView2.getTag() == null) {
                                    selectedPhotoView = photoView2;
                                    showImageSourceDialog();
                                } else {
                                    showPhotoOptionsDialog(photoView2, false);
                                }
                            }
                        });
                        photoView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (photoView3.getTag() == null) {
                                    selectedPhotoView = photoView3;
                                    showImageSourceDialog();
                                } else {
                                    // True here so that deletion restores the registration
                                    // placeholder.
                                    showPhotoOptionsDialog(photoView3, true);
                                }
                            }
                        });
                        // This order fixes the indexes 1 to 3 assigned in submitForm.
                        views.add(photoView1);
                        views.add(photoView2);
                        views.add(photoView3);
                        fieldViews.put(key, views);
                        editLayout.addView(photoView);
                    } else if (value == 3) {
                        View dateView = inflater.inflate(R.layout.navi_info_modify_add_car_date, null, false);
                        lastView = dateView;
                        ((TextView) dateView.findViewById(R.id.navi_info_modify_add_car_date_title)).setText(key);
                        // Each date field opens on the day the form was built.
                        GregorianCalendar today = new GregorianCalendar();
                        int year = today.get(GregorianCalendar.YEAR);
                        int month = today.get(GregorianCalendar.MONTH);
                        int day = today.get(GregorianCalendar.DAY_OF_MONTH);
                        // One-element array shared with the listener and overwritten on each pick.
                        final String[] dateHolder = new String[1];
                        final Button dateButton = (Button) dateView.findViewById(R.id.navi_info_modify_add_car_date);
                        dateButton.setHint(key + getResources().getString(R.string.navi_info_modify_add_car_hint));
                        dateButton.setOnClickListener(new DatePickerClickListener(this, dateHolder, dateButton, year, month, day));
                        views.add(dateButton);
                        fieldViews.put(key, views);
                        editLayout.addView(dateView);
                    }
                }
            }
            // 마지막 항목의 구분선은 숨긴다
            if (lastView != null) {
                // Every row layout used above must contain this divider id, or findViewById
                // returns null here.
                lastView.findViewById(R.id.navi_info_modify_add_car_divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the car record to basicInfo/saveCar. On CODE_OK with photos picked, it copies the path
     * and index lists into the returned record, which carries the new management id, and passes it
     * to uploadCarPhotos, leaving saving set until that finishes. With no photos it broadcasts the
     * list refresh, returns the id and finishes here. Other codes or a null response show a toast
     * and clear saving.
     */
    private void saveCarInfo(final Bm_tbm_car_bsc_inf carInfo) {

        PostNew<CarInfoDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(true);
        postNew.setContext(this);
        postNew.setReturnClass(CarInfoDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object object) {
                CarInfoDTO respObj = (CarInfoDTO) object;
                if (respObj != null) {
                    if (respObj.getCode().equals(ResultCodes.CODE_OK)) {
                        if (carInfo.getCarProfilesString().size() > 0) {
                            Bm_tbm_car_bsc_inf carInfoResp = respObj.getData();
                            carInfoResp.setCarProfilesString(carInfo.getCarProfilesString());
                            carInfoResp.setCarProfileIndexs(carInfo.getCarProfileIndexs());
                            uploadCarPhotos(carInfoResp);
                        } else {
                            Intent intent = new Intent("INFO_MODIFY_CAR_LIST_INIT");
                            LocalBroadcastManager.getInstance(InfoModifyAddCarActivity.this).sendBroadcast(intent);
                            Intent resultIntent = new Intent().putExtra("CAR_INFO", respObj.getData().getCarMgmtId());
                            setResult(Activity.RESULT_OK, resultIntent);
                            finishWithoutAnimation();
                        }
                    } else {
                        Toast.makeText(InfoModifyAddCarActivity.this, "알 수 없는 에러 (" + respObj + ")", Toast.LENGTH_LONG).show();
                        saving = false;
                    }
                } else {
                    Toast.makeText(InfoModifyAddCarActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    saving = false;
                }
            }
        });
        // Access id read from preferences, null when none was stored.
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("carTypCode", carInfo.getCarTypCode());
        postNew.addRequestBody("carKind", carInfo.getCarKind());
        postNew.addRequestBody("carStatus", carInfo.getCarStatus());
        postNew.addRequestBody("extra", carInfo.getExtra());
        postNew.addRequestBody("ownrNm", carInfo.getOwnrNm());
        postNew.addRequestBody("carNo", carInfo.getCarNo());
        if (carInfo.getCarNo() == null) {
            postNew.addRequestBody("carNo", "");
        } else {
            postNew.addRequestBody("carNo", carInfo.getCarNo());
        }
        postNew.addRequestBody("carModel", carInfo.getCarModel());
        postNew.addRequestBody("carMnfctrnFCMpny", carInfo.getCarMnfctrnFCMpny());
        postNew.addRequestBody("carRegistNo", carInfo.getCarRegistNo());
        postNew.addRequestBody("carTnng", carInfo.getCarTnng());
        // Dates held as yyyy-MM-dd go out as yyyyMMdd; an unset date is the empty string preset in
        // submitForm.
        postNew.addRequestBody("carExamDay", carInfo.getCarExamDay().replace("-", ""));
        postNew.addRequestBody("insrncAmt", carInfo.getInsrncAmt());
        postNew.addRequestBody("insrncTyp", carInfo.getInsrncTyp());
        postNew.addRequestBody("insrncEffctvDay", carInfo.getInsrncEffctvDay().replace("-", ""));
        postNew.addRequestBody("insrncPayDay", carInfo.getInsrncPayDay().replace("-", ""));
        postNew.addRequestBody("idCardNo", carInfo.getIdCardNo());
        postNew.execute("basicInfo/saveCar");
    }

    /**
     * Routes picker results: request code 9001 goes to the camera handler, and 9002 passes its
     * returned data to the gallery handler. Results other than RESULT_OK are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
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
        setContentView(R.layout.navi_info_modify_add_car_activity);
        // Created before setUpViews so the picker callback always has a list to append to.
        imagePaths = new ArrayList<>();
        setUpViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The common_complete item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.common_complete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Deletes each picked file, including ones whose slot was cleared; File.delete returns
        // false rather than throwing when a file is missing.
        for (String filePath : imagePaths) {
            new File(filePath).delete();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home leaves without saving.
        if (id == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        } else {
            if (id == R.id.common_complete) {
                // Taps are ignored while a submission is in flight; here the flag is reset only
                // when validation fails, otherwise the request callbacks reset it.
                if (!saving) {
                    saving = true;
                    boolean result = submitForm();
                    if (!result) {
                        saving = false;
                    }
                }
                // The item is consumed even when the tap was ignored.
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Expects at least two results, and both of the first two must be granted before the
        // pending source is launched; a denial or partial grant does nothing.
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE && grantResults.length > 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Empty means no source was chosen, so there is nothing to launch.
                if (!pendingImageSource.equals("")) {
                    if (pendingImageSource.equals("카메라")) {
                        imagePicker.cameraIntent();
                    } else if (pendingImageSource.equals("갤러리")) {
                        imagePicker.galleryIntent();
                    }
                }
            }
        }
    }
}
