/*
 * Shows a list of signature images and lets one of them be marked as selected. The adapter keeps
 * that selection in selectSignature and also sets the matching flag on the Signature object.
 * getView reads that flag to pick a darker overlay for the selected row. addSignature saves a new
 * bitmap through SignatureDaoLocal and appends it to the list. deleteSelect removes the selected
 * signature from the list, from its image file and from the stored record.
 */
package com.zalreren.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldenex.manager.localimpl.SignatureDaoLocal;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.utils.SdLocal;
import com.zalreren.entity.Signature;

import java.io.File;
import java.util.List;

public class SignatureAdapter extends BaseAdapter {
    private Context context;
    private List<Signature> signatureList;
    /**
     * Tracks the one selected signature so that setSelect can clear the previous flag; it is null
     * when nothing is selected.
     */
    private Signature selectSignature;

    public SignatureAdapter(Context context, List<Signature> signatureList) {
        this.context = context;
        this.signatureList = signatureList;
    }

    @Override
    public int getCount() {
        return signatureList.size();
    }

    @Override
    public Object getItem(int position) {
        return signatureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            convertView = View.inflate(context,R.layout.item_signature,null);
            holder = new ViewHolder();
            holder.iv_signature = (ImageView) convertView.findViewById(R.id.iv_signature);
            holder.view_pause = convertView.findViewById(R.id.view_pause);
            convertView.setTag(holder);
        }
        // The holder is read from the tag on both paths, so a freshly inflated row takes the same
        // path as a recycled one.
        holder = (ViewHolder) convertView.getTag();
        Signature signature = signatureList.get(position);
        holder.iv_signature.setImageBitmap(signature.getBitmap());
        // The selected row gets the deep transparent overlay and every other row the light one.
        if(signature.isSelected()){
            holder.view_pause.setBackgroundColor(context.getResources().getColor(R.color.color_deep_transparent));
        }else{
            holder.view_pause.setBackgroundColor(context.getResources().getColor(R.color.color_light_transparent));
        }
        return convertView;
    }

    /**
     * The argument must not be null, because its flag is set straight away. The overlay changes
     * only after the caller triggers a redraw.
     */
    public void setSelect(Signature signature){
        if(selectSignature!=null){
            selectSignature.setSelected(false);
        }
        this.selectSignature = signature;
        this.selectSignature.setSelected(true);
    }

    public void addSignature(Bitmap bitmap){
        LoginInfoBean userInfo = LoginManager.getInstance().getLoginInfoBean();
        // When nobody is logged in, the signature is recorded under the user id "local".
        String userId = "local";
        if(userInfo!=null){
            userId = userInfo.getUserID();
        }
        Signature signature = new Signature();
        signature.setUserId(userId);
        boolean isSuccess = SignatureDaoLocal.addSignature(context,bitmap);
        // The file name is set only when saving succeeded; otherwise the signature keeps no file
        // name.
        if(isSuccess){
            signature.setFileName(SignatureDaoLocal.getSignatureFileName());
        }
        signature.setBitmap(bitmap);
        // The list grows here, but the view updates only once the caller calls
        // notifyDataSetChanged.
        signatureList.add(signature);
    }

    /**
     * Does nothing when nothing is selected; afterwards the selection is cleared and the list
     * redraws without the removed row.
     */
    public void deleteSelect(){
        if(selectSignature!=null){
            signatureList.remove(selectSignature);
            String folder = SdLocal.getSignatureFolder(context);
            File file = new File(folder,selectSignature.getFileName());
            file.delete();
            SignatureDaoLocal.deleteItem(selectSignature);
            selectSignature = null;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        ImageView iv_signature;
        View view_pause;
    }
}
