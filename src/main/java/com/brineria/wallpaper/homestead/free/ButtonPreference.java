/*
 * A settings entry that opens a dialog listing four other apps, each shown as a thumbnail beside a
 * button that opens that app's store page. onCreateDialogView builds the whole dialog view in code
 * each time the dialog is shown. It stacks four horizontal rows in a vertical layout and wraps
 * that layout in a ScrollView so the list can scroll on short screens. The button handlers start
 * activities through parentSettings, so that field has to point at the owning settings activity
 * before any button is pressed.
 */
package com.brineria.wallpaper.homestead.free;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ButtonPreference extends DialogPreference
{
	private Context mContext;
	private String mDialogMessage;
	/**
	 * Activity used to launch the store pages. It is read only inside the click handlers, so it
	 * must be assigned before the first button press.
	 */
	WallpaperSettings parentSettings;
	
	private String mSuffix;	

	/**
	 * Namespace for reading the standard android: attributes from this preference's XML
	 * declaration.
	 */
	private static final String androidns = "http://schemas.android.com/apk/res/android";
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	
	public ButtonPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context; 
		// The preference holds no value of its own, so nothing is written to SharedPreferences
		// under its key.
		setPersistent(false);
		// getAttributeValue returns null when the XML declaration omits the attribute.
		mDialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
		mSuffix = attrs.getAttributeValue(androidns, "text");
	}
	
	protected View onCreateDialogView()
	{                
		ScrollView sv = new ScrollView(mContext);
		LinearLayout layout = new LinearLayout(mContext);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);
		
		LinearLayout l1 = new LinearLayout(mContext);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView i1 = new ImageView(mContext);
		i1.setBackgroundResource(R.drawable.galaxybowlmini);
		l1.addView(i1);
		
		button1 = new Button(mContext);
		button1.setText("Galaxy Bowling 3D");
		// One LayoutParams instance is shared by all four buttons. Wrap-content width with weight
		// 1 lets each button stretch across the row width its thumbnail leaves, and FILL_PARENT
		// height matches the row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
		button1.setLayoutParams(layoutParams);
		button1.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		       // The market scheme hands this view intent to the installed store app; if no app
		       // can handle it, startActivity throws ActivityNotFoundException.
		       Uri uri = Uri.parse("market://details?id=com.brineria.galaxybowl");
		       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		       parentSettings.startActivity(intent);
		    }
		});
		l1.addView(button1);
		
		LinearLayout l2 = new LinearLayout(mContext);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView i2 = new ImageView(mContext);
		i2.setBackgroundResource(R.drawable.nightfallmini);
		l2.addView(i2);
		
		button2 = new Button(mContext);
		button2.setText("Nightfall Live Wallpaper");
		button2.setLayoutParams(layoutParams);
		button2.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		       Uri uri = Uri.parse("market://details?id=com.brineria.wallpaper.nightfall");
		       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		       parentSettings.startActivity(intent);
		    }
		});
		l2.addView(button2);
		
		LinearLayout l3 = new LinearLayout(mContext);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView i3 = new ImageView(mContext);
		i3.setBackgroundResource(R.drawable.starlightmini);
		l3.addView(i3);
		
		button3 = new Button(mContext);
		button3.setText("Starlight Live Wallpaper");
		button3.setLayoutParams(layoutParams);
		button3.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		       Uri uri = Uri.parse("market://details?id=com.brineria.wallpaper.starlight");
		       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		       parentSettings.startActivity(intent);
		    }
		});
		l3.addView(button3);
		
		LinearLayout l4 = new LinearLayout(mContext);
		l4.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView i4 = new ImageView(mContext);
		i4.setBackgroundResource(R.drawable.floorislavamini);
		l4.addView(i4);
		
		button4 = new Button(mContext);
		button4.setText("Floor is Lava Free");
		button4.setLayoutParams(layoutParams);
		button4.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		       Uri uri = Uri.parse("market://details?id=com.brineria.TheFloorIsLava.free");
		       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		       parentSettings.startActivity(intent);
		    }
		});
		l4.addView(button4);
		
		layout.addView(l1);
		layout.addView(l2);
		layout.addView(l3);
		layout.addView(l4);
		
		// ScrollView accepts only one direct child, so the four rows go inside a single vertical
		// layout first.
		sv.addView(layout);
		return sv;  
	}

	@Override
	protected void onBindDialogView(View v) 
	{
		super.onBindDialogView(v);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) 
	{
		super.onSetInitialValue(restore, defaultValue);
	}
	
}
