/*
 * Full-screen map that hosts the MapComponent fragment in map_layout, with back, zoom and
 * navigation buttons laid over it. onCreate runs init (views and extras), initMap (adds the
 * fragment and keeps it as an onLocationOperationListener), then initEvents, which sends zoom and
 * navigation clicks to that listener. The "navigationType" extra selects both the back icon and
 * the exit animation, and every intent extra is passed on as fragment arguments. onDestroy removes
 * the "NativeScene.map" handler from Leoma.
 */
package com.selvetix.group.ui.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selvetix.group.corpfoundation.utils.ConvertUtils;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.model.protocol.onLocationOperationListener;
import com.selvetix.group.ui.fragment.MapComponent;
import com.selvetix.group.ui.widget.CTLoadingView;
import com.selvetix.group.util.AppUtils;
import com.selvetix.htkjtrip.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@Route(path = "/Business/LocationActivity")
public class LocationActivity extends BaseCorpActivity {
    private FragmentManager fManager;
    private Button backBtn, zoomInBtn, zoomOutBtn, naviBtn;
    private CTLoadingView loadingview;
    private RelativeLayout mapLayout;
    private Context mContext;
    /**
     * Defaults to 1. Type 1 shows a close icon and exits by sliding down; any other value shows a
     * back icon and exits with the left/right animations.
     */
    private int navigationType = 1;
    private String callBackMethod;
    /**
     * initUI checks only this package: without it, the navigation button is hidden.
     */
    private static String AMAP_PACKAGE = "com.autonavi.minimap";
    private static String BMAP_PACKAGE = "com.baidu.BaiduMap";

    /**
     * Set in initMap by casting the fragment, which throws ClassCastException if MapComponent does
     * not implement the interface. initMap runs before initEvents, so the null checks only matter
     * if that order changes.
     */
    private onLocationOperationListener operationListener;

    /**
     * mapLayout must be found before initMap uses its id, and navigationType must be read before
     * initUI chooses the back icon.
     */
    private void init() {
        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
        navigationType = getIntent().getIntExtra("navigationType", 1);
        initUI();
        fManager = getFragmentManager();
        callBackMethod = getIntent().getStringExtra("callBackMethod");
    }

