/*
 * Binds a list of measurement rows into number fields and copies what the user types into the
 * AiResultBean returned by DiagnosisDialog.newInstance().getMeasureResult(). Each row's item type
 * picks a layout with one, two or three value fields. convert fills those fields from the row's
 * own AiResultBean, or from a blank one, and then attaches one TextWatcher per field. Each watcher
 * keeps the row's empty-text flag in step with its field and turns non-empty text into a short: a
 * plain whole number, an angle kept within -180..180, or a decimal amplitude scaled by 1000. The
 * summed RV5+SV1 row is shown but not written back.
 */
package com.zalreren.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallatec.entity.AiResultBean;
import com.lib.common.util.log.KLog;
import com.main.R;
import com.zalreren.listener.NumberDecimalFilter;
import com.zalreren.widget.DiagnosisDialog;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Multi-type adapter whose item types are the DiagnosisBean type constants; rows come from the
 * list given to the constructor.
 */
public class DiagnosisAdapter extends BaseMultiItemQuickAdapter<DiagnosisBean, BaseViewHolder> {

    /**
     * When true, convert shrinks each row to 28dp high and hides the fl_diagnosis frame; when
     * false, the frame is shown and the row height is left as the layout sets it.
     */
    boolean mCanEdit;
    /**
     * Only used to read display density in dp2px.
     */
    Context mContext;

    /**
     * The data list goes straight to the base adapter, so later changes to that list show up once
     * the adapter is notified.
     */
    public DiagnosisAdapter(List<DiagnosisBean> data, boolean canEdit, Context context) {
        super(data);
        this.mCanEdit=canEdit;
        this.mContext=context;
        // Types 1–4 and 8 share the one-value layout, types 5, 7 and 9 use the two-value layout
        // and type 6 uses the three-value layout; the views looked up in convert
        // (anomalousResultValue, or anomalousResultValue1..3) must exist in the matching layout.
        addItemType(DiagnosisBean.HR_TYPE, R.layout.layout_item_new_anomalous);
        addItemType(DiagnosisBean.P_TYPE, R.layout.layout_item_new_anomalous);
        addItemType(DiagnosisBean.PR_TYPE, R.layout.layout_item_new_anomalous);
        addItemType(DiagnosisBean.QRS_TYPE, R.layout.layout_item_new_anomalous);
        addItemType(DiagnosisBean.QT_QTC_TYPE, R.layout.layout_item_two_anomalous);
        addItemType(DiagnosisBean.P_QRS_T_TYPE, R.layout.layout_item_three_anomalous);
        addItemType(DiagnosisBean.RV5_SV1_TYPE, R.layout.layout_item_two_anomalous);
        addItemType(DiagnosisBean.RV5PLUS_SV1_TYPE, R.layout.layout_item_new_anomalous);
        addItemType(DiagnosisBean.RV6_SV2_TYPE, R.layout.layout_item_two_anomalous);
    }

