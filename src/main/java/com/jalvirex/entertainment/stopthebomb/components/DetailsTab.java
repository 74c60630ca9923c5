/*
 * A vertical panel of six LabelContent rows inflated from a layout resource; each public setter
 * passes its string straight to one row, and every row shows "-" until it is set.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalvirex.entertainment.stopthebomb.R;

/*
 * DetailsTab 
 * Distance, Path, Speed, Average Speed, Time, Accuracy
 */
public class DetailsTab extends LinearLayout {
    private LabelContent mDistance, mPath, mSpeed, mAverageSpeed, mTime, mAccuracy;

    private Context mContext;

    /**
     * Only the XML constructor exists, so the panel is made by layout inflation rather than in
     * code.
     */
    public DetailsTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initComponent();
    }

    /*
     * inflate the layout and reset all content labels
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated rows to this view makes them its children, so the lookups below
        // find them; their ids and LabelContent type must match the layout.
        inflater.inflate(R.layout.details_tab, this);

        this.setOrientation(LinearLayout.VERTICAL);

        mDistance = (LabelContent) this.findViewById(R.id.distance);
        mPath = (LabelContent) this.findViewById(R.id.path);
        mSpeed = (LabelContent) this.findViewById(R.id.speed);
        mAverageSpeed = (LabelContent) this.findViewById(R.id.average_speed);
        mTime = (LabelContent) this.findViewById(R.id.time);
        mAccuracy = (LabelContent) this.findViewById(R.id.accuracy);

        // The "-" placeholder marks a value that has not been set yet.
        mDistance.setContent("-");
        mPath.setContent("-");
        mSpeed.setContent("-");
        mAverageSpeed.setContent("-");
        mTime.setContent("-");
        mAccuracy.setContent("-");
    }

    /*
     * set Distance content label
     */
    public void setDistance(String content) {
        // Replaces the whole shown text; no formatting or units are added here, so callers pass
        // the final string, as for every setter below.
        mDistance.setContent(content);
    }

    /*
     * set Path content label
     */
    public void setPath(String content) {
        mPath.setContent(content);
    }

    /*
     * set Speed content label
     */
    public void setSpeed(String content) {
        mSpeed.setContent(content);
    }

    /*
     * set Average Speed content label
     */
    public void setAverageSpeed(String content) {
        mAverageSpeed.setContent(content);
    }

    /*
     * set Time content label
     */
    public void setTime(String content) {
        mTime.setContent(content);
    }

    /*
     * set Accuracy content label
     */
    public void setAccuracy(String content) {
        mAccuracy.setContent(content);
    }
}
