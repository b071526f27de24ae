/*
 * Scans barcodes inside a DecoratedBarcodeView driven by the zxing-android-embedded
 * CaptureManager, with a top bar for the current patient and a torch toggle. onCreateView inflates
 * the layout, builds the top bar and the torch listener, and then creates the CaptureManager from
 * the host activity's intent and starts decoding. The fragment's lifecycle, saved state and
 * permission callbacks are passed to that CaptureManager, so it must exist before any of them
 * runs.
 */
package com.ixletra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.common.fragment.AppTopbarFragment;
import com.common.fragment.BaseSimpleFragment;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lib.common.utils.FlashUtils;
import com.main.R;
import com.main.entity.dictionary.TopbarFromPageEnum;

public class ScanFragment extends BaseSimpleFragment{

    private DecoratedBarcodeView barcodeScannerView;
    private CaptureManager capture;
    private FlashUtils flashUtils ;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        // mView must be inflated before init(), because init() looks up lightImageView inside it.
        mView		= inflater.inflate(R.layout.scan_fragment, container,false);

        init();

        barcodeScannerView = mView.findViewById(R.id.zxing_barcode_scanner);
        capture = new CaptureManager(getActivity(), barcodeScannerView);
        // The scan options are read from the hosting activity's intent, not from this fragment's
        // arguments.
        capture.initializeFromIntent(getActivity().getIntent(), savedInstanceState);
        capture.decode();

        flashUtils = new FlashUtils(getContext());
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing resume and pause on lets the CaptureManager start and stop the camera preview
        // along with the fragment.
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The capture is released when the view is destroyed, because it was created in
        // onCreateView and is tied to that view.
        capture.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Camera permission results go to the CaptureManager so it can react to a grant or a
        // denial.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 初始化控件
     */
    private void init(){
        //设置头部
        PatientInfoBean patientInfoBeanCurrent		= PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        AppTopbarFragment	appTopbarFragment			= new AppTopbarFragment();
        Bundle				appTopbarBundle				= new Bundle();
        // The enum is stored by ordinal, so the receiving fragment has to map the int back the
        // same way, and reordering TopbarFromPageEnum would change what it reads.
        appTopbarBundle.putInt          ("topbarFromPageEnum",	TopbarFromPageEnum.PAGE_OTHER.ordinal());
        appTopbarBundle.putParcelable	("patientInfoBean",		patientInfoBeanCurrent);
        appTopbarFragment.setArguments	(appTopbarBundle);
        // The top bar fragment is placed into topbarLayout inside this fragment's layout.
        replaceFragment(R.id.topbarLayout, appTopbarFragment);

        //设置闪光灯事件
        ImageView lightImageView	= mView.findViewById(R.id.lightImageView);
        lightImageView.setOnClickListener(lightImageViewOnClickListener);
    }

    /**
     * A field initializer runs when the fragment is constructed, so the listener already exists
     * when init() attaches it.
     */
    View.OnClickListener lightImageViewOnClickListener	= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imageView		= (ImageView)v;
            boolean cur		= v.isSelected();

            // The selected state is flipped first and the branch reads the new state: if it was
            // off, a click selects it, shows the light-on icon and turns the torch on, and the
            // next click reverses both.
            v.setSelected(!cur);
            if(imageView.isSelected()) {
                imageView.setImageResource(R.drawable.bd_ocr_light_on);
                barcodeScannerView.setTorchOn();
            }else{
                imageView.setImageResource(R.drawable.bd_ocr_light_off);
                barcodeScannerView.setTorchOff();
            }
        }
    };

}
