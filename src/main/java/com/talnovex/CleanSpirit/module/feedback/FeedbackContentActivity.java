/*
 * Collects a feedback message, an optional contact and an optional gallery image, then sends them
 * to Bmob as one of four feedback record types. A tap on commit hides the keyboard and shows the
 * loading overlay, then compresses the chosen image on a new thread. Back on the main thread it
 * uploads the image file, and only after that upload succeeds does it save the record with the
 * file attached. Any upload or save failure ends in a dialog that can restart the whole chain
 * through commit(). The image path is set in onActivityResult and read later by commit(), so it
 * carries state between the two.
 */
package com.talnovex.CleanSpirit.module.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.feedback.bean.FalseDeleteFeedback;
import com.talnovex.CleanSpirit.module.feedback.bean.NoCleanFeedback;
import com.talnovex.CleanSpirit.module.feedback.bean.OtherFeedback;
import com.talnovex.CleanSpirit.module.feedback.bean.UseFeedback;
import com.talnovex.CleanSpirit.utils.KeyBoardUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 问题反馈写内容Activity
 */
public class FeedbackContentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key for the feedback kind; its value must be a FeedbackType ordinal.
     */
    public static final String FEEDBACK_TYPE_EXTRA = "feedbacktype";

    private static String TAG = "WClean - FeedbackContentActivity";


    // 请求码
    private final int IMAGE_CODE =0;

    /**
     * The content field is required before submitting; the contact field is sent as typed, even if
     * empty.
     */
    private EditText mContentEdit,mContactEdit;
    private ImageView mImageView;
    // 进度圈加载补间动画
    private RotateLoading mLoadingView;
    /**
     * Overlay holding the spinner; it is shown when submission starts and hidden on both success
     * and failure.
     */
    private View mLoadingLayout;

    // 图片存储路径
    private String mImagePath;

    // 反馈类型
    private int mFeedbackType = FeedbackType.USE.ordinal();
    /**
     * The declaration order matters because callers pass ordinal() through the intent and
     * uploadMsg maps it back with values(), e.g. 2 means NO_CLEAN.
     */
    public enum FeedbackType{
        USE,
        FALSE_DELETE,
        NO_CLEAN,
        OTHER
    }

    /**
     * Wires the click listeners, opens the keyboard on the content field and reads the feedback
     * kind, defaulting to USE when the extra is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_write_activity);
        Toolbar mtoolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        ActionBar actionBar = getSupportActionBar();
        if(null!=actionBar){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The image view and the commit button both route to onClick below.
        View view = findViewById(R.id.feedback_img);
        view.setOnClickListener(this);
        view = findViewById(R.id.commit);
        view.setOnClickListener(this);

        mImageView = (ImageView)findViewById(R.id.feedback_img);
        mContentEdit  = (EditText)findViewById(R.id.use_edit);
        mContactEdit  = (EditText)findViewById(R.id.contact);
        mLoadingView = (RotateLoading)findViewById(R.id.cleaning_view);
        mLoadingLayout = findViewById(R.id.clean_anim_layout);

        KeyBoardUtils.openKeybord(mContentEdit,this);


        Intent intent = getIntent();
        // An int outside 0–3 here would make FeedbackType.values()[mFeedbackType] in uploadMsg
        // throw.
        mFeedbackType = intent.getIntExtra(FEEDBACK_TYPE_EXTRA,FeedbackType.USE.ordinal());
    }


    /**
     * MobclickAgent.onResume and onPause are called in matching pairs so analytics can time the
     * session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                // The keyboard is closed before finish() so it does not stay open over the
                // previous screen.
                KeyBoardUtils.closeKeybord(mContactEdit,this);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.feedback_img:
                // 从相册选取图片
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                getAlbum.setType("image/*");
                // The result comes back in onActivityResult, which saves the picked file's path.
                startActivityForResult(getAlbum, IMAGE_CODE);
                break;
            case R.id.commit:
                commit();
                break;
        }
    }

    /**
     * Flow: check the content, compress the image off the main thread, upload the image, then save
     * the record.
     */
    private void commit(){
        // 先上传图片，图片url再上传文件数据
        if (mContentEdit.getText().toString().isEmpty())
            Toast.makeText(this, R.string.no_writh_feedback, Toast.LENGTH_SHORT).show();
        else {
            KeyBoardUtils.closeKeybord(mContactEdit,this);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingView.start();
            // Compression does file I/O and bitmap decoding, so it runs on Schedulers.newThread(),
            // and the result is observed on the main thread.
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // With no image picked it emits null, which makes uploadImage skip straight to
                    // saving the record.
                    if (mImagePath!=null){
                        // 先将图片压缩后再上传
                        String newImagePath = saveBitmapToFile(mImagePath, SDCardUtils.getSDCardPath() + "/tmp.jpg");
                        subscriber.onNext(newImagePath);
                    }else
                        subscriber.onNext(null);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                // If compression failed, s is null and the record is saved without an image.
                @Override
                public void call(String s) {
                    uploadImage(s);
                }
            },new Action1<Throwable>(){
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
    }

    /**
     * uploadMsg is called only from the upload success callback, so a saved record never points to
     * a file that failed to upload.
     */
    private void uploadImage(String imgPath){
        if (imgPath!=null){
            final BmobFile bmobFile = new BmobFile(new File(imgPath));
            bmobFile.upload(this, new UploadFileListener() {
                @Override
                public void onSuccess() {
                    uploadMsg(bmobFile);
                }

                @Override
                public void onFailure(int i, String s) {
                    commitFail();
                }
            });
        }else {
            uploadMsg(null);
        }
    }

    /**
     * Builds the record subclass that matches mFeedbackType and fills in the same three fields on
     * each one; imgFile may be null.
     */
    private void uploadMsg(BmobFile imgFile){
        BmobObject feedback = null;
        FeedbackType type = FeedbackType.values()[mFeedbackType];
        switch (type){
            case USE:
                UseFeedback feedback1 = new UseFeedback();
                feedback1.setContent(mContentEdit.getText().toString());
                feedback1.setContact(mContactEdit.getText().toString());
                feedback1.setmImage(imgFile);
                feedback = feedback1;
                break;
            case FALSE_DELETE:
                FalseDeleteFeedback feedback2 = new FalseDeleteFeedback();
                feedback2.setContent(mContentEdit.getText().toString());
                feedback2.setContact(mContactEdit.getText().toString());
                feedback2.setmImage(imgFile);
                feedback = feedback2;
                break;
            case NO_CLEAN:
                NoCleanFeedback feedback3 = new NoCleanFeedback();
                feedback3.setContent(mContentEdit.getText().toString());
                feedback3.setContact(mContactEdit.getText().toString());
                feedback3.setmImage(imgFile);
                feedback = feedback3;
                break;
            case OTHER:
                OtherFeedback feedback4 = new OtherFeedback();
                feedback4.setContent(mContentEdit.getText().toString());
                feedback4.setContact(mContactEdit.getText().toString());
                feedback4.setmImage(imgFile);
                feedback = feedback4;
                break;
        }

        if (feedback!=null){
            // Success shows a thank-you dialog whose OK button closes the activity; failure goes
            // to commitFail.
            feedback.save(this, new SaveListener() {
                @Override
                public void onSuccess() {
                    // 提交成功
                    mLoadingLayout.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackContentActivity.this);
                    builder.setTitle(R.string.tip);
                    builder.setMessage(getString(R.string.thank_feedback));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    // The buttons are styled after show(), because getButton only returns the
                    // dialog's buttons once the dialog has been shown.
                    AlertDialog dialog = builder.show();
                    Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
                    btnNegative.setTextSize(14);
                    btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
                    btnPositive.setTextSize(14);
                }

                @Override
                public void onFailure(int i, String s) {
                    commitFail();
                }
            });
        }

    }


    /**
     * "Try again" calls commit() again, which reruns compression and the upload from the start
     * with the current field values.
     */
    private void commitFail(){
        // 提交失败
        mLoadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(getString(R.string.feedback_fail));
        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                commit();
            }
        });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.show();
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked because IMAGE_CODE is the only request this activity starts.
        if (resultCode==RESULT_OK){
            Uri selectedImage = data.getData();
            // The "_data" column of the content provider row holds the file system path of the
            // chosen image.
            String[] filePathColumn = { "_data" };
            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (!cursor.moveToFirst() || columnIndex < 0) {
                cursor.close();
                return;
            }
            // 屏幕显示的图片路径
            mImagePath = cursor.getString(columnIndex);
            // NO_CACHE/NO_STORE keep the preview out of Picasso's memory cache, and RGB_565 uses
            // half the memory of ARGB_8888.
            Picasso.with(this)
                    .load("file://"+mImagePath)
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageView);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 按比例缩小图片并以JPEG格式存储到指定路径，返回新文件路径，失败时返回null
     **/
    public String saveBitmapToFile(String sourePath, String newpath) {
        String path = null;
        try {
            // The first decode reads only the width and height into o (inJustDecodeBounds) without
            // building a bitmap.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;// 图片比例，这里是6
            FileInputStream inputStream = new FileInputStream(new File(sourePath));
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();
            // 缩小后宽高的下限(像素)
            int desWidth = 50;
            int desHeight = 50;
            // Doubles scale until half the scaled size falls below 50 px. For example, with
            // 4000x3000 bounds, scale=16 gives 125x93, so it becomes 32; at 32 the height gives
            // 3000/32/2 = 46 < 50, so the loop stops and decoding yields about 125x93.
            int scale = 1;
            while (true) {
                if ((o.outWidth / scale / 2 < desWidth) || (o.outHeight / scale / 2 < desHeight)) {
                    break;
                }
                scale *= 2;
            }
            // 图片比例,scale越大，图片越小。
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second decode builds the real bitmap, subsampled by the power-of-two scale.
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(new File(sourePath));
            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();
            File aa = new File(newpath);
            FileOutputStream outputStream = new FileOutputStream(aa);
            // JPEG quality 50 shrinks the file further. The target path is overwritten on every
            // submission.
            try {
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            // The path is set only after every step succeeds; any exception leaves it null.
            path = aa.getAbsolutePath();

        } catch (Exception e) {
        }
        return path;
    }
}
