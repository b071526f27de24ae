/*
 * A test screen for DICOM worklist queries and store transfers. On creation it inflates its layout
 * once, shows the app and filter algorithm versions, fills eight edit fields from MMKV and writes
 * every later edit back to the same keys, and copies a bundled dictionary resource to external
 * storage. Each test button saves the current field values, then starts a native call on a new
 * thread. Results come back as EventBus events on the main thread, where patient entries are
 * appended to the list shown in the RecyclerView. Tapping an entry publishes it through
 * ObserverManager and then calls finish(false).
 */
package com.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Valrofen.OmniEcg.jni.JniDicomNetWork;
import com.Valrofen.OmniEcg.jni.JniFilterNew;
import com.Valrofen.OmniEcg.jni.eventBean.JniMessageEventBean;
import com.Valrofen.OmniEcg.jni.eventBean.JniPatientInfoBean;
import com.beldenex.entity.PatientInfoBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.fragment.BaseSimpleFragment;
import com.common.manager.AppManager;
import com.lib.common.utils.ObserverManager;
import com.main.R;
import com.main.fragment.MainEcgFragment;
import com.main.utils.SdLocal;
import com.main.utils.Utils;
import com.tencent.mmkv.MMKV;
import com.test.adapter.DicomWorkListAdapter;
import com.test.view.CustomEditView;
import com.util.SaveEcgDataUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DicomServerTestFragment extends BaseSimpleFragment {

    /**
     * Free-text name passed to both native tests; an empty value is replaced by a fixed default
     * before use.
     */
    private EditText editTextFileDirName;

    /**
     * Eight labelled edit fields, each tied to one MMKV key: restored in init, written back by its
     * own text watcher, and some written again when a test button is pressed.
     */
    private CustomEditView cv_WorkList_ip, cv_WorkList_port, cv_storeFile_ip, cv_storefile_port,
            cv_device_AeTitle, cv_workList_AeTitle, cv_storeFile_AeTitle,cv_general_Modality;

    private DicomWorkListAdapter dicomWorkListAdapter;
    /**
     * Entries received from native events, in the same order as the adapter rows; the item click
     * handler looks entries up by row position, so the two must stay aligned.
     */
    private ArrayList<JniPatientInfoBean> jniPatientInfoBeanList;

    /**
     * Platform path separator that copyFilesFromRaw uses to join a directory and a file name.
     */
    private static final String SEPARATOR = File.separator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated here instead of in onCreateView so init can wire every widget once;
        // onCreateView later returns this same view.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.dicomserver_test_fragment, null, false);
        init();
    }

    private void init() {

        // Keeps the soft keyboard hidden when the screen opens, even though it is full of edit
        // fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView infoTextView = (TextView) mView.findViewById(R.id.infoTextView);
        String softVersion = AppManager.getAppVersionName(getContext()) + "_" + AppManager.getAppVersionCode(getContext());

        // The native filter reports its version as an int array, and each element is appended
        // followed by a dot, e.g. {2, 1, 0} builds "2.1.0.".
        int[] filterVerArray = JniFilterNew.getInstance().getAlgorithmVersion();
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < filterVerArray.length; i++) {
            stringBuffer.append(filterVerArray[i]);
            stringBuffer.append(".");
        }
        // Removes the trailing dot left by the loop, so "2.1.0." becomes "2.1.0"; this needs at
        // least one version element.
        StringBuffer filterVersion = stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        // Shows two lines: the app version name and code joined by an underscore, then the dotted
        // filter version.
        infoTextView.setText(String.format("build soft_version:%s", softVersion) + "\n" + String.format("build filter_version:%s", filterVersion.toString()));


        cv_WorkList_ip = (CustomEditView) mView.findViewById(R.id.cv_worklist_ip);
        cv_WorkList_port = (CustomEditView) mView.findViewById(R.id.cv_worklist_port);
        cv_storeFile_ip = (CustomEditView) mView.findViewById(R.id.cv_storefile_ip);
        cv_storefile_port = (CustomEditView) mView.findViewById(R.id.cv_storefile_port);


        cv_device_AeTitle = (CustomEditView) mView.findViewById(R.id.cv_device_aetitle);
        cv_workList_AeTitle = (CustomEditView) mView.findViewById(R.id.cv_worklist_aetitle);
        cv_storeFile_AeTitle = (CustomEditView) mView.findViewById(R.id.cv_storefile_aetitle);
        //测试存储的模态
        cv_general_Modality = (CustomEditView) mView.findViewById(R.id.cv_general_modality);


        editTextFileDirName = (EditText) mView.findViewById(R.id.et_fileName_dir);


        Button backButton = (Button) mView.findViewById(R.id.backButton);
        Button dicomWorkListButton = (Button) mView.findViewById(R.id.dicomWorkListButton);
        Button dicomStoreButton = (Button) mView.findViewById(R.id.dicomStoreButton);
        RecyclerView rv_workList = (RecyclerView) mView.findViewById(R.id.rv_workList);


        backButton.setOnClickListener(backButtonOnClickListener);
        dicomWorkListButton.setOnClickListener(workListOnclickListener);
        dicomStoreButton.setOnClickListener(dicomStoreOnclickListener);


        // Each value falls back to an empty string when its key has never been written, so a fresh
        // install shows blank fields.
        String dicom_ipv = MMKV.defaultMMKV().getString("DICOM_NETWORK_IP", "");
        String dicom_port = MMKV.defaultMMKV().getString("DICOM_NETWORK_PORT", "");

        String dicom_store_port = MMKV.defaultMMKV().getString("DICOM_NETWORK_STORE_PORT", "");
        String dicom_store_ip = MMKV.defaultMMKV().getString("DICOM_NETWORK_STORE_IP", "");


        // These key strings must match the ones used by the text watchers and button handlers
        // below, or values will not round-trip between sessions.
        String device_AetitFle = MMKV.defaultMMKV().getString("DICOM_DEVICE_AE_TITLE", "");
        String worklist_AetitFle = MMKV.defaultMMKV().getString("DICOM_WORKLIST_AE_TITLE", "");
        String stroefile_AetitFle = MMKV.defaultMMKV().getString("DICOM_STORE_AE_PACS_TITLE", "");
        //模态
        String dicom_modality = MMKV.defaultMMKV().getString("DICOM_GENERAL_MODALITY", "");

        // Values are restored before any text watcher is attached below, so this restore cannot
        // trigger one of them.
        cv_WorkList_ip.setEditTextValue(dicom_ipv);
        cv_WorkList_port.setEditTextValue(dicom_port);
        cv_storeFile_ip.setEditTextValue(dicom_store_ip);
        cv_storefile_port.setEditTextValue(dicom_store_port);

        cv_device_AeTitle.setEditTextValue(device_AetitFle);
        cv_workList_AeTitle.setEditTextValue(worklist_AetitFle);
        cv_storeFile_AeTitle.setEditTextValue(stroefile_AetitFle);
        cv_general_Modality.setEditTextValue(dicom_modality);



        // External storage root plus a fixed folder; the copy below runs on every screen creation,
        // but readInputStream skips it once the target file exists.
        String dicomPath = Environment.getExternalStorageDirectory() + "/dicom_dic/";

        copyFilesFromRaw(getContext(), R.raw.dicom, "dicom.dic", dicomPath);


        // The adapter starts with no data; rows appear only when onJNiDicomServerEvent delivers
        // patient entries.
        dicomWorkListAdapter = new DicomWorkListAdapter(R.layout.dicom_worklist_item_layout, null);
        rv_workList.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        rv_workList.setAdapter(dicomWorkListAdapter);
        jniPatientInfoBeanList = new ArrayList<>();

        dicomWorkListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Builds an archive bean from the tapped entry's name and number, looked up by row
                // position, and sends it to observers of the main archive update before leaving
                // via finish(false).
                PatientInfoBean patientInfoBean = new PatientInfoBean();
                patientInfoBean.setArchivesName(jniPatientInfoBeanList.get(position).getPatientName());
                patientInfoBean.setPatientNumber(jniPatientInfoBeanList.get(position).getPatientNumber());
                ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);
                finish(false);
            }
        });




        // Each watcher below saves its field's full text to its MMKV key after every edit, so
        // values persist even if no test is run; only afterTextChanged does any work.
        cv_WorkList_ip.setTextWatch(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String worklist_ip = cv_WorkList_ip.getEditTextValue();
                MMKV.defaultMMKV().encode("DICOM_NETWORK_IP", worklist_ip);
            }
        });

        cv_WorkList_port.setTextWatch(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String worklist_port = cv_WorkList_port.getEditTextValue();
                MMKV.defaultMMKV().encode("DICOM_NETWORK_PORT", worklist_port);
            }
        });

        cv_storefile_port.setTextWatch(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String dicom_store_port = cv_storefile_port.getEditTextValue();
                MMKV.defaultMMKV().encode("DICOM_NETWORK_STORE_PORT", dicom_store_port);

            }
        });


        cv_storeFile_ip.setTextWatch(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String dicom_store_ip = cv_storeFile_ip.getEditTextValue();
                MMKV.defaultMMKV().encode("DICOM_NETWORK_STORE_IP", dicom_store_ip);

            }
        });


        cv_device_AeTitle.setTextWatch(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String device_aep_title = cv_device_AeTitle.getEditTextValue();
                MMKV.defaultMMKV().encode("DICOM_DEVICE_AE_TITLE", device_aep_title);

            }
        });

        cv_workList_AeTitle.setTextWatch(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String worklist_title = cv_workList_AeTitle.getEditTextValue();
                MMKV.defaultMMKV().encode("DICOM_WORKLIST_AE_TITLE", worklist_title);

            }
        });

        cv_storeFile_AeTitle.setTextWatch(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String storeFile_title = cv_storeFile_AeTitle.getEditTextValue();
                MMKV.defaultMMKV().encode("DICOM_STORE_AE_PACS_TITLE", storeFile_title);

            }
        });


        // Modality is persisted only by this watcher, because neither test button writes it back.
        cv_general_Modality.setTextWatch(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String dicom_modality = cv_general_Modality.getEditTextValue();
                MMKV.defaultMMKV().encode("DICOM_GENERAL_MODALITY", dicom_modality);

            }
        });


    }


    /**
     * Back only leaves the screen; unlike selecting a worklist row, it publishes nothing.
     */
    View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishAnim(0, 0);
        }
    };

    /**
     * worklist 测试
     */
    View.OnClickListener workListOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reads the four worklist-related fields and saves them at once, so the values sent to
            // the native call are also the persisted ones.
            final String worklist_port = cv_WorkList_port.getEditTextValue();
            final String worklist_ip = cv_WorkList_ip.getEditTextValue();
            final String device_aep_title = cv_device_AeTitle.getEditTextValue();
            final String worklist_title = cv_workList_AeTitle.getEditTextValue();

            MMKV.defaultMMKV().encode("DICOM_DEVICE_AE_TITLE", device_aep_title);
            MMKV.defaultMMKV().encode("DICOM_WORKLIST_AE_TITLE", worklist_title);
            MMKV.defaultMMKV().encode("DICOM_NETWORK_IP", worklist_ip);
            MMKV.defaultMMKV().encode("DICOM_NETWORK_PORT", worklist_port);


            String fileName = editTextFileDirName.getText().toString();
            // An empty name field falls back to "OFFIS"; any other text, including whitespace
            // only, is passed as typed.
            final String finalFileName = TextUtils.isEmpty(fileName) ? "OFFIS" : fileName;

            // Both directory names come from SaveEcgDataUtil.CreateFileDir with fixed sub-names
            // and are resolved on the UI thread before the background call starts.
            final String sendfileDirName = SaveEcgDataUtil.CreateFileDir("acme_send");
            final String recefileDirName = SaveEcgDataUtil.CreateFileDir("acme_receive");

            final String modalityStr = cv_general_Modality.getEditTextValue();

            // The device AE title and modality fall back to "test" when empty, while the worklist
            // AE title, IP and port are sent as typed, even when empty.
            final String AETitle = TextUtils.isEmpty(device_aep_title) ? "test" : device_aep_title;
            final String ModalityStr2 = TextUtils.isEmpty(modalityStr) ? "test" : modalityStr;

            // The native call runs on a new thread so the UI thread is not blocked; its return
            // value is not used, and the screen changes only through onJNiDicomServerEvent. Each
            // press starts a separate thread, so repeated presses can overlap.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JniDicomNetWork.getInstance().newTestWorkList(worklist_ip, worklist_port, finalFileName,
                            sendfileDirName, recefileDirName, AETitle, worklist_title,ModalityStr2);

                }
            }).start();

        }
    };

    /**
     * 存储测试
     */
    View.OnClickListener dicomStoreOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Reads the store IP and port and saves them, then saves the device and store AE
            // titles; the modality is read but not saved here.
            final String storePort = cv_storefile_port.getEditTextValue();
            final String storeIp = cv_storeFile_ip.getEditTextValue();

            String fileName = editTextFileDirName.getText().toString();


            MMKV.defaultMMKV().encode("DICOM_NETWORK_STORE_IP", storeIp);
            MMKV.defaultMMKV().encode("DICOM_NETWORK_STORE_PORT", storePort);


            final String device_aep_title = cv_device_AeTitle.getEditTextValue();
            final String storefile_aep_title = cv_storeFile_AeTitle.getEditTextValue();


            MMKV.defaultMMKV().encode("DICOM_DEVICE_AE_TITLE", device_aep_title);
            MMKV.defaultMMKV().encode("DICOM_STORE_AE_PACS_TITLE", storefile_aep_title);


            // Same empty-name fallback and directory names as the worklist test, but the AE titles
            // and modality get no default.
            final String finalFileName = TextUtils.isEmpty(fileName) ? "OFFIS" : fileName;
            final String sendfileDirName = SaveEcgDataUtil.CreateFileDir("acme_send");

            final String recefileDirName = SaveEcgDataUtil.CreateFileDir("acme_receive");

            final String modalityStr = cv_general_Modality.getEditTextValue();


            // Like the worklist test, this call runs off the UI thread, but it sends the raw AE
            // titles and modality without defaults.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JniDicomNetWork.getInstance().newTestStoreFile(storeIp, storePort, finalFileName, sendfileDirName, recefileDirName, device_aep_title, storefile_aep_title,modalityStr);
                }
            }).start();

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Works with onPause through the static MainEcgFragment.isPause flag: Utils.sendHideNavBar
        // is called only when resuming after a pause, and the flag is cleared afterwards.
        if (MainEcgFragment.isPause) {
            Utils.sendHideNavBar(getContext());
        }
        MainEcgFragment.isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so the next onResume knows to call Utils.sendHideNavBar.
        MainEcgFragment.isPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mView is created once and reused, so it may still be attached to an earlier parent when
        // the view is recreated; clearing that parent's children detaches it so it can be returned
        // again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        // Registration follows the view lifetime: each onCreateView registers and the matching
        // onDestroyView unregisters, so events arrive only while the view exists.
        EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly. An event without
     * patient info takes the first branch, which only reads the file name. An event with patient
     * info is appended to the shared list, and that same list is handed to the adapter again. Rows
     * therefore build up across runs: two worklist runs of three events each show six rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJNiDicomServerEvent(JniMessageEventBean jniMessageEventBean) {
        if (jniMessageEventBean.getJniPatientInfoBean() == null) {
            jniMessageEventBean.getFileName();

        } else {
            JniPatientInfoBean patientInfo = jniMessageEventBean.getJniPatientInfoBean();

            jniPatientInfoBeanList.add(patientInfo);
            dicomWorkListAdapter.setNewData(jniPatientInfoBeanList);
        }

        // After every event of either kind, the dicom folder is deleted through SdLocal; any
        // exception is swallowed so a failed delete does not stop event handling.
        try {
            SdLocal.deleteDicomFolder(getContext());
        } catch (Exception e) {

        }

    }


    /**
     * Copies a raw resource to storagePath plus the separator plus fileName, creating the
     * directory first if it is absent. The resource stream is opened before that and handed to
     * readInputStream, which copies only when the target file does not exist yet.
     */
    public static void copyFilesFromRaw(Context context, int id, String fileName, String storagePath) {
        InputStream inputStream = context.getResources().openRawResource(id);
        File file = new File(storagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String storagePathNew = storagePath + SEPARATOR + fileName;
        readInputStream(storagePathNew, inputStream);
    }

    /**
     * Writes the stream to the file at storagePath only if that file does not exist, so an
     * existing file is never overwritten. The buffer is sized from available(), and each chunk
     * read is written until read returns -1. IO errors are printed and otherwise ignored.
     */
    public static void readInputStream(String storagePath, InputStream inputStream) {
        File file = new File(storagePath);
        try {
            if (!file.exists()) {
                // 1.建立通道对象
                FileOutputStream fos = new FileOutputStream(file);
                // 2.定义存储空间
                byte[] buffer = new byte[inputStream.available()];
                // 3.开始读文件
                int lenght = 0;
                while ((lenght = inputStream.read(buffer)) != -1) {// 循环从输入流读取
                    // 将Buffer中的数据写到outputStream对象中
                    fos.write(buffer, 0, lenght);
                }
                fos.flush();// 刷新缓冲区
                // 4.关闭流
                fos.close();
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}
