/*
 * Lets the user pick a photo, merges it with the frame chosen on the previous screen and draws the
 * typed distance onto it, then saves the result, shares it to a social app or posts the distance.
 * The frame index arrives as an intent extra. PhotoFileManager offers the camera or library, crops
 * to the frame's size and calls back onTakePicFinished with the file. Shared state runs through
 * mainImage (photo plus frame), bitmapWithText (the same with the distance, or null) and
 * composedImage (a PNG in the external cache used for sharing). The save and share buttons only
 * act after a photo has arrived and set isComposed.
 */
package jp.selbetec.derushio.run311shot;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.selbetec.derushio.autophotosampling.AutoPhotoSampling;

public class EditPhotoActivity extends AppCompatActivity implements View.OnClickListener,View.OnKeyListener,PhotoFileManager.OnTakePicFinished, TextWatcher, ActivityCompat.OnRequestPermissionsResultCallback {
    private ImageButton saveButton,twitterButton,facebookButton;
    private ImageView imageView;
    private Bitmap mainImage,bitmapWithText;
    private EditText inputDistanceEditText;
    private InputMethodManager inputMethodManager;
    private Typeface mainTextFont;
    private PhotoFileManager photoFileManager;
    private ProgressBar progressBar;
    /**
     * Resource id from Constants.FRAME_LIST, used for the preview, the crop size and the overlay.
     */
    private int frameResourceId;
    /**
     * Mirror of the edit text, kept current by afterTextChanged; it starts as "0", which
     * onTakePicFinished treats as no distance.
     */
    private String distanceString="0";
    /**
     * Last distance seen by doPostDistance; a post happens only when the new value exceeds it.
     */
    private double lastDistance = 0;
    private File composedImage;
    /**
     * Set once a photo has been framed; it gates the save and share buttons in onClick.
     */
    private boolean isComposed = false;
    private static final String TAG = EditPhotoActivity.class.getSimpleName();
    private static final int PERMISSION_WRITE_STORAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_edit_photo);

        //フォント設定
        mainTextFont = Typeface.create(Typeface.createFromAsset(getAssets(),"Futura.ttc"), Typeface.ITALIC);

        TextView textView = (TextView)findViewById(R.id.unit_textView);
        textView.setTypeface(mainTextFont);

        // Defaults to the first frame when the extra is missing.
        int frameIndex = getIntent().getIntExtra(Constants.FRAME_INDEX,0);
        frameResourceId = Constants.FRAME_LIST[frameIndex];

        //もとの画像
        imageView = (ImageView)findViewById(R.id.imageView);
        // Until a photo is chosen, mainImage is just the frame bitmap, so the preview shows the
        // empty frame.
        mainImage = BitmapFactory.decodeResource(getResources(),frameResourceId);
        imageView.setImageBitmap(mainImage);
        imageView.setOnClickListener(this);

        //保存ボタン設定
        saveButton = (ImageButton)findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        //twitterボタン設定
        twitterButton = (ImageButton)findViewById(R.id.twitter_button);
        twitterButton.setOnClickListener(this);

        //facebookボタン設定
        facebookButton = (ImageButton)findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(this);

        //キーボード
        inputDistanceEditText = (EditText) findViewById(R.id.distance_editText);
        inputDistanceEditText.addTextChangedListener(this);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputDistanceEditText.setOnKeyListener(this);

        //カメラかライブラリーの画像を取得するかを決める
        photoFileManager = new PhotoFileManager(this);
        photoFileManager.setOnTakePicFinished(this);

        //プログレスバー
        progressBar = (ProgressBar)findViewById(R.id.ProgressBar);
        progressBar.setVisibility(View.INVISIBLE);

        //toolbar
        setToolbar();
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imageView:
                getPhoto();
                break;
            default:
                // Every button tap after a photo is chosen also runs doPostDistance, even when
                // saving is still waiting for permission.
                if(isComposed) {
                   switch (view.getId()) {
                       case R.id.save_button:
                           this.savePhoto();
                           break;
                       case R.id.twitter_button:
                           this.postToSocial("com.twitter.android");
                           break;
                       case R.id.facebook_button:
                           this.postToSocial("com.facebook.katana");
                           break;
                   }
                    doPostDistance();
                }else{
                    showDialog("写真未選択","写真を選択してください。");
                }
                break;
        }
    }

    /**
     * Posts only on an increase. With 10 typed, the first tap posts and stores 10. A second tap
     * with 10 skips. Typing 5 stores 5 without posting, and 8 then posts again.
     */
    private void doPostDistance() {
        final double distance;
        try {
            // Empty text counts as zero.
            distance = distanceString.isEmpty() ? 0 : Double.parseDouble(distanceString);
        } catch (NumberFormatException e) {
            // Text such as "." is not a number, so nothing is posted.
            return;
        }
        if(distance > lastDistance) {
            postDistanceToServer();
        }
        // Stored even when smaller, so lowering the value resets the bar for the next post.
        lastDistance = distance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        photoFileManager.onPhotoActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTakePicFinished(File file) {
        // The file path is wrapped in a Uri only for getImageWithFrame to read it back with
        // getPath.
        mainImage = getImageWithFrame(Uri.parse(file.getPath()),frameResourceId);
        // The text drawn on the previous photo no longer applies.
        bitmapWithText = null;

        Log.v(TAG,"onTakePicFinished");
        Log.v(TAG,"Image H" + mainImage.getHeight());
        Log.v(TAG,"Image W" + mainImage.getWidth());


        // Written first without text, so sharing has a file even when no distance is drawn;
        // writeDistanceIntoMainImage rewrites it when it succeeds.
        composedImage = getImageForShareToSocial();
        // A distance of 1 to 5 characters other than the initial "0" is drawn at once; otherwise
        // the plain framed photo is shown.
        if(distanceString.length()>=1 && distanceString.length()<=5 && !distanceString.equals("0")){
            writeDistanceIntoMainImage();
        }else{
            AutoPhotoSampling.autoPhotoSampling(imageView,mainImage);
        }

        // Set even when the distance was not drawn, which unlocks the save and share buttons.
        isComposed = true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only the final text matters; the other two watcher methods stay empty.
        distanceString = editable.toString();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean ret = false;

        // Enter on key down hides the keyboard and draws the text; returning true consumes the key
        // so the edit text does not handle it itself.
        if(keyEvent.getAction()== KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
            inputMethodManager.hideSoftInputFromWindow(inputDistanceEditText.getWindowToken(),0);

            // Runs even before a photo is chosen, in which case the text lands on the bare frame
            // bitmap.
            writeDistanceIntoMainImage();

            ret = true;
        }

        return ret;
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.mipmap.toolbar_icon);

        TextView title = (TextView)findViewById(R.id.toolbar_title);
        title.setTextColor(Color.argb(214, 248, 23, 0));
        title.setTypeface(mainTextFont);
    }

    /*getPhoto
        内容
            写真を選択してもらうためにダイアログ出す
        備考
           プライベートメソッド
     */
    private void getPhoto(){
        // The crop size is set to the frame bitmap's own pixel width and height.
        photoFileManager.setCropExecute(true);
        photoFileManager.setCropSizeX(BitmapFactory.decodeResource(getResources(),frameResourceId).getWidth());
        photoFileManager.setCropSizeY(BitmapFactory.decodeResource(getResources(),frameResourceId).getHeight());
        photoFileManager.showPictureActionDialog();
    }

    /*savePhoto
        内容
            写真を保存する(必要なら書き込み権限を要求する)
        備考
            プライベートメソッド
     */
    private void savePhoto() {

        // From API 23 the write permission is asked at run time. The save then continues in
        // onRequestPermissionsResult only if the permission is granted, and a denial does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_STORAGE);
                return;
            }
        }

        savePhotoToStorage();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_WRITE_STORAGE:
                // postToSocial asks with the same request code, so a grant here always leads to a
                // save.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    savePhotoToStorage();
                }
                break;
            default:
                break;
        }
    }

    private void savePhotoToStorage() {
        // Prefers the image with text when one exists.
        Bitmap temp = mainImage;
        if ( bitmapWithText != null) {
            temp = bitmapWithText;
        }
        try {
            // The millisecond time stamp as the name keeps successive saves apart.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(this.getOutputImageDir("Run311Shot").getPath(), fileName);
            FileOutputStream fos = new FileOutputStream(file);
            temp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            // The media scan makes the new JPEG visible to gallery apps right away.
            MediaScannerConnection.scanFile(this
                    , new String[]{file.getPath()}
                    , new String[]{"image/jpg"}
                    , null);

            this.showDialog("写真の保存", "保存が完了しました。");
        } catch (IOException e) {
            this.showDialog("写真の保存", "保存に失敗しました。");
        }
    }

    private File getOutputImageDir(String subdir) {
        // Builds external storage plus /Pictures, adds the subfolder when one is given, and
        // creates the chain when it is absent.
        File picturesDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures");
        if (subdir != null && !subdir.equals(""))
            picturesDir = new File(picturesDir.getPath(), subdir);
        if (!picturesDir.exists())
            picturesDir.mkdirs();
        return picturesDir;
    }

    private boolean hasPermissionForMarshmallow() {
        // True on every version below API 23, where the install-time grant applies.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
    }

    /*postToSocial
        内容
            指定のアプリに画像を共有する(未インストールならストアを開く)
        備考
            プライベートメソッド
    */
    @TargetApi(Build.VERSION_CODES.M)
    private void postToSocial(String packageName) {
        // Without permission this only asks for it; the share is not retried afterwards.
        if (this.hasPermissionForMarshmallow()) {
            if (isInstalledApplication(packageName)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage(packageName);
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_TEXT, "#Run311");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + composedImage));
                startActivity(intent);
            }
            else {
                // Opens the store page for the app instead when it is missing.
                this.intentToGooglePlayStore(packageName);
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_STORAGE);
        }
    }

    private Boolean isInstalledApplication(String packageName) {
        Boolean installFlag;
        try {
            // インストール済みの場合
            getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            installFlag = true;

        } catch (PackageManager.NameNotFoundException e) {
            installFlag = false;
        }

        return installFlag;
    }

    private void intentToGooglePlayStore(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private File getImageForShareToSocial() {
        Bitmap temp = mainImage;
        if ( bitmapWithText != null) {
            temp = bitmapWithText;
        }
        final String IMAGE_FILE_PREFIX = "run";
        final String IMAGE_EXT = ".png";
        // The name is "run" plus a 14-digit local time to the second, so two writes within the
        // same second reuse one file.
        String filename = IMAGE_FILE_PREFIX + getNowDate() + IMAGE_EXT;
        File cacheDir = this.getApplicationContext().getExternalCacheDir();
        File outFile = new File(cacheDir, filename);
        try {
            FileOutputStream fos = new FileOutputStream(outFile);
            temp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
        }
        return outFile;
    }

    private String getNowDate(){
        final DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        final Date date = new Date(System.currentTimeMillis());
        return df.format(date);
    }

    private void postDistanceToServer(){
        PostDistance postDistance = new PostDistance(this);
        // Hands PostDistance the text as typed, not the parsed number.
        postDistance.setDistance(distanceString);
        postDistance.execute();
    }

    /*getImageWithFrame
        内容
            画像にフレームを合成する
        備考
            合成画像は1000x1000
     */
    private Bitmap getImageWithFrame(Uri imageUri, int frameResourceId){
        // Photo and frame are both stretched to 1000x1000 without filtering, photo first and frame
        // on top, so aspect ratios are not kept.
        final int composeWidth = 1000;
        final int composeHeight = 1000;
        Bitmap composedBitmap = Bitmap.createBitmap(composeWidth,composeHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedBitmap);
        //写真のファイルパスから読み込む
        Bitmap baseBitmap = BitmapFactory.decodeFile(imageUri.getPath());
        baseBitmap = Bitmap.createScaledBitmap(baseBitmap,composeWidth,composeHeight,false);
        canvas.drawBitmap(baseBitmap,0,0,null);
        Bitmap frameBitmap= BitmapFactory.decodeResource(getResources(),frameResourceId);
        frameBitmap = Bitmap.createScaledBitmap(frameBitmap,composeWidth,composeHeight,false);
        canvas.drawBitmap(frameBitmap,0,0,null);
        return composedBitmap;
    }

    /*writeDistanceIntoMainImage
        内容
            画像に距離数をかきこむ。
        備考
            距離数はdistanceString
     */
    private void writeDistanceIntoMainImage(){

        final int picWidth = mainImage.getWidth();
        final int picHeight = mainImage.getHeight();
        // Integer division: a 1000-pixel height gives 1000/100 = 10, and 10 times 11 gives a
        // 110-pixel text size.
        final float textSize = (picHeight/100)*11;

        // Created and filled with mainImage before the checks below, so after a rejected input a
        // later save uses this copy without text.
        bitmapWithText = Bitmap.createBitmap(picWidth,picHeight,Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithText);

        //もとの画像を書き込む
        canvas.drawBitmap(mainImage,0,0,null);

        Paint paint = new Paint();
        paint.setTypeface(mainTextFont);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);

        final double distance;
        try {
            // Text that is not a number shows a dialog and stops here.
            distance = distanceString.isEmpty() ? 0 : Double.parseDouble(distanceString);
        } catch (NumberFormatException e) {
            showDialog("文字制限","数字を入力してください");
            return;
        }
        // Accepts values below 501: 500.5 passes and 501 is refused.
        if(distance < 501) {

            // The length counts every character including the point: "123.4" has 5 and passes,
            // while "123.45" has 6 and is refused. Empty text also falls through to this dialog.
            if (this.distanceString.length() >= 1 && this.distanceString.length() < 6 ) {

                if(!this.distanceString.equals("")) {

                    String distanceText;
                    // Whole numbers drop their decimal part, so "12.0" is drawn as "12"; any other
                    // value is drawn exactly as typed, for example "3.50".
                    if(distance%1 == 0) {
                        int distanceInt = (int) distance;
                        distanceText = String.valueOf(distanceInt);
                    }else{
                        distanceText = this.distanceString ;
                    }

                    // For a 1000-pixel image the baseline sits at x = 10*14 = 140 and y = 1000 -
                    // 10*4 = 960, near the lower left.
                    float x = (picWidth/100)*14;
                    float y = picHeight - (picHeight / 100)*4;

                    canvas.drawText(distanceText+" km", x, y, paint);
    
                    // Shows the result and rewrites the share file so it carries the text.
                    AutoPhotoSampling.autoPhotoSampling(imageView,bitmapWithText);
                    
                    composedImage = getImageForShareToSocial();
                }else{
                    showDialog("文字制限","空白は入力できません");
                }
            } else {
                showDialog("文字数制限","5文字以内(小数点含む)で入力してください。");
            }
        }else{
            showDialog("距離数制限","500km以内で入力してください");
        }
    }

    /**
     * Simple dialog with only an OK button; the button just closes it, and the dialog can also be
     * cancelled.
     */
    private void showDialog(String title, String content) {
        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(content);

        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });


        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

}
