/*
 * Shows the user agreement layout under a skinned header whose back area closes the screen.
 * onCreate sets the layout, registers the activity with the application, attaches a back listener
 * that only calls finish, and then calls reload. reload reads the "skinColor" preference and
 * chooses the blue or white resources for the header background, back arrow, title colour and back
 * area.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

public class UserAgreementActivity extends SkinBaseActivity {

    private RelativeLayout backLayout;//返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ((NativeApplication) getApplicationContext()).addActivity(this);

        // backLayout must be assigned before reload runs, since reload styles it through this
        // field rather than looking it up again.
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        reload();
    }

    @Override
    protected void reload() {
        // 头部背景
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        // 返回按钮
        ImageView backImg = (ImageView) findViewById(R.id.back_bt);
        // 标题
        TextView headerText = (TextView) findViewById(R.id.header_text);
        // The default is BLUE_SKIN. Any other value gets the white-skin look.
        int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
        Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
        headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
        backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
        headerText.setTextColor(getResources().getColor(isDefault?R.color.text_white:R.color.text_black));
        backLayout.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector: getResources().getColor(R.color.none_color));
    }
}
