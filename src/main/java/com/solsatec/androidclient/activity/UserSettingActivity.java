/*
 * Shows the user's name and avatar and lets the user change either. Renaming opens a dialog whose
 * confirm button posts the new name. Changing the avatar starts a gallery pick (request code 1)
 * and passes the chosen image to a square crop (request code 3) that writes into a temp file. That
 * file is then read back, re-encoded as a Base64 PNG and posted. Both server replies show the
 * returned message and code, and a successful avatar reply also loads the new image into the view.
 */
package com.solsatec.androidclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class UserSettingActivity extends BaseActivity {

    /**
     * Fixed path under external storage; the crop writes here and onActivityResult reads the same
     * file, so each new crop overwrites the previous one.
     */
    private static final String tempImagePath = Environment.getExternalStorageDirectory() + "/lendhub/temp.jpg";
    private TextView userNameView;
    private ImageView avatarView;
    private View changeLogoView, changeUsernameView;

    private String userName;
    private EditText usernameInput;
    /**
     * Built once in initData and used both as the crop output and as the upload source.
     */
    private Uri tempImageUri;
    /**
     * Rebuilt on every tap of the rename row; the dialog's buttons dismiss whichever instance is
     * current.
     */
    private AlertDialog usernameDialog;

    private CallbackBridge avatarRequest, usernameRequest;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_setting;
    }

    @Override
    public void initData() {
        userNameView = (TextView) findViewById(R.id.user_name);
        avatarView = (ImageView) findViewById(R.id.user_image);
        changeLogoView = findViewById(R.id.change_logo);
        changeUsernameView = findViewById(R.id.change_username);
        tempImageUri = Uri.fromFile(new File(tempImagePath));
    }

    @Override
    public void initEvents() {
        // The name from the Intent is shown as given, and the avatar path stored in preferences is
        // appended to the server base address for loading.
        userName = getIntent().getStringExtra("user_name");
        userNameView.setText(userName);

        ImageLoader.getInstance().displayImage("https://old.lendhub.example" + PrefsManager.getInstance().getUser58Avatar(), avatarView);

        changeLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 marks the gallery pick in onActivityResult.
                startActivityForResult(pickIntent, 1);
            }
        });

        changeUsernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.layout_define_username, null);

                usernameInput = (EditText) dialogView.findViewById(R.id.dialog_inputEdt);

                dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        usernameDialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only an empty string is refused, and the dialog then stays open;
                        // otherwise the dialog closes before the request is sent.
                        String newName = usernameInput.getText().toString();
                        if (TextUtils.isEmpty(newName)) {
                            showTipDialog("请输入用户名", -3);
                            return;
                        }
                        Map<String, String> params = ApiParams.getDefaultParams();
                        params.put("user_id", PrefsManager.getInstance().getUserId());
                        params.put("username", newName);

                        usernameDialog.dismiss();

                        usernameRequest.sendRequest(ApiParams.buildUrl("port/change_user_username.php"),
                                Request.Method.POST, params);
                    }
                });

                builder.setView(dialogView);
                usernameDialog = builder.create();
                usernameDialog.show();
            }
        });

        // On success the returned path is appended to the server base address and loaded into the
        // avatar view; the message and code are shown either way.
        avatarRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String response) {

            }

            @Override
            public void onJsonLoaded(JSONObject response) {
                ApiResponse result = new ApiResponse(response);
                if (result.isSuccess()) {
                    Logger.log("ImageV", "https://old.lendhub.example" + response.optString("path"));
                    ImageLoader.getInstance().displayImage("https://old.lendhub.example" + response.optString("path"), avatarView);
                }
                showTipDialog(result.getMessage(), result.getCode());
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });

        // Shows the server's message and code; userNameView is not changed here.
        usernameRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String response) {

            }

            @Override
            public void onJsonLoaded(JSONObject response) {
                ApiResponse result = new ApiResponse(response);
                showTipDialog(result.getMessage(), result.getCode());
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });
    }

    @Override
    public void initViewState() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        disableGestureCheck();
        // Cancelled picks or crops and picks with a null Intent are ignored. The crop result may
        // come with a null Intent, since its image is read from the temp file.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null && requestCode == 1)
                return;
            if (requestCode == 1) {
                // The picked image's content URI becomes the crop input, cropped to 300 by 300
                // pixels.
                Uri uri = data.getData();
                startCrop(uri, 300);
            } else if (requestCode == 3) {
                try {
                    // An IOException, such as a missing temp file, is printed and told, and nothing
                    // is uploaded.
                    InputStream in = getContentResolver().openInputStream(tempImageUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 80 has no effect. Base64.DEFAULT
                    // inserts line breaks into the encoded string.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
                    String base64Str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                    Map<String, String> params = ApiParams.getDefaultParams();
                    params.put("user_id", PrefsManager.getInstance().getUserId());
                    params.put("pic", base64Str);
                    avatarRequest.sendRequest(ApiParams.buildUrl("port/change_user_avatar.php"),
                            Request.Method.POST, params);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("图片读取失败");
                }
            }
        }
    }

    /**
     * Asks the system crop action for a 1:1 square of size by size pixels written to tempImageUri.
     * With return-data false the image comes back only through that file, and request code 3
     * routes the result to the upload branch.
     */
    private void startCrop(Uri uri, int size) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", size);
        cropIntent.putExtra("outputY", size);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("return-data", false);
        startActivityForResult(cropIntent, 3);
    }
}
