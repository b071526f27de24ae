package com.beldenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.common.activity.CommonActivity;
import com.dallatec.entity.dictionary.EcgDataExportEnum;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.lib.common.utils.PopUtil;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.utils.UsbOtgMananger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Export from the case list onto a USB stick: each entry of the export menu writes its own format
 * into its folder on the stick and ends with the "exported" message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowUsbStick.class)
public class CaseListExportTest {

    /** The case list of the patient page with its one recording selected. */
    static CommonActivity caseList() throws Exception {
        CommonActivity page = PatientFragmentTest.openWithOneRecording();
        page.findViewById(R.id.btn_select_all).performClick();
        return page;
    }

    /** Waits for a shown dialog with this message, up to a minute. */
    private static Dialog awaitDialog(String message) throws InterruptedException {
        // 600 rounds of 100 ms, about a minute of real time. The main looper is idled every round
        // so that export callbacks posted to it run.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog counts, so the dismissed tip of an earlier format cannot
            // match.
            TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.messageTextView);
            if (text != null && message.equals(text.getText().toString())) {
                return dialog;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog: " + message);
    }

    @Test
    public void eachExportEntryWritesItsFormatOntoTheStick() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the stick is in when the main screen starts, which looks for storage
        ShadowUsbStick.attach(context);
        UsbOtgMananger.getInstance().init(context);
        UsbOtgMananger.getInstance().discoverDevice(context);
        CommonActivity page = caseList();

        EcgDataExportEnum[] formats = {EcgDataExportEnum.PDF, EcgDataExportEnum.BMP, EcgDataExportEnum.XML_VALROFEN_ECG,
                EcgDataExportEnum.DAT, EcgDataExportEnum.JPG, EcgDataExportEnum.DICOM};
        // endings[i] belongs to formats[i]; keep both arrays in the same order.
        String[] endings = {".pdf", ".bmp", ".xml", ".dat", ".jpg", ".dcm"};
        for (EcgDataExportEnum format : formats) {
            page.findViewById(R.id.btn_export).performClick();
            ListView menu = PopUtil.getInstance().getPopWindow().getContentView().findViewById(R.id.dataListView);
            int entry = 0;
            // The entry is found by its shown name, so menu order does not matter. A missing name
            // runs off the adapter and fails.
            while (!format.getName(context).equals(((PopItemBean) menu.getAdapter().getItem(entry)).getName())) {
                entry++;
            }
            menu.performItemClick(null, entry, entry);
            // Dismissing the success dialog keeps the next round's awaitDialog from matching this
            // one.
            awaitDialog(context.getString(R.string.usercenter_tip_export_success)).findViewById(R.id.okButton).performClick();
        }

        // the stick read anew: NeoEcgData holds a folder a format, with its file
        UsbMassStorageDevice stick = UsbMassStorageDevice.getMassStorageDevices(context)[0];
        // A fresh init, so the check reads what is on the stick after all exports.
        stick.init();
        UsbFile exports = stick.getPartitions().get(0).getFileSystem().getRootDirectory().search("NeoEcgData");
        for (int i = 0; i < formats.length; i++) {
            // Each format's folder is named after its getValue number.
            UsbFile[] files = exports.search(String.valueOf(formats[i].getValue())).listFiles();
            assertTrue(formats[i] + " " + files.length, files.length > 0);
            for (UsbFile file : files) {
                assertTrue(file.getName(), file.getName().toLowerCase().endsWith(endings[i]));
                assertTrue(file.getName(), file.getLength() > 0);
            }
        }
        // Exactly one folder per format: no extra entries besides the six.
        assertEquals(formats.length, exports.list().length);
    }
}