    private void initEvents(){
        //返回按钮点击事件
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends a synthetic back key through onKeyDown, so the on-screen button finishes
                // with the same animation as the hardware key.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });

        zoomInBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(operationListener != null) {
                    operationListener.mapZoomIn();
                }
            }
        });
        zoomOutBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(operationListener != null) {
                    operationListener.mapZoomout();
                }
            }
        });
        naviBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(operationListener != null) {
                    operationListener.mapNavi();
                }
            }
        });
    }

    /**
     * commit is asynchronous, so the fragment is attached after this returns. Listener calls
     * before that reach a fragment without a view.
     */
    private void initMap() {
        FragmentTransaction ft = fManager.beginTransaction();
        // 实例化新的Fragment
        Fragment myFragment = MapComponent.newInstance();
        operationListener = (onLocationOperationListener)myFragment;
        myFragment.setArguments(getIntent().getExtras());
        ft.add( mapLayout.getId(), myFragment);
        ft.commit();
    }


    /**
     * Every size is in dp and converted to pixels. The zoom buttons are 29dp tall and sit 21.5dp
     * and 51.5dp above the bottom, so zoom-out is stacked above zoom-in with a 51.5 − 21.5 − 29 =
     * 1dp gap. The back button sits at the top left (12.5dp, 6dp) and the navigation button at the
     * top right, 12dp from the edge.
     */
    private void initUI(){
        //元素的宽高属性 单位dp ， 非像素
        int backBTnWidth = ConvertUtils.dipToPx(30.5f);
        int backBtnHeight = ConvertUtils.dipToPx(30.0f);
        int naviBtnWidth = ConvertUtils.dipToPx(51.5f);
        int zoomButtonHeight = ConvertUtils.dipToPx(29.0f);
        int left = ConvertUtils.dipToPx(12.5f);
        int top = ConvertUtils.dipToPx(6.0f);
        int right = ConvertUtils.dipToPx(12.0f);
        int bottomZoomIn = ConvertUtils.dipToPx(21.5f);
        int bottomZoomOut = ConvertUtils.dipToPx(51.5f);
        backBtn = (Button) findViewById(R.id.location_back);
        zoomInBtn = (Button) findViewById(R.id.lcation_zoomin);
        zoomOutBtn = (Button) findViewById(R.id.lcation_zoomout);
        naviBtn = (Button)findViewById(R.id.lcation_navi);


        RelativeLayout.LayoutParams layoutParams_back = new RelativeLayout.LayoutParams(backBTnWidth, backBtnHeight);
        layoutParams_back.setMargins(left, top, 0, 0);
        // 根据导航方式选择返回键图片
        if (navigationType == 1){
            backBtn.setBackgroundResource(R.drawable.location_close);
        } else {
            backBtn.setBackgroundResource(R.drawable.location_back);
        }

        backBtn.setLayoutParams(layoutParams_back);

        RelativeLayout.LayoutParams layoutParams_zoomin = new RelativeLayout.LayoutParams(backBTnWidth, zoomButtonHeight);
        layoutParams_zoomin.setMargins(left, 0, 0, bottomZoomIn);
        layoutParams_zoomin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        zoomInBtn.setBackgroundResource(R.drawable.location_zoomin);
        zoomInBtn.setLayoutParams(layoutParams_zoomin);

        RelativeLayout.LayoutParams layoutParams_zoomout = new RelativeLayout.LayoutParams(backBTnWidth, zoomButtonHeight);
        layoutParams_zoomout.setMargins(left, 0,0  ,bottomZoomOut);
        layoutParams_zoomout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        zoomOutBtn.setBackgroundResource(R.drawable.location_zoomout);
        zoomOutBtn.setLayoutParams(layoutParams_zoomout);


        RelativeLayout.LayoutParams layoutParams_navi = new RelativeLayout.LayoutParams(naviBtnWidth, backBtnHeight);
        layoutParams_navi.setMargins(0, top, right, 0);
        layoutParams_navi.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        naviBtn.setBackgroundResource(R.drawable.location_navi);
        naviBtn.setLayoutParams(layoutParams_navi);
        if(!AppUtils.isInstalled(AMAP_PACKAGE)){
            naviBtn.setVisibility(View.GONE);
        }
        RelativeLayout mLayoutRel = (RelativeLayout)findViewById(R.id.location_rel);
        // Uses mContext, which onCreate sets before init, so this has a context.
        loadingview = new CTLoadingView(mLayoutRel, mContext, null);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Null until initUI has run during onCreate.
     */
    public CTLoadingView getLoadingview(){
        return loadingview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map fragment is not restored: it would be created before this screen's views and
        // listener exist, and initMap adds the one map the screen uses.
        super.onCreate(null);
        setContentView(R.layout.activity_location);
        mContext = this;
        init();
        initMap();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the handler registered under this name in Leoma's map.
        Leoma.getInstance().removeHandlerFromMap("NativeScene.map");
    }

    // 点击back键后的逻辑
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();

                /** 页面关闭时的动画 */
                switch (navigationType) {
                    case 1:
                        // overridePendingTransition comes right after finish() so it applies to
                        // this close. Type 1 keeps the screen below in place while this one slides
                        // down.
                        overridePendingTransition(
                                R.animator.frame_anime_stay,
                                R.anim.frame_slide_out_to_bottom);
                        break;
                    default:
                        overridePendingTransition(
                                R.animator.frame_anim_from_left,
                                R.animator.frame_anim_to_right);
                }
                // Returning true consumes the back key; any other key is passed to the default
                // handling.
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }

        return flag;
    }
}
