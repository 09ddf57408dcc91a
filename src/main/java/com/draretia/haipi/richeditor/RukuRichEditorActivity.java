/*
 * Hosts a rich-text editor screen. It loads the HTML passed in the "description" extra and lets
 * the user toggle bold, pick one of seven text colours and insert pictures. Saving returns the
 * edited HTML to the caller with result code 1005. Pictures come from the camera, which writes to
 * a fixed file on external storage, or from a multi-select photo picker. onActivityResult sends
 * both into uploadPic, which shows a blocking progress dialog, uploads the paths and inserts each
 * returned string as an image. ViewUtils.inject must run after setContentView so the annotated
 * fields and the click handler are bound before use.
 */
package com.draretia.haipi.richeditor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import clipphoto.trimphoto.PhotoClipActivity;

import com.draretia.haipi.R;
import com.draretia.haipi.base.BaseActivity;
import com.draretia.haipi.base.MyDownloadUtils;
import com.draretia.haipi.library.takepicture.Bimp;
import com.draretia.haipi.util.CameraUtils;
import com.draretia.haipi.util.KeyBoardUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class RukuRichEditorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound by ViewUtils.inject in onCreate, so it is null before that call.
     */
    @ViewInject(R.id.editor)
    private RichEditor mEditor;

    @ViewInject(R.id.bottomLayout)
    private RelativeLayout bottomLayout;

    /**
     * Its selected state tracks whether bold is active. The click handler toggles it, and the
     * decoration listener also resets it from the editor's reported state.
     */
    @ViewInject(R.id.iv_bold)
    private View iv_bold;

    /**
     * Colour palette panel. The colour button shows it, and choosing any of the seven swatches
     * hides it again.
     */
    @ViewInject(R.id.color_view)
    private View color_view;

    private String description;
    /**
     * The launching intent is kept so the save button can put the edited HTML back into the same
     * intent and return it as the result.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_richeditor);
        ViewUtils.inject(this);
        intent = this.getIntent();
        // Null if the caller sent no "description" extra, because getStringExtra returns null for
        // an absent key.
        description = intent.getStringExtra("description");
        mEditor.focusEditor();
        mEditor.setHtml(description);
        mEditor.setEditorHeight(200);
        mEditor.setEditorFontSize(30);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("请输入文本或图片...");
        // These are WebView settings: wide viewport plus overview mode make the editor page fit
        // the screen width.
        mEditor.getSettings().setUseWideViewPort(true);
        mEditor.getSettings().setLoadWithOverviewMode(true);
        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {
                // Bold is cleared first and set again only if the reported types include BOLD, so
                // an empty list leaves the button unselected.
                iv_bold.setSelected(false);
                for (RichEditor.Type type : types) {
                    if (type == RichEditor.Type.BOLD) {
                        iv_bold.setSelected(true);
                    }
                }
            }
        });
    }

    /**
     * One handler serves all thirteen ids listed here: six buttons plus seven colour swatches,
     * wired by xUtils during ViewUtils.inject.
     */
    @OnClick({R.id.back, R.id.btn_save, R.id.btn_pic, R.id.iv_bold, R.id.iv_color, R.id.btn_keyboard,
            R.id.tv_color1, R.id.tv_color2, R.id.tv_color3, R.id.tv_color4, R.id.tv_color5, R.id.tv_color6, R.id.tv_color7})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_save:
                // The caller reads the HTML from the "description" extra of a result with code
                // 1005. The back button finishes without setting any result.
                String html = mEditor.getHtml();
                intent.putExtra("description", html);
                setResult(1005, intent);
                finish();
                break;
            case R.id.iv_bold:
                mEditor.setBold();
                // The button is flipped at once. The decoration listener may later overwrite it
                // with the editor's actual bold state.
                iv_bold.setSelected(iv_bold.isSelected() ? false : true);
                break;
            case R.id.iv_color:
                color_view.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_pic:
                getPictureDialog();
                break;
            case R.id.btn_keyboard:
                KeyBoardUtils.openOrClose(this);
                break;
            // Each swatch hides the palette and passes its fixed hex colour to the editor through
            // setTextColor.
            case R.id.tv_color1:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#343434"));
                break;
            case R.id.tv_color2:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#808080"));
                break;
            case R.id.tv_color3:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#da3b26"));
                break;
            case R.id.tv_color4:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#ef9034"));
                break;
            case R.id.tv_color5:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#5cb652"));
                break;
            case R.id.tv_color6:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#2f62f1"));
                break;
            case R.id.tv_color7:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#9c5baf"));
                break;
        }
    }

    /**
     * Choosing the first item opens the camera, which writes into tempPictureFile under request
     * code 0. Any other item opens the picker for up to nine images, with no camera tile, no GIFs
     * and preview on, under request code 233. Both results come back through onActivityResult.
     */
    private void getPictureDialog() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("选择照片来源");
        d.setItems(new String[]{"拍照", "相册中选"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    CameraUtils.openCamera(RukuRichEditorActivity.this.activity, tempPictureFile, HEAD1_RESULT_FOR_CAMERA);
                } else {
                    PhotoPicker.builder()
                            .setPhotoCount(9)
                            .setShowCamera(false)
                            .setShowGif(false)
                            .setPreviewEnabled(true)
                            .start(RukuRichEditorActivity.this, 233);
                }
            }
        }).show();
    }


    /**
     * Compressed camera photo. Only the camera branch of onActivityResult assigns it.
     */
    private File uploadPictureFile;

    /**
     * Opens the crop screen for the given path under request code 200.
     */
    public void startClipActivity(String path) {
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 200);
    }


    private ProgressDialog pdDialog;
    /**
     * The capture path is fixed, so each camera shot overwrites the previous circle.jpg. Both the
     * camera launch and the compression step read this same path.
     */
    private final String filePath = Environment.getExternalStorageDirectory() + "/circle.jpg";
    private File tempPictureFile = new File(filePath);
    /**
     * Request code 0 for the camera. onActivityResult switches on this constant directly.
     */
    private final int HEAD1_RESULT_FOR_CAMERA = 0;

    /**
     * The progress dialog is indeterminate and cannot be cancelled. Only the upload callback
     * dismisses it. Images are inserted in the order of the result list, and a null result inserts
     * nothing but still dismisses the dialog.
     */
    private void uploadPic(List<String> list) {
        pdDialog = ProgressDialog.show(RukuRichEditorActivity.this, "", "正在上传图片，请稍后……", true, false);
        if (list.size() > 0) {
            MyDownloadUtils.uploadPics(this, list, new MyDownloadUtils.OnFinishUpload() {

                @Override
                public void finishUpload(List<String> result) {
                    if (result != null) {
                        for (int i = 0; i < result.size(); i++) {
                            mEditor.insertImage(result.get(i), "");
                        }
                    }
                    pdDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for every request code, including the camera.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                // Codes 666 and 233 share the picker path. The chosen paths come from the
                // SELECTED_PHOTOS extra, and nothing is uploaded when the list is missing or
                // empty.
                case 666:
                case 233:
                    List<String> list = null;
                    if (data != null) {
                        list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    if (list != null && list.size() > 0) {
                        uploadPic(list);
                    }
                    break;
                case HEAD1_RESULT_FOR_CAMERA:
                    // The compressed file is uploaded, not the raw capture, as a one-element list.
                    uploadPictureFile = Bimp.compressImageByCamera(filePath);
                    List<String> pr = new ArrayList<String>();
                    pr.add(uploadPictureFile.getAbsolutePath());
                    uploadPic(pr);
                    break;
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the editor when the screen is destroyed.
        mEditor.destroy();
    }
}