    /**
     * Called by the base adapter for each visible row; holder.getItemViewType() carries the bean's
     * item type, which selects the branch below.
     */
    @Override
    protected void convert(BaseViewHolder holder, DiagnosisBean bean) {
        FrameLayout frameLayout = holder.getView(R.id.fl_diagnosis);
        // The height change only runs when linear_anomalous_item exists in the inflated layout, so
        // layouts without it skip the resize.
        if (mCanEdit){
            LinearLayout linearLayout = holder.getView(R.id.linear_anomalous_item);
            if(linearLayout!=null){
                ViewGroup.LayoutParams  layoutParams = linearLayout.getLayoutParams();
                // 28dp is turned into pixels for the current screen, so the row height scales with
                // density.
                layoutParams.height=dp2px(mContext,28);
                linearLayout.setLayoutParams(layoutParams);
            }

            frameLayout.setVisibility(View.GONE);
        }else{
            frameLayout.setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.anomalousResultName, bean.getTitle());
        holder.setText(R.id.tv_dianostic_unit, bean.getUnit());

        // Fields are filled from the row's own bean, but every watcher below writes into the
        // dialog's measure result, so reading and writing use different objects.
        AiResultBean aiResultBean = bean.getAiResultBean();

      frameLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
      });
        // A missing result is replaced by a fresh AiResultBean so the getters below can still be
        // called and fill the fields with whatever that object holds by default.
        if (aiResultBean == null) {
            aiResultBean = new AiResultBean();
        }
        // Three fixed decimals: a stored 1234 divided by 1000 is shown as "1.234", and 0 as
        // "0.000".
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        // Unknown types fall through to the empty default, so such rows keep only their title and
        // unit.
        switch (holder.getItemViewType()) {
            case DiagnosisBean.HR_TYPE:
                EditText etHr = holder.getView(R.id.anomalousResultValue);
                // Appending "" turns the numeric getter result into text for the field.
                etHr.setText(aiResultBean.getHR() + "");
                etHr.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only afterTextChanged does work; an empty field sets the row's
                        // empty-text flag, and any other text clears it before parsing.
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            try {
                                // Text that Short.parseShort rejects, such as "40000" or "7a", is
                                // caught and ignored, so the stored HR keeps its last good value.
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setHR(Short.parseShort(s.toString().trim()));
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }


                    }
                });
                break;
            case DiagnosisBean.P_TYPE:
                EditText etP = holder.getView(R.id.anomalousResultValue);
                // Same pattern as HR: the field shows getPd, and text typed into it is parsed with
                // surrounding spaces trimmed and stored through setPd.
                etP.setText(aiResultBean.getPd() + "");
                etP.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            try {
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setPd(Short.parseShort(s.toString().trim()));
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }

                    }
                });
                break;
            case DiagnosisBean.PR_TYPE:
                EditText etPr = holder.getView(R.id.anomalousResultValue);
                // Shows the stored PR; the watcher below parses the raw text without trimming it.
                etPr.setText(aiResultBean.getPR() + "");

                etPr.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            try {
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setPR(Short.parseShort(s.toString()));
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }

                    }
                });
                break;

            case DiagnosisBean.QRS_TYPE:
                EditText etQRS = holder.getView(R.id.anomalousResultValue);
                // Shows the stored QRS; the watcher below parses the raw text and stores it
                // through setQRS.
                etQRS.setText(aiResultBean.getQRS() + "");
                etQRS.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            try {
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setQRS(Short.parseShort(s.toString()));
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }

                    }
                });
                break;

            case DiagnosisBean.QT_QTC_TYPE:
                // QT and QTc share this row, and both watchers write to the same empty-text flag,
                // so the flag follows whichever of the two fields changed last.
                EditText etQT = holder.getView(R.id.anomalousResultValue1);
                etQT.setText(aiResultBean.getQT() + "");

                EditText etQTc = holder.getView(R.id.anomalousResultValue2);
                etQTc.setText(aiResultBean.getQTc() + "");

                // QT and QTc text is parsed untrimmed into a short; a failed parse leaves the
                // stored value as it was.
                etQT.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            try {
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setQT(Short.parseShort(s.toString()));
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }

                    }
                });

                etQTc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            try {
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setQTc(Short.parseShort(s.toString()));
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }

                    }
                });
                break;

            case DiagnosisBean.P_QRS_T_TYPE:
                // Logs the three stored axis values before they are put into the fields.
                KLog.d("P_QRS_T_TYPE", aiResultBean.getPAxis(), aiResultBean.getQRSAxis(), aiResultBean.getTAxis());
                EditText etPaxis = holder.getView(R.id.anomalousResultValue1);
                // A signed number keyboard allows a leading minus, and LengthFilter(4) keeps input
                // to four characters, enough for "-180".
                etPaxis.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                etPaxis.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

                etPaxis.setText(aiResultBean.getPAxis() + "");

                EditText etQRSAxis = holder.getView(R.id.anomalousResultValue2);
                etQRSAxis.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                etQRSAxis.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

                etQRSAxis.setText(aiResultBean.getQRSAxis() + "");

                EditText etTAxis = holder.getView(R.id.anomalousResultValue3);
                etTAxis.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                etTAxis.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

                etTAxis.setText(aiResultBean.getTAxis() + "");

                etPaxis.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String paxis = s.toString();
                        // A lone "-" or "+" is treated like an empty field, so the user can start
                        // typing a negative angle without Integer.parseInt being reached.
                        if (!TextUtils.isEmpty(s.toString()) && (!s.toString().equals("-")) && (!s.toString().equals("+"))) {
                            bean.setEmptyText(false);

                            int aa = Integer.parseInt(s.toString());
                            // Angles outside -180..180 are replaced by 0: typing "200" makes the
                            // field "0", and "-180" or "180" is kept as typed.
                            if (aa > 180 || aa < -180) {
                                paxis = "0";
                                // setText inside afterTextChanged runs this watcher again with
                                // "0", which stores 0; setSelection then puts the cursor after the
                                // new text.
                                etPaxis.setText(paxis);
                                etPaxis.setSelection(paxis.length());
                            }

                            try {
                                // paxis holds either the typed text or the "0" it was replaced
                                // with, so a value outside the range is stored as 0.
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setPAxis(Short.parseShort(paxis.toString()));
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }

                    }
                });

                etQRSAxis.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String qrsAx = s.toString();
                        if (!TextUtils.isEmpty(s.toString()) && (!s.toString().equals("-")) && (!s.toString().equals("+"))) {
                            bean.setEmptyText(false);
                            // Same range rule as the P axis: a QRS axis beyond ±180 becomes "0" in
                            // the field and is stored as 0.
                            int aa = Integer.parseInt(s.toString());
                            if (aa > 180 || aa < -180) {
                                qrsAx = "0";
                                etQRSAxis.setText(qrsAx);
                                etQRSAxis.setSelection(qrsAx.length());
                            }
                            try {
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setQRSAxis(Short.parseShort(qrsAx.toString()));
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }
                    }
                });

                etTAxis.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String tAxis = s.toString();
                        if (!TextUtils.isEmpty(s.toString()) && (!s.toString().equals("-")) && (!s.toString().equals("+"))) {
                            bean.setEmptyText(false);
                            int aa = Integer.parseInt(s.toString());
                            // Same range rule for the T axis; the replacement "0" is written to
                            // the field and stored, but the cursor position is not set here.
                            if (aa > 180 || aa < -180) {
                                tAxis = "0";
                                etTAxis.setText(tAxis);
                            }
                            try {
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setTAxis(Short.parseShort(tAxis.toString()));
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }

                    }
                });
                break;
            case DiagnosisBean.RV5_SV1_TYPE:
                // Amplitudes are stored as whole thousandths and shown as decimals: a stored 1500
                // appears as "1.500".
                Float rv5 = aiResultBean.getRV5() / 1000f;
                Float sv1 = aiResultBean.getSV1() / 1000f;

                EditText rv5_etValue = holder.getView(R.id.anomalousResultValue1);

                EditText sv1_etValue = holder.getView(R.id.anomalousResultValue2);


                // NumberDecimalFilter is configured with setDigits(3), and LengthFilter(5) caps
                // input at five characters, as in "9.999".
                rv5_etValue.setFilters(new InputFilter[]{new NumberDecimalFilter().setDigits(3), new InputFilter.LengthFilter(5)});
                sv1_etValue.setFilters(new InputFilter[]{new NumberDecimalFilter().setDigits(3), new InputFilter.LengthFilter(5)});


                // Setting text after the filters means the formatted value also passes through
                // them.
                rv5_etValue.setText(decimalFormat.format(rv5));

                sv1_etValue.setText(decimalFormat.format(sv1));

                rv5_etValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String rv5Value = s.toString();
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            // Any value above 10 becomes "0"; exactly "10" passes and is stored as
                            // 10000, which still fits in a short.
                            if (Float.parseFloat(rv5Value) > 10) {
                                rv5Value = "0";
                                // The nested setText runs this watcher again with "0", which
                                // stores 0 before the outer call also stores 0.
                                rv5_etValue.setText(rv5Value);
                                rv5_etValue.setSelection(rv5Value.length());
                            }
                            try {
                                // Typed text is scaled back to thousandths: "2.5" becomes 2500;
                                // the float product is cut toward zero by the short cast.
                                short aShortRv5 = (short) (Float.parseFloat(rv5Value) * 1000);
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setRV5(aShortRv5);
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }
                    }
                });


                sv1_etValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String sv1Value = s.toString();
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            // SV1 follows the RV5 rules: above 10 resets to "0", otherwise the
                            // text times 1000 is stored through setSV1.
                            if (Float.parseFloat(sv1Value) > 10) {
                                sv1Value = "0";
                                sv1_etValue.setText(sv1Value);
                                sv1_etValue.setSelection(sv1Value.length());
                            }

                            try {
                                short asv1 = (short) (Float.parseFloat(sv1Value) * 1000);
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setSV1(asv1);
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }
                    }
                });

                break;


            case DiagnosisBean.RV5PLUS_SV1_TYPE:
                EditText tvRV5PlusSv1 = holder.getView(R.id.anomalousResultValue);
                // rv5 and sv1 are reused from the RV5/SV1 case; here they are reassigned before
                // use, so nothing from another row carries over.
                float rv5s = aiResultBean.getRV5();
                rv5 = rv5s / 1000f;

                sv1 = aiResultBean.getSV1() / 1000f;

                // The sum is formatted, not stored: RV5 1234 and SV1 567 give 1.234 + 0.567, shown
                // as "1.801".
                String rv5plusSv1 = decimalFormat.format(rv5 + sv1);

                tvRV5PlusSv1.setFilters(new InputFilter[]{new NumberDecimalFilter().setDigits(3), new InputFilter.LengthFilter(5)});
                // With touch focus turned off and no watcher attached, this field only displays
                // the sum and nothing typed here is written back.
                tvRV5PlusSv1.setFocusableInTouchMode(false);
                tvRV5PlusSv1.setText(rv5plusSv1 + "");

                break;


            case DiagnosisBean.RV6_SV2_TYPE:
                EditText rv6_etValue = holder.getView(R.id.anomalousResultValue1);

                // RV6 and SV2 use the same thousandths scale as RV5 and SV1, so a stored 800 is
                // shown as "0.800".
                Float rv6 = aiResultBean.getRV6() / 1000f;

                Float sv2 = aiResultBean.getSV2() / 1000f;

                EditText sv2_etValue = holder.getView(R.id.anomalousResultValue2);


                rv6_etValue.setFilters(new InputFilter[]{new NumberDecimalFilter().setDigits(3), new InputFilter.LengthFilter(5)});
                sv2_etValue.setFilters(new InputFilter[]{new NumberDecimalFilter().setDigits(3), new InputFilter.LengthFilter(5)});


                rv6_etValue.setText(decimalFormat.format(rv6));

                sv2_etValue.setText(decimalFormat.format(sv2));
                rv6_etValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String rv6Vaule = s.toString();
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            // RV6 follows the same rule: text above 10 is reset to "0", which the
                            // re-run watcher stores as 0.
                            if (Float.parseFloat(rv6Vaule) > 10) {
                                rv6Vaule = "0";
                                rv6_etValue.setText(rv6Vaule);
                                rv6_etValue.setSelection(rv6Vaule.length());
                            }

                            try {
                                // This local short shadows the Float rv6 of the enclosing case;
                                // "1.25" gives 1250 for setRV6.
                                short rv6 = (short) (Float.parseFloat(rv6Vaule) * 1000);
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setRV6(rv6);
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }
                    }
                });


                sv2_etValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String sv2Value = s.toString();
                        if (!TextUtils.isEmpty(s.toString())) {
                            bean.setEmptyText(false);
                            // SV2 uses the same limit of 10 and the same scale of 1000, and is
                            // stored through setSV2.
                            if (Float.parseFloat(sv2Value) > 10) {
                                sv2Value = "0";
                                sv2_etValue.setText(sv2Value);
                                sv2_etValue.setSelection(sv2Value.length());
                            }

                            try {
                                short asv2 = (short) (Float.parseFloat(sv2Value) * 1000);
                                DiagnosisDialog.newInstance().getMeasureResult().getAiResultBean().setSV2(asv2);
                            } catch (Exception e) {

                            }
                        } else {
                            bean.setEmptyText(true);
                        }
                    }
                });
                break;

            default:
        }
    }

    /**
     * Converts density-independent pixels to whole pixels for the given context's screen.
     */
    public static int dp2px(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5, or subtracting it for negative dp, before the int cast rounds to the nearest
        // pixel: 28dp at density 2.75 gives 77.0 + 0.5 = 77.5, which becomes 77.
        return (int) (dp * scale + (dp >= 0 ? 0.5f*1 : -0.5f*1));
    }

}
