/*
 * Compound view that inflates the label_content layout and styles its label and content TextViews
 * with one shared text size and color. The XML constructor reads the size, the color and both
 * strings from styled attributes, falling back to the defaults. Both constructors then call
 * initComponent, which applies the stored values to the inflated views.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvirex.entertainment.stopthebomb.R;

public final class LabelContent extends FrameLayout {
	
	private static final float DEFAULT_TEXT_SIZE = 12;
	
	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
	
	private static final String DEFAULT_LABEL = "Label";
	
	private static final String DEFAULT_CONTENT = "Content";
	
	/**
	 * Held in sp, because initComponent passes it to TextView.setTextSize(float), which treats the
	 * value as scaled pixels.
	 */
	private float mTextSize = DEFAULT_TEXT_SIZE; 
	
	private int mTextColor = DEFAULT_TEXT_COLOR;
	
	private String mLabel = DEFAULT_LABEL;
	
	private String mContent = DEFAULT_CONTENT;

    private Context mContext;
    
    private TextView mLabelTextView;
    
    private TextView mContentTextView;

    public LabelContent(Context context)
    {
        super(context);
        mContext = context;
        initComponent();
    }
    
    public LabelContent(Context context, AttributeSet attrS)
    {
    	super(context, attrS);
        mContext = context;
    	
    	TypedArray a = context.obtainStyledAttributes(attrS, R.styleable.LabelContent);
    	
    	// getDimension returns pixels, so the value is divided by scaledDensity to get back sp.
    	// The default is multiplied by it first so it survives the round trip unchanged. Example:
    	// 24sp on a screen with scaledDensity 2.0 reads as 48px and is stored as 24.
    	float scale = context.getResources().getDisplayMetrics().scaledDensity;
    	mTextSize = a.getDimension(R.styleable.LabelContent_android_textSize, DEFAULT_TEXT_SIZE * scale) / scale;
    	mTextColor = a.getColor(R.styleable.LabelContent_android_textColor, DEFAULT_TEXT_COLOR);
    	mLabel = a.getString(R.styleable.LabelContent_label);
    	mContent = a.getString(R.styleable.LabelContent_content);
    	a.recycle();
    	
    	// getString returns null for an attribute left out of the XML, so the defaults are
    	// restored here.
    	if (mLabel == null)
    	{
    		mLabel = DEFAULT_LABEL;
    	}
    	
    	if (mContent == null)
    	{
    		mContent = DEFAULT_CONTENT;
    	}
    	
    	initComponent();
    }
    
    /**
     * Needs mContext and the style fields set beforehand, and the layout must contain views with
     * the ids label and content.
     */
    private void initComponent() 
    {
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        layoutInflater.inflate(R.layout.label_content, this);
        
        mLabelTextView = (TextView)findViewById(R.id.label);
        mContentTextView = (TextView)findViewById(R.id.content);
        
        mLabelTextView.setTextSize(mTextSize);
        mLabelTextView.setTextColor(mTextColor);
        mLabelTextView.setText(mLabel);
        
        mContentTextView.setTextSize(mTextSize);
        mContentTextView.setTextColor(mTextColor);
        mContentTextView.setText(mContent);
    }
    
    /**
     * Changes only the displayed text; mContent keeps the value from construction.
     */
    public void setContent(String content)
    {
    	mContentTextView.setText(content);
    }
}
