package com.fenneria.common;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneria.R;
import com.fenneria.data.Qrop;

import common.utils.LoggingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists qrops with an icon, title, subtitle and checkbox. Tapping a row opens QropViewActivity
 * inside the parent activity group.
 */
public class QropListAdapter extends BaseAdapter {
    private static final String TAG = QropListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private List<Qrop> mQropList;
    private ViewHolder mHolder;
    /**
     * Checkbox state is kept on each Qrop through setSelected. This list is only cleared here.
     */
    public ArrayList<Long> selectedList = new ArrayList<Long>();
    private ListViewCallBack mContext;
    private int mCallingActivity;
    private String mType = "";

    /**
     * @param context
     * Callback or the current activity
     * @param qrops
     * List of Qrops
     * @param callingActivity
     * Id of the calling activity
     */
    public QropListAdapter(ListViewCallBack context, List<Qrop> qrops, int callingActivity) {
        this.mContext = context;
        this.mQropList = qrops;
        this.mCallingActivity = callingActivity;
        this.mInflater = LayoutInflater.from(mContext.getContext());
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mQropList.size();
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Qrop getItem(int position) {
        return mQropList.get(position);
    }

    /**
     * {@inheritDoc}
     * 
     * The ID is equal to the position
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // IDs are positions, so they change whenever the list changes.
        return position;
    }

    /**
     * @param position:
     * This values is used to set the onCheckedComboListener for the check box
     * 
     *            {@inheritDoc}
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_row_view, null);
            // save the holder
            mHolder = new ViewHolder(convertView);
            // store the holder with the view.
            convertView.setTag(mHolder);
            // set the tag for the checkbox.
            // the tag value can be got back when selecting the checkbox
            mHolder.checkBox.setTag(mQropList.get(position));
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind so a recycled row writes to its current item. It
        // is set before setChecked below, so that call writes the same value back to the current
        // item instead of the previous one.
        mHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mQropList.get(position).setSelected(isChecked);
                
            }
        });
        
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Assumes the callback is a CommonActivity whose parent is a CommonActivityGroup.
                // Any other host throws ClassCastException.
                if (mContext.isClickable()) {
                    CommonActivity current =(CommonActivity) mContext;
                    CommonActivityGroup parent = (CommonActivityGroup) current.getParent();
                    Intent qropViewActivity = new Intent(parent, QropViewActivity.class);
                    qropViewActivity.putExtra("fenneriaID", mQropList.get(position).getFenneriaID());
                    qropViewActivity.putExtra("type", mQropList.get(position).getType());
                    qropViewActivity.putExtra("title", mQropList.get(position).getTitle());
                    qropViewActivity.putExtra("subtitle", mQropList.get(position).getSubtitle());
                    qropViewActivity.putExtra("content", mQropList.get(position).getContent());
                    qropViewActivity.putExtra(ActivityConstants.CALLING_ACTIVITY, mCallingActivity);
                    parent.startChildActivity(qropViewActivity);
                }
            }
        });
        
        // The type is trimmed before lookup, so a null type throws; a type the icon table lacks
        // takes the fallback icon.
        mType = mQropList.get(position).getType().trim();
        QropTypeIconMapping qti = QropTypeIconMapping.getInstance();
        mHolder.imageView.setImageResource(qti.getResourceWith(mType));  
        mHolder.checkBox.setChecked(mQropList.get(position).isSelected());
        mHolder.title.setText(mQropList.get(position).getTitle());
        mHolder.description.setText(mQropList.get(position).getSubtitle());
        return convertView;
    }

    /**
     * This method is called to clear the ArrayList from selected checked box
     * values
     */
    public void clearSelectedList() {
        LoggingUtils.debug(TAG, "clearing the selected list");
        selectedList.clear();
        LoggingUtils.debug(TAG, "selected list size after clearing : " + selectedList.size());
    }

    /**
     * @param qrops
     * List of qrops to set to this adapter
     */
    public void setQropList(List<Qrop> qrops) {
        // Only swaps the reference. The caller must call notifyDataSetChanged for the list to
        // redraw.
        this.mQropList = qrops;
    }
    
    /**
     * The view holder design pattern prevents using findViewById() repeatedly in
     * the getView() method of the adapter.
     */
    static class ViewHolder {
        CheckBox checkBox = null;
        ImageView imageView = null;
        TextView title = null;
        TextView description = null;

        ViewHolder(View base) {
            checkBox = (CheckBox) base.findViewById(R.id.checkBox);
            imageView = (ImageView) base.findViewById(R.id.imageView);
            title = (TextView) base.findViewById(R.id.title);
            description = (TextView) base.findViewById(R.id.description);
        }
    }
}
