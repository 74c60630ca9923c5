/*
 * MapTab variant that uses a TargetOverlayPreTraining as its target overlay and starts with the
 * jump-to-target button hidden. setSnapToTargetVisibility lets the caller show that button later.
 */
package com.jalvirex.entertainment.stopthebomb.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapTabPreTraining extends MapTab
{
   	public MapTabPreTraining(Context context, AttributeSet attrs)
	{
   		super(context, attrs);
	}
   	
    public TargetOverlayPreTraining getTargetOverlayPreTraining()
    {
    	// The cast holds because the overridden setTargetOverlay is what the base initComponent
    	// calls to create the overlay.
    	return ((TargetOverlayPreTraining)mTargetOverlay);
    }
    
    @Override
    protected void setTargetOverlay()
    {
    	mTargetOverlay = new TargetOverlayPreTraining(mContext);
    }
    
    @Override
    protected void initComponent() 
    {
    	super.initComponent();
    	
    	mSnapToTarget.setVisibility(View.GONE);
    }
    
	/**
	 * Values other than the three View visibility constants are ignored.
	 */
	public void setSnapToTargetVisibility(int visibility)
	{
		switch (visibility)
		{
			case View.VISIBLE:
				mSnapToTarget.setVisibility(View.VISIBLE);
				break;
			case View.INVISIBLE:
				mSnapToTarget.setVisibility(View.INVISIBLE);
				break;
			case View.GONE:
				mSnapToTarget.setVisibility(View.GONE);
				break;
			default:
				break;
		}
        
	}
}
