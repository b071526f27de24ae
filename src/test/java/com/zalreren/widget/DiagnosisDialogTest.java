/*
 * Robolectric tests that open the diagnosis and doctor-signature dialogs inside a freshly resumed
 * activity, click their buttons and check what the views, toasts and stored data show. Each test
 * builds its own activity in setUp and tears it down afterwards. Dialog tests idle the main looper
 * after show so the dialog's view exists before getView is read.
 */
package com.zalreren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldenex.manager.localimpl.SignatureDaoLocal;
import com.common.activity.BaseSimpleActivity;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.manager.EcgDataManager;
import com.main.R;
import com.zalreren.entity.Signature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The diagnosis dialog's glossary (custom terms, search) and the signature list of the doctor's
 * signature dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisDialogTest {
    private ActivityController<BaseSimpleActivity> controller;
    private BaseSimpleActivity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so dialogs can be shown on
        // it right away.
        controller = Robolectric.buildActivity(BaseSimpleActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Idling after destroy runs any work still posted to the main looper, so it does not spill
        // into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text of the most recent toast through the messageTextView inside the toast's view.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.messageTextView)).getText().toString();
    }

    private View showDiagnosis() {
        // The dialog gets an empty result bean and is made editable, since the tests type into the
        // glossary field and press its buttons.
        DiagnosisDialog dialog = DiagnosisDialog.newInstance().setMeasureResult(new MacureResultBean()).setEditAble(true);
        dialog.show(activity);
        // The dialog's view is only read after the looper runs, so the returned view is populated.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void anAddedTermIsKeptFirstAmongTheCustomTerms() {
        View dialog = showDiagnosis();
        ((EditText) dialog.findViewById(R.id.et_glossary)).setText("Early repolarisation");
        dialog.findViewById(R.id.btn_add_glossary).performClick();

        // Index 0 is checked because the newly added term is expected to come before any older
        // custom term in the stored list.
        List<MinnesotaCodeItemBean> stored = EcgDataManager.getInstance().getDiagnosisCustom();
        assertEquals("Early repolarisation", stored.get(0).getTitle());
        ExpandableListView tree = dialog.findViewById(R.id.expandableListView);
        // Group 0 of the tree must be open with the new term as its first child, matching the
        // stored order.
        assertTrue(tree.isGroupExpanded(0));
        assertEquals("Early repolarisation", ((MinnesotaCodeItemBean) tree.getExpandableListAdapter().getChild(0, 0)).getTitle());
    }

    @Test
    public void aSearchWithoutMatchKeepsTheGlossaryTree() {
        View dialog = showDiagnosis();
        // Searching with an empty field must only show the "input empty" toast.
        dialog.findViewById(R.id.btn_search_glossary).performClick();
        assertEquals(activity.getString(R.string.preview_text_diagnosis_input_empty), toastText());

        ((EditText) dialog.findViewById(R.id.et_glossary)).setText("zzz");
        dialog.findViewById(R.id.btn_search_glossary).performClick();
        assertEquals(activity.getString(R.string.preview_text_diagnosis_search_empty), toastText());
        // A search with no hits leaves the tree shown and the result list hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.expandableListView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void aNewSearchListsTheTermsItFound() {
        View dialog = showDiagnosis();
        ((EditText) dialog.findViewById(R.id.et_glossary)).setText("Left axis");
        dialog.findViewById(R.id.btn_search_glossary).performClick();
        // Idling lets any posted list update finish before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView found = dialog.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getCount());

        ((EditText) dialog.findViewById(R.id.et_glossary)).setText("axis");
        dialog.findViewById(R.id.btn_search_glossary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The wider query "axis" is expected to return two terms where "Left axis" returned one,
        // using the same ListView.
        assertEquals(2, found.getCount());
    }

    @Test
    public void aDrawnSignatureIsAddedToTheListOnceAndDeletedWhenChosen() {
        DoctorSignDialog dialog = DoctorSignDialog.newInstance();
        dialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        SignatureView pad = root.findViewById(R.id.signView);
        pad.setSignatureBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // Marks the drawn bitmap as not yet saved, so the first add click stores it.
        pad.setAdded(false);
        // Signatures may already be stored, so counts are compared against this baseline.
        int before = SignatureDaoLocal.getSignatureList(activity).size();

        root.findViewById(R.id.btn_add).performClick();
        // The second click must not store the same drawing again, so the list grows by exactly
        // one.
        root.findViewById(R.id.btn_add).performClick();
        List<Signature> saved = SignatureDaoLocal.getSignatureList(activity);
        assertEquals(before + 1, saved.size());
        ListView list = root.findViewById(R.id.lv_signature);
        assertEquals(before + 1, list.getAdapter().getCount());

        // Position before is the newly added signature, assuming new entries are appended after
        // existing ones.
        list.performItemClick(null, before, before);
        root.findViewById(R.id.btn_delete).performClick();
        assertEquals(before, list.getAdapter().getCount());
        assertEquals(before, SignatureDaoLocal.getSignatureList(activity).size());
        // Deleting a list entry must leave the drawing on the pad untouched.
        assertFalse(pad.isEmpty());
        assertNotNull(pad.getSignatureBitmap());
    }
}
