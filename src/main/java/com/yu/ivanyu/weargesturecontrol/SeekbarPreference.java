/*
 * Shows an integer setting as a seek bar whose value is saved to shared preferences and shown in
 * the summary with a unit suffix. The two constructors that take attributes read the maximum and
 * the suffix from the XML attributes. The framework then calls onSetInitialValue, which loads the
 * saved or default value into mCurrentValue. onBindView later attaches the seek bar and pushes
 * that value into it. Dragging updates the summary as the bar moves, releasing saves the value,
 * and enabled state is passed to the seek bar once it has been bound.
 */
package com.yu.ivanyu.weargesturecontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

public class SeekbarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private int maxVal = 100;
	private int minVal = 0;
	private int initVal = 0;
	/**
	 * The value shown in the summary and on the bar; onSetInitialValue sets it before the first
	 * bind.
	 */
	private int mCurrentValue;
	private SeekBar mSeekBar;
	private String unitString;

    public SeekbarPreference(Context context) {
        super(context);
    }

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreferences(context, attrs);
    }

    public SeekbarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPreferences(context, attrs);
    }

    private void initPreferences(Context context, AttributeSet attrs) {
    	setValuesFromXml(attrs);
        setWidgetLayoutResource(R.layout.preference_seekbar);
    }

    private void setValuesFromXml(AttributeSet attrs) {
        //Read parameters from attributes
        maxVal = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        // The android:summary attribute is used as a suffix after the number: a summary of " ms"
        // with value 40 shows "40 ms". Without the attribute the suffix is the empty string.
        unitString = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "summary");
        
        if (unitString == null) {
        	unitString = "";
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Inflate the custom layout.
        View theView = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.preference_seekbar, parent, false);

        ImageView infoIcon = (ImageView) theView.findViewById(R.id.infoIcon);
        // The preference key is stored as the icon's tag, so the icon view alone identifies the
        // preference it belongs to.
        infoIcon.setTag(getKey());
        return theView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The seek bar is looked up again on every bind. The maximum is set before the progress,
        // because setProgress clamps to the current maximum.
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        mSeekBar.setMax(maxVal);
        mSeekBar.setOnSeekBarChangeListener(this);
        if (view != null) {
    		// A disabled row keeps its seek bar disabled when it is rebound.
    		if (!view.isEnabled()) {
    			mSeekBar.setEnabled(false);
    		}
    	}
        updateView(view);
    }

    protected void updateView(View view) {
    	setSummary(Integer.toString(mCurrentValue) + unitString);
        mSeekBar.setProgress(mCurrentValue);
    }
    
    /**
     * Sets the value from code without saving it. It uses mSeekBar, so it must be called only
     * after onBindView has run.
     */
    public void updateValue(int val) {
        mCurrentValue = val;
        setSummary(Integer.toString(mCurrentValue) + unitString);
    	mSeekBar.setProgress(mCurrentValue);
    }

    //Gets the default value of the preferences stored in the xml
    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // An android:defaultValue that is missing reads as 0.
        return typedArray.getInt(index, 0);
    }

    //Sets the initial value based on the input from SharedPreferences
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {    //Restore existing state
            // The saved value is used, falling back to the current field, which is 0 before
            // anything has been set.
            mCurrentValue = getPersistedInt(mCurrentValue);
            setSummary(Integer.toString(mCurrentValue) + unitString);
        } else {    //Set default state from the XML attribute
            int temp = 0;
            try {
                // If the default is not an Integer, or is null, the cast or unboxing throws and
                // temp stays 0. That 0 is then saved.
                temp = (Integer) defaultValue;
            } catch(Exception e) {}
            persistInt(temp);
            mCurrentValue = temp;
            setSummary(Integer.toString(mCurrentValue) + unitString);
        }
    }

    //Listener for seekbar value changes, updates the summary
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// This also runs for progress set from code, because fromUser is ignored. Only the summary
    	// changes here; nothing is saved.
    	mCurrentValue = seekBar.getProgress();
    	setSummary(Integer.toString(mCurrentValue) + unitString);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    //Listener for when the seekbar stops tracking, updates the saved preference
    public void onStopTrackingTouch(SeekBar seekBar) {
    	mCurrentValue = seekBar.getProgress();
    	// The value is saved only when the user releases the bar, so each drag writes once.
    	persistInt(mCurrentValue);
    	setSummary(Integer.toString(mCurrentValue) + unitString);
        notifyChanged();
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // mSeekBar is null until the first bind; onBindView then applies the view's enabled state.
        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);

        //Disable the seekbar while the dependency disables this preference
        if (mSeekBar != null) {
            mSeekBar.setEnabled(!disableDependent);
        }
    }
}
