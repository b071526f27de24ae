/*
 * Shows a dialog for editing a list of dictionary entries of one type. The user can type and
 * insert a new entry at the top, rename the one selected entry through a
 * PatientInfoLibUpdateDialog, or remove the selected entry. Each change is only recorded in three
 * pending lists (added, updated, deleted), and OK hands those lists to the listener. One shared
 * instance is built by newInstance and configured through chained setters before show is called.
 * onDestroy clears that instance.
 */
package com.beldenex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.beldenex.adapter.PatientInfoLibAdapter;
import com.beldenex.entity.DictionaryBean;
import com.beldenex.entity.dictionary.DictionaryEnum;
import com.beldenex.manager.PatientInfoManager;
import com.common.activity.BaseSimpleActivity;
import com.lib.common.BaseApplication;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * At most one instance is held at a time in mInstance. The setters and show act on that shared
 * instance, so newInstance must be called before any of them.
 */
public class PatientInfoLibEditListDialog extends DialogFragment {
	private static String TAG = PatientInfoLibEditListDialog.class.getSimpleName();
	/**
	 * Set to null in onDestroy, so the next newInstance after the dialog is destroyed builds a
	 * fresh dialog with empty pending lists.
	 */
	private static PatientInfoLibEditListDialog mInstance;

	private DialogListener mButtonClickListener;
	private PatientInfoLibAdapter mLibAdaper;
	/**
	 * Share of Util.SCREEN_WIDTH used as the window width in onStart, e.g. 0.7 × 1080 = 756 px.
	 */
	private float mWidthPercent = 0.7f;
	/**
	 * Compared against DictionaryEnum ordinals. Set it before the view is created, because
	 * onCreateView reads it to pick the input limit and every inserted bean is stamped with it.
	 */
	private int mDictionaryType;
	/**
	 * Copied into the adapter only once, in onCreateView, so a list set after that is not shown.
	 */
	private List<DictionaryBean> mInitList; // 初始化数据

	/**
	 * Pending changes reported on OK: entries added in this session, entries whose content
	 * changed, and entries that were removed.
	 */
	private List<DictionaryBean> mNewAddList;
	private List<DictionaryBean> mUpdateList;
	private List<DictionaryBean> mDeleteList;

	private EditText et_insert;

	public static PatientInfoLibEditListDialog newInstance() {
		if (mInstance == null) {
			mInstance = new PatientInfoLibEditListDialog();
		}
		return mInstance;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNewAddList = new ArrayList<>();
		mDeleteList = new ArrayList<>();
		mUpdateList = new ArrayList<>();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.patient_info_lib_edit_dialog,null);
		TextView btn_insert = (TextView)v.findViewById(R.id.btn_insert);
		TextView btn_update = (TextView)v.findViewById(R.id.btn_update);
		TextView btn_delete = (TextView)v.findViewById(R.id.btn_delete);
		TextView btn_ok = (TextView)v.findViewById(R.id.btn_ok);
		TextView btn_cancel = (TextView)v.findViewById(R.id.btn_cancel);

		et_insert = (EditText)v.findViewById(R.id.et_insert);

		final RecyclerView rv_libList = (RecyclerView)v.findViewById(R.id.rv_libList);
		mLibAdaper = new PatientInfoLibAdapter(getContext());

		LinearLayoutManager manager_List = new LinearLayoutManager(getContext());
		manager_List.setOrientation(LinearLayoutManager.VERTICAL);
		rv_libList.setLayoutManager(manager_List);
		// Medical-history entries may be up to 40 characters long, and every other type up to 20.
		if (mDictionaryType == DictionaryEnum.TYPE_MEDICAL_HISTORY.ordinal()) {
			PatientInfoManager.getInstance().setEditTextInputLength(et_insert, 40);
		} else {
			PatientInfoManager.getInstance().setEditTextInputLength(et_insert, 20);
		}
		rv_libList.setItemAnimator(new DefaultItemAnimator());
		DividerItemDecoration itemDecoration = new DividerItemDecoration(BaseApplication.getInstance(),
				DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(BaseApplication.getInstance().getResources().getDrawable(R.drawable.app_recycleview_divider));
		rv_libList.addItemDecoration(itemDecoration);
		rv_libList.setAdapter(mLibAdaper);
		if (mInitList != null) {
			mLibAdaper.addAll(mInitList);
		}

		btn_insert.setOnClickListener(onInsertClickListener);
		btn_update.setOnClickListener(onUpdateClickListener);
		btn_delete.setOnClickListener(onDeleteClickListener);
		btn_ok.setOnClickListener(onOkClickListener);
		btn_cancel.setOnClickListener(onCancelClickListener);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sized in onStart, when the dialog window exists. The height follows the content.
		getDialog().getWindow().setLayout((int)(mWidthPercent * Util.SCREEN_WIDTH),ViewGroup.LayoutParams
				.WRAP_CONTENT);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Back presses and outside touches do not close the dialog. Cancel calls dismiss, and OK
		// leaves closing to the listener.
		setCancelable(false);
	}

