/*
 * Shows the device UUID from AppUtil.getMyUUID, copies it to the clipboard on request, and colours
 * its header from the saved skin preference. onCreate registers the activity with the application,
 * fills the text view, caches the back layout and then calls reload. reload reads the cached
 * backLayout field, so it must run after that field is assigned. onClick chooses between closing
 * the screen and copying, based on the tapped view's id.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;

public class MyUUIDActivity extends SkinBaseActivity {
    private TextView uuidText;
    private RelativeLayout backLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NativeApplication) getApplicationContext()).addActivity(this);
        setContentView(R.layout.activity_myuuid);
        uuidText=(TextView)findViewById(R.id.myuuid_text);
        uuidText.setText(AppUtil.getMyUUID(this));


        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        // This call has to stay after the backLayout lookup; called earlier, reload would
        // dereference a null field.
        reload();
    }
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout:
                finish();
                break;
            // The copied value comes from a fresh getMyUUID call, not from the text view, so it
            // matches even if the view is changed later.
            case R.id.myuuid_btn:
                ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cbm.setPrimaryClip(ClipData.newPlainText("clip",AppUtil.getMyUUID(this)));
                // A toast confirms the copy, because the clipboard change itself shows nothing on
                // screen.
                MyToast.showToast(getApplicationContext(), "已复制到粘贴板。");
                break;
        }
    }


    @Override
    protected void reload() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        ImageView backImg = (ImageView) findViewById(R.id.back_bt);
        TextView headerText = (TextView) findViewById(R.id.header_text);
        // When no "skinColor" preference is stored, BLUE_SKIN is the fallback, so a fresh install
        // gets the default styling.
        int skinNum= MySharedPreference.getIntInfo(this,"skinColor",SkinColor.BLUE_SKIN);
        // Every styling choice below branches on this one flag: the blue skin uses a coloured
        // header with white text, and any other skin uses drawable backgrounds with black text.
        Boolean isDefault=skinNum==SkinColor.BLUE_SKIN;
        headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
        backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
        headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
        backLayout.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color));
    }
}
