/*
 * Collects a handwritten signature for the allocation passed in the intent, drawn on a board view
 * added at runtime. OK fills the board background with white, saves the capture as a JPEG under
 * DCIM/expresso, then uploads it as a multipart request. The request carries the two checkbox
 * flags and the allocation id, and a success code finishes the screen. Remove clears the strokes,
 * cancel closes the screen, and a colour result for the palette request code changes the pen
 * colour.
 */
package net.talrarel.expresso.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.car.data.ResultCodes;
import org.springframework.core.io.FileSystemResource;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.comm.MultipartNew;

public class SignActivity extends AppCompatActivity {

    private CheckBox qyConfirmCheckBox;
    private CheckBox sttusConfirmCheckBox;
    /**
     * Read from the ALLOCATION_SIGN_DATA extra; supplies the driver name for the file and the id
     * for the upload.
     */
    private Allocation allocation;

    /**
     * onActivityResult applies a colour only for results carrying this code with RESULT_OK.
     */
    public static final int REQUEST_CODE_COLOR_PALETTE_DIALOG = 101; //색상 지정

    public LinearLayout boardLayout;
    public SimpleDrawingView board;

    public Button okBtn;
    public Button removeBtn;
    public Button canscelBtn;

    /**
     * A null file, meaning the save failed, only shows a toast and sends nothing.
     */
    private void uploadSignImage(File signImage) {
        MultipartNew<Integer> multipart = new MultipartNew<Integer>();

        if (signImage != null) {

            multipart.setUseProgressDialog(true);
            multipart.setContext(SignActivity.this);
            // The callback casts its result to Integer, matching this return class.
            multipart.setReturnClass(Integer.class);

            // set back-call event
            multipart.setCallBack(new MultipartNew.MultipartCallBack() {
                @Override
                public void onResult(Object jobj) {
                    Integer integer = (Integer) jobj;
                    // A null result is reported as a network problem; a non-null code other than
                    // SUCCESS is shown in the message.
                    if (integer != null) {
                        if (integer.equals(ResultCodes.SUCCESS)) {
                            Toast.makeText(SignActivity.this, "운송장 등록이 완료되었습니다.", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(SignActivity.this, "알 수 없는 에러 (" + integer + ")", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        String test = "네트워크 상태를 확인해주세요" + integer;
                        Toast.makeText(SignActivity.this, test, Toast.LENGTH_LONG).show();
                    }

                }
            });


            multipart.addMultiPartValue("uploadType", "sign");
            multipart.addMultiPartValue("file", new FileSystemResource(signImage));

            // The checkbox states are sent as "Y" or "N".
            String qyCnfirmAt = "N";
            if (qyConfirmCheckBox.isChecked()) {
                qyCnfirmAt = "Y";
            }

            multipart.addMultiPartValue("qyCnfirmAt", qyCnfirmAt);

            String sttusCnfirmAt = "N";
            if (sttusConfirmCheckBox.isChecked()) {
                sttusCnfirmAt = "Y";
            }

            multipart.addMultiPartValue("sttusCnfirmAt", sttusCnfirmAt);
            multipart.addMultiPartValue("allocationId", allocation.getAllocationId());


            multipart.execute("common/upload/transactionSignImage");
        } else {
            Toast.makeText(this, "싸인 상태를 확인해주세요", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds a name such as expresso_<driverName>_<millis>.jpg, creating the folder if missing,
     * and writes the bitmap as JPEG at quality 100. Returns the file, or null on any failure; only
     * an IOException deletes the partly written file.
     */
    private File saveSignImage(Bitmap bitmap) {


        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/expresso";
        File dir = new File(dirPath);
        File file = null;

        try {
            file = new File(dirPath + "/expresso_" + allocation.getDriverName() + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg"); //파일 경로와 이름
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            //파일 아웃풋 스트림
            FileOutputStream fos = new FileOutputStream(file);

            //파일 쓰기
            try {
                // Flush happens inside the try and close in finally, so the stream is closed even
                // if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            //완료
            Toast.makeText(this, "서명 저장 성공", Toast.LENGTH_LONG).show();
            return file;

        } catch (FileNotFoundException exception) {
            Log.e("FileNotFoundException", exception.getMessage());
        } catch (IOException exception) {
            Log.e("IOException", exception.getMessage());
            if (file != null) {
                file.delete();
            }
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_COLOR_PALETTE_DIALOG && resultCode == Activity.RESULT_OK) {
            // Falls back to opaque black when the result carries no colour.
            int color = data.getIntExtra("color", 0xFF000000);
            board.setPaintColor(color); //선택한 색상으로 설정
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        this.qyConfirmCheckBox = (CheckBox) findViewById(R.id.checkBox_sign1);
        this.sttusConfirmCheckBox = (CheckBox) findViewById(R.id.checkBox_sign2);

        allocation = (Allocation) getIntent().getSerializableExtra("ALLOCATION_SIGN_DATA");

        //보드 연결
        boardLayout = findViewById(R.id.boardLayout);
        // Built in code and added to the layout; its drawing bitmap is allocated only once the
        // view is sized.
        board = new SimpleDrawingView(this);
        boardLayout.addView(board);



        //버튼 연결
        okBtn = findViewById(R.id.okBtn);
        removeBtn = findViewById(R.id.removeBtn);
        canscelBtn = findViewById(R.id.canscelBtn);


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stroke bitmap is transparent, and JPEG has no alpha, so a white background
                // is set first to be part of the capture.
                board.setBackgroundColor(Color.WHITE);

                File signImage = saveSignImage(board.getBitmap());

                // Called even when saving returned null; uploadSignImage handles that case.
                uploadSignImage(signImage);
            }
        });

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.onClear();
            }
        });

        canscelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