	@Override
	public void onViewCreated(@NonNull View view,@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		initSoftInputListener();
	}

	// 监听点击空白处,隐藏软件盘
	private void initSoftInputListener() {
		// Only touches that no child view consumes reach the decor view. While the keyboard is up,
		// a press (ACTION_DOWN) hides it from the focused view's window, and every event returns
		// true so it goes no further. While the keyboard is hidden, the touch is passed on.
		getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v,MotionEvent event) {
				if (Util.isSoftShowing(getActivity())) {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context
							.INPUT_METHOD_SERVICE);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (getDialog().getCurrentFocus() != null && getDialog().getCurrentFocus()
								.getWindowToken() != null) {
							imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(),InputMethodManager
									.HIDE_NOT_ALWAYS);
						}
					}
					//状态被处理掉，返回true
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	/**
	 * Returns the shared instance so the setters can be chained, e.g.
	 * newInstance().setLibType(t).setInitList(l).setButtonListener(x).show(a).
	 */
	public PatientInfoLibEditListDialog setButtonListener(DialogListener listener) {
		mButtonClickListener = listener;
		return mInstance;

	}

	public PatientInfoLibEditListDialog setLibType(int type) {
		mDictionaryType = type;
		return mInstance;
	}

	public PatientInfoLibEditListDialog setInitList(List<DictionaryBean> list) {
		mInitList = list;
		return mInstance;
	}

	/**
	 * The isAdded check stops repeated calls from adding the same fragment twice.
	 * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
	 */
	public void show(BaseSimpleActivity activity) {
		if (!mInstance.isAdded()) {
			activity.getSupportFragmentManager().beginTransaction().add(mInstance,TAG).commitAllowingStateLoss();
		}
	}

	public interface DialogListener {
		void onDialogPositiveClick(DialogFragment dialog,List<DictionaryBean> newAddList,
								   List<DictionaryBean> updateList,List<DictionaryBean> deleteList);

		void onDialogNegativeClick(DialogFragment dialog);
	}

	private View.OnClickListener onOkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mButtonClickListener != null) {
				// Passes the dialog's own pending list objects. The dialog is not dismissed here,
				// so the listener gets the dialog to close it.
				mButtonClickListener.onDialogPositiveClick(mInstance,mNewAddList,mUpdateList,mDeleteList);
			}
		}
	};

	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener onInsertClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String content = et_insert.getText().toString();
			// TextUtils.isEmpty checks only for null or zero length, so text made only of spaces
			// is accepted as an entry.
			if (!TextUtils.isEmpty(content)) {
				// The selection is cleared before the new entry goes in at the top, which moves
				// every existing row down by one.
				mLibAdaper.resetSelectdPos();
				DictionaryBean bean = new DictionaryBean();
				bean.setDictionaryType(mDictionaryType);
				bean.setContent(content);
				bean.setUserID("1");
				bean.setCreateTime(System.currentTimeMillis());
				mLibAdaper.addFirst(bean);
				mNewAddList.add(bean);
				et_insert.setText("");
			} else {
				ToastUtil.showToast(getContext(),R.string.usercenter_tip_content_empty);
			}
		}
	};

	private View.OnClickListener onUpdateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final DictionaryBean updateBean = mLibAdaper.getSelectedBean();
			if (updateBean == null) {
				ToastUtil.showToast(getContext(),R.string.usercenter_tip_patientinfolib_updateempty);
			} else {
				PatientInfoLibUpdateDialog.newInstance().setUpdateContent(updateBean.getContent()).setButtonListener
						(new PatientInfoLibUpdateDialog.DialogListener() {
					@Override
					public void onDialogPositiveClick(DialogFragment dialog,String content) {
						// The row position is found before the content changes, so only that row
						// is redrawn.
						int position = mLibAdaper.getDataList().indexOf(updateBean);
						updateBean.setContent(content);
						mLibAdaper.notifyItemChanged(position);
						// An entry added in this session is the same object already held in
						// mNewAddList, so its new content goes out with the additions. Only
						// entries that existed before are put in mUpdateList.
						if (mNewAddList.indexOf(updateBean) >= 0) {
							mNewAddList.set(mNewAddList.indexOf(updateBean),updateBean);
						} else {
							mUpdateList.add(updateBean);
						}
					}

					@Override
					public void onDialogNegativeClick(DialogFragment dialog) {

					}
				}).show((BaseSimpleActivity)getContext());


			}
		}
	};

	private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DictionaryBean deleteBean = mLibAdaper.getSelectedBean();
			if (deleteBean == null) {
				ToastUtil.showToast(getContext(),R.string.usercenter_tip_patientinfolib_deleteempty);
			} else {
				mLibAdaper.resetSelectdPos();
				// Deleting an entry added in this session just drops it from the additions, so the
				// listener never hears of it. An entry that existed before is queued in
				// mDeleteList.
				if (mNewAddList.indexOf(deleteBean) >= 0) {
					mNewAddList.remove(deleteBean);
				} else {
					mDeleteList.add(deleteBean);
				}
				mLibAdaper.remove(deleteBean);
			}
		}
	};
}
