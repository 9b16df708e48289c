/*
 * Lets the user pick a photo of their bank card, shows a preview, keeps the choice in shared
 * preferences and uploads it as a multipart POST. initData loads the cached UploadEntity under
 * "pref_upload" and replaces it unless its userId equals the current user's bank card number.
 * updateUI then shows one of three states: a rejection message, a preview of a local file that
 * still exists, or a placeholder. Picking goes through MediaPickerActivity and comes back in
 * onActivityResult, which compresses the image, stores its path and enables submit. On success the
 * upload listener clears the error flag, saves the entity again and closes the screen, while
 * onDestroy cancels an upload that has not finished.
 */
package com.beltalin.p2p.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.BitmapCache;
import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.UploadEntity;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.upload.HttpMultipartPost;
import com.beltalin.p2p.upload.MediaPickerActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.SharePreferenceUtil;
import com.beltalin.p2p.util.Util;

import java.io.File;

import net.endlessstudio.xhtmlparser.HtmlParser;

public class UploadBankPicActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Set to this in initData and used for intents and toasts.
     */
    private Context               mContext;
    private User                  mUser;

    private View                  mBankView;
    private View                  mStateView;
    private TextView              mStateTxt;
    private TextView              mToastTxt;
    private Button                mSelectPicBtn;
    private Button                mSubmitBtn;

    /**
     * Shared by updateUI, onActivityResult and the upload listener, and written back to
     * "pref_upload" whenever its path or error flag changes.
     */
    private UploadEntity          mUploadEntity;
    /**
     * Kept so onDestroy can cancel an upload that is still running.
     */
    private HttpMultipartPost     mPost;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_bankpic);

        // initView must run first, because updateUI (called from initData) writes to the views it
        // looks up.
        initView();
        initData();
    }

    private void initView()
    {
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.upload_pic_title);

        mBankView = findViewById(R.id.bank_pic_view);
        mBankView.setOnClickListener(this);
        // Stays disabled until showPic draws a bitmap, so tapping the placeholder does nothing.
        mBankView.setEnabled(false);

        mStateView = findViewById(R.id.state_view);
        mStateTxt = (TextView) findViewById(R.id.state);
        mToastTxt = (TextView) findViewById(R.id.upload_toast);
        // Turns the markup inside the string resource into styled text for the hint.
        HtmlParser parser = new HtmlParser(null);
        mToastTxt.setText(parser.parseText(getString(R.string.upload_toast)));

        mSelectPicBtn = (Button) findViewById(R.id.select_pic_btn);
        mSelectPicBtn.setOnClickListener(this);

        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(this);
    }

    private void initData()
    {
        mContext = this;

        mUser = P2PApplication.getInstance().getCurrentUser();
        mUploadEntity = (UploadEntity) SharePreferenceUtil.getCachedRuntimeData(P2PApplication.getInstance().getSharedPreferences(), "pref_upload");
        // The cache is keyed by bank card number, so an entry with an empty id or one saved for a
        // different card is dropped and a fresh entity is started.
        if (mUploadEntity == null || TextUtils.isEmpty(mUploadEntity.getUserId()) || !mUser.getBankCardNo().equals(mUploadEntity.getUserId()))
        {
            mUploadEntity = new UploadEntity();
            mUploadEntity.setUserId(mUser.getBankCardNo());
        }
        updateUI();
    }

    private void updateUI()
    {
        // Disabled by default; only the branch that finds an existing local file enables it again.
        mSubmitBtn.setEnabled(false);

        // The rejection state needs all three conditions: bank status value 6, the entity flagged
        // as an error, and no new photo picked yet. It shows the reason returned with the user.
        if (mUser.getBankStatus() == 6 && mUploadEntity.isErrorStatus() && TextUtils.isEmpty(mUploadEntity.getLocalPath()))
        {
            mBankView.setBackgroundResource(R.drawable.up_photo_bg);
            mStateView.setVisibility(View.VISIBLE);
            mSelectPicBtn.setText(R.string.select_pic);
            mStateTxt.setText(getString(R.string.pic_check_unpassed, mUser.getBankReason()));
        }
        else
        {
            mStateView.setVisibility(View.GONE);
            // The stored path may point to a file that has since been deleted, so the file is
            // checked before it is previewed.
            if ((mUploadEntity.getLocalPath() != null) && new File(mUploadEntity.getLocalPath()).exists())
            {
                showPic(mUploadEntity.getLocalPath());

                mSelectPicBtn.setText(R.string.reselect_pic);
                mSubmitBtn.setEnabled(true);
            }
            else
            {
                mBankView.setBackgroundResource(R.drawable.photo_p1);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.submit_btn:
                onSubmit();
                break;
            case R.id.bank_pic_view:
                // Full-size viewing is offered only after a photo has been picked.
                if (mUploadEntity.getLocalPath() != null)
                {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ShowPicActivity.class);
                    intent.putExtra("path", mUploadEntity.getLocalPath());
                    startActivity(intent);
                }
                break;
            case R.id.select_pic_btn:
                Intent intent = new Intent(mContext, MediaPickerActivity.class);
                intent.putExtra("upload_title", mContext.getString(R.string.select_pic));
                intent.putExtra("upload_tag", 0);
                // The request code must match the one checked in onActivityResult.
                startActivityForResult(intent, Constants.REQUESTCODE_PICK_PHOTO);
                overridePendingTransition(R.anim.left_enter, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, the OK result and a non-null intent must all match before the extra is
        // read.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUESTCODE_PICK_PHOTO && data != null)
        {
            String filePath = data.getStringExtra("temp_file_path");
            File file = new File(filePath);
            if (file.exists())
            {
                // The compressed copy is named from the current time in milliseconds plus ".jpg",
                // so each pick gets a new file name.
                String compressedPath = Util.compressAndSaveImage(filePath, System.currentTimeMillis() + ".jpg");
                Log.e("=======", " " + compressedPath);
                mUploadEntity.setLocalPath(compressedPath);
                // Saved at once so a picked photo survives leaving the screen before it is
                // uploaded.
                SharePreferenceUtil.putCachedRuntimeData(P2PApplication.getInstance().getSharedPreferences(), "pref_upload", mUploadEntity);
                showPic(compressedPath);

                mSelectPicBtn.setText(R.string.reselect_pic);
                mSubmitBtn.setEnabled(true);
            }
            else
            {
                Toast.makeText(mContext, " file doesn't exist ! " + filePath, Toast.LENGTH_LONG).show();

            }
        }
    }

    private void showPic(String filePath)
    {
        // If the cache has no bitmap for this path, nothing changes: the view keeps its old
        // background and stays disabled.
        Bitmap bitmap = BitmapCache.getBitmapFromCache(filePath);
        if (bitmap != null)
        {
            // The thumbnail is as wide as the screen and a third of the screen height minus 100,
            // using integer division; on a 1920-pixel-tall screen that is (1920 - 100) / 3 = 606.
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, P2PApplication.getInstance().getScreenwidth(), (P2PApplication.getInstance().getScreenHeight() - 100) / 3);
            mBankView.setBackgroundDrawable(new BitmapDrawable(thumbnail));
            // Enabling here is what lets a tap on the preview open ShowPicActivity.
            mBankView.setEnabled(true);

            mStateView.setVisibility(View.GONE);
        }
    }

    private void onSubmit()
    {
        if (mUploadEntity.getLocalPath() != null)
        {
            // The listener is passed to the task so it can report the result through updateView.
            mPost = new HttpMultipartPost(this, "/bankCard/upload", mUploadEntity.getLocalPath(), mUploadListener);
            mPost.execute();
        }
    }

    /**
     * The type passed to updateView is compared with Constants.UPLOAD_SUCC; any other value is
     * treated as failure.
     */
    public interface UploadListener
    {
        void updateView(int type);
    }

    private UploadListener mUploadListener = new UploadListener()
                                           {
                                               @Override
                                               public void updateView(int type)
                                               {
                                                   if (type == Constants.UPLOAD_SUCC)
                                                   {
                                                       // Clearing the flag and saving it means the
                                                       // rejection state in updateUI will not appear again
                                                       // for this entity.
                                                       mUploadEntity.setErrorStatus(false);
                                                       SharePreferenceUtil.putCachedRuntimeData(P2PApplication.getInstance().getSharedPreferences(), "pref_upload", mUploadEntity);
                                                       Util.showToast(mContext, R.string.upload_pic_succ);
                                                       finish();
                                                   }
                                                   else
                                                   {
                                                       // On failure the entity and the enabled submit
                                                       // button are left as they are, so the user can
                                                       // submit again.
                                                       Util.showToast(mContext, R.string.upload_pic_error);
                                                   }
                                               }
                                           };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Only an upload that is still pending or running is cancelled, and the reference is then
        // cleared.
        if (mPost != null && mPost.getStatus() != AsyncTask.Status.FINISHED)
        {
            mPost.cancel(true);
        }
        mPost = null;
    }

}
