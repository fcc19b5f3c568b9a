/*
 * Acts as a compound counter view. After XML inflation, onFinishInflate inflates the myedittext
 * layout into this view, finds the number text and the plus and minus buttons, and attaches their
 * listeners. Each press re-reads the number from the text, steps it, writes it back, calls the
 * ISetOnClick callback and then refreshes the minus button. setNum changes the value without
 * calling the callback.
 */
package com.my.daguanjia.baseclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.daguanjia.R;

public class MyEditText extends LinearLayout{

	private ImageButton bAdd,bReduce;
	private TextView mTextView;
	private int num=0;
	private ISetOnClick setOnClick;
	private ImageButton imageButton;
	
	public MyEditText(Context ctxt,AttributeSet attrs){  
		super(ctxt,attrs);
	}
	
	/**
	 * Needs onFinishInflate to have run first, since mTextView is looked up there.
	 */
	public void setNum(int mNum)
	{
		mTextView.setText(Integer.toString(mNum));
		num=mNum;
		btnEnabled();
	}
	
	public int getNum()
	{
		return num;
	}
	
	public void setonClick(ISetOnClick iBack){
		setOnClick=iBack;
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.myedittext, this);
		mTextView=(TextView)findViewById(R.id.et1);
		bAdd=(ImageButton)findViewById(R.id.bt02);
		bReduce=(ImageButton)findViewById(R.id.bt01);
		btnEnabled();
		try {
		bAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the shown text instead of trusting num, so a value set through the text
				// view is picked up.
				num=Integer.valueOf(mTextView.getText().toString());
				num+=1;
				mTextView.setText(Integer.toString(num));
				setOnClick.onChange();
				btnEnabled();
			}
		});

		bReduce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				num=Integer.valueOf(mTextView.getText().toString());
				num-=1;
				// For example, from "0" a minus press gives -1, which is clamped back to 0, and
				// onChange still fires.
				if(num<0)num=0;
				mTextView.setText(Integer.toString(num));
				setOnClick.onChange();
				btnEnabled();
			}
		});
		}catch(Exception e){}
	}
	/**
	 * At 0 the minus button is disabled, and any positive value enables it again. The plus button
	 * is never disabled.
	 */
	public void btnEnabled(){
		try{
		if(num==0)
			bReduce.setEnabled(false);
		if(num>0)
			bReduce.setEnabled(true);
		}catch(Exception e){
			
		}
	}
	
}
