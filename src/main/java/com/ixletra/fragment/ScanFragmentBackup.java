/*
 * Scans QR codes and other barcodes with the BGAQRCode ZXingView and hands the first decoded text
 * back to the hosting activity as its result. The view is inflated and set up once in onCreate,
 * and onCreateView returns that same view each time. The camera starts in onResume, stops in
 * onStop and is released in onDestroy. As the view's delegate it gets the scan success and camera
 * error callbacks, and it also has the same patient top bar and torch toggle as ScanFragment.
 */
package com.ixletra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.lib.common.BaseApplication;
import com.lib.common.utils.ToastUtil;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;

public class ScanFragmentBackup extends BaseSimpleFragment implements QRCodeView.Delegate {

    private ZXingView mZXingView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with no parent in onCreate lets one view live on while the fragment's view is
        // destroyed and created again, and init() builds the top bar here, before any view is
        // returned.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.scan_fragment_backup,null,false);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        // If the reused view is still attached from an earlier onCreateView, every child of that
        // old parent is removed so the view can be added to the new container.
        if(mView.getParent() != null) {
            ((ViewGroup)mView.getParent()).removeAllViewsInLayout();
        }

        return mView;
    }

    @Override
    public void onResume() {
        // This starts the camera with the scan box shown on each resume, and stopCamera in onStop
        // undoes it.
        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
        super.onResume();
    }

    @Override
    public void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void init(){
        mZXingView = mView.findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);
        // All barcode types are accepted, and no extra decode hints are passed.
        mZXingView.setType(BarcodeType.ALL, null); // 可选类型，支持的二维码类型

        //设置头部
        PatientInfoBean patientInfoBeanCurrent		= PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        AppTopbarFragment	appTopbarFragment			= new AppTopbarFragment();
        Bundle				appTopbarBundle				= new Bundle();
        appTopbarBundle.putInt          ("topbarFromPageEnum",	TopbarFromPageEnum.PAGE_OTHER.ordinal());
        appTopbarBundle.putParcelable	("patientInfoBean",		patientInfoBeanCurrent);
        appTopbarFragment.setArguments	(appTopbarBundle);
        replaceFragment(R.id.topbarLayout, appTopbarFragment);

        //设置闪光灯事件
        ImageView lightImageView	= mView.findViewById(R.id.lightImageView);
        lightImageView.setOnClickListener(lightImageViewOnClickListener);
    }

    View.OnClickListener lightImageViewOnClickListener	= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imageView		= (ImageView)v;
            boolean cur		= v.isSelected();

            // As in ScanFragment, the selection is flipped first, so a click on an unselected icon
            // shows the light-on image and opens the flashlight.
            v.setSelected(!cur);
            if(imageView.isSelected()) {
                imageView.setImageResource(R.drawable.bd_ocr_light_on);
                mZXingView.openFlashlight();
            }else{
                imageView.setImageResource(R.drawable.bd_ocr_light_off);
                mZXingView.closeFlashlight();
            }
        }
    };

    @Override
    public void onScanQRCodeSuccess(String result) {
        // The decoded text goes back under the "content" extra with RESULT_OK, and the activity
        // then finishes, so only the first successful scan is delivered.
        Intent intent	= new Intent();
        intent.putExtra("content",result);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // The application context is used for the toast, so it does not rely on this fragment
        // still being attached.
        ToastUtil.showToast(BaseApplication.getInstance(), R.string.app_scan_camera_open_err);
    }

}
