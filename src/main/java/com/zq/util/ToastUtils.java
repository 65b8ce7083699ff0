/*
 * Wraps short toasts, debug-gated logging under the "zq" tag, and building full-screen prompt
 * popups from the v_tishi layout. ISDEBUG is shared static state: setDebug switches it, and
 * ShowErrorMessage and ShowInfoMessage log only while it is true. The three ShowAlert overloads
 * each inflate the same layout, fill in message and buttons, and return a PopupWindow that the
 * caller must still show and later dismiss.
 */
package com.zq.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zq.kplan.R;

public class ToastUtils {
	
	/**
	 * Starts false, so nothing is logged until setDebug(true) is called.
	 */
	private static boolean ISDEBUG = false;
	private static Handler toast_handler = new Handler();
	
	public static PopupWindow toast; 	
	
	public static void setDebug(boolean isdebug){
		ISDEBUG = isdebug;
	}
	
	/**
	 * Returns the same flag that setDebug writes.
	 */
	public static boolean getIsBug(){
		return ISDEBUG;
	}
	
	public static void ShowToast(Context context,String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void ShowErrorMessage(String message){
		if (ISDEBUG) {
			Log.e("zq", message);	
		}
	}
	
	public static void ShowInfoMessage(String message){
		if (ISDEBUG) {
			Log.i("zq", message);
		}
	}
	
	/**
	 * Ignores parent and activity and shows the same short toast as ShowToast.
	 */
	public static void ShowBigToast(Context context,View parent,String message,final Activity activity){
      ShowToast(context, message);
	}
	
	private static int lastX = 0;
	private static int lastY = 0;
	
    /** 
     * 显示提示框（只有确定按钮）
     * @param context
     * @param message
     * @param ok
     * @param ok_listener
     * @return 
     */  
    public static PopupWindow ShowAlert(Context context,String message,String ok,View.OnClickListener ok_listener){
        // Every call inflates a fresh view, so popups never share widgets.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View dialogview = inflater.inflate(R.layout.v_tishi, null);  
        LinearLayout layout = (LinearLayout)dialogview.findViewById(R.id.l_tishi);
        TextView dialog_message = (TextView)dialogview.findViewById(R.id.dialog_message); 
        Button btn_ok = (Button)dialogview.findViewById(R.id.dialog_ok); 
        Button btn_cancel = (Button)dialogview.findViewById(R.id.dialog_cancel);
        // The single-button variant hides cancel so only the ok button remains.
        btn_cancel.setVisibility(View.GONE);
        // A null or empty label keeps the button text from the layout.
        if (ok==null||ok.equals("")) {
        	
		}else {
			btn_ok.setText(ok);
		}
        // Nothing here dismisses the popup, so ok_listener has to close it if the prompt should go
        // away.
        btn_ok.setOnClickListener(ok_listener); 
        dialog_message.setText(message); 
        // MATCH_PARENT in both dimensions makes the popup cover the whole area it is shown over.
        PopupWindow dialog = new PopupWindow(dialogview, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);  ;  
        dialog.setContentView(dialogview);   
        // Only this overload calls update() before returning.
        dialog.update();
        return dialog;
    }
  
    /** 
     * 显示提示框 
     * @param context
     * @param message
     * @param ok
     * @param cancel
     * @param ok_listener
     * @param cancel_listener
     * @return 
     */  
    public static PopupWindow ShowAlert(Context context,String message,String ok,String cancel,View.OnClickListener ok_listener,View.OnClickListener cancel_listener){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View dialogview = inflater.inflate(R.layout.v_tishi, null);  
        TextView dialog_message = (TextView)dialogview.findViewById(R.id.dialog_message); 
        Button btn_ok = (Button)dialogview.findViewById(R.id.dialog_ok); 
        Button btn_cancel = (Button)dialogview.findViewById(R.id.dialog_cancel);
        if (ok==null||ok.equals("")) {
		}else {
			btn_ok.setText(ok);
		}
        btn_ok.setOnClickListener(ok_listener); 
        if (cancel==null||cancel.equals("")) {
		}else {
			btn_cancel.setText(cancel);
		}
        // The cancel listener is attached even when the layout's default label is kept.
        btn_cancel.setOnClickListener(cancel_listener); 
        dialog_message.setText(message); 
        
        PopupWindow dialog = new PopupWindow(dialogview, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);    
        dialog.setContentView(dialogview);     
        return dialog;
    }
    
    /** 
     * 显示提示框 
     * @param context
     * @param title
     * @param message
     * @param ok
     * @param cancel
     * @param btncancel 是否显示取消按钮
     * @param ok_listener
     * @param cancel_listener
     * @return 
     */  
    public static PopupWindow ShowAlert(Context context,String title,String message,String ok,String cancel,boolean btncancel,View.OnClickListener ok_listener,View.OnClickListener cancel_listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View dialogview = inflater.inflate(R.layout.v_tishi, null);  
        TextView dialog_title = (TextView)dialogview.findViewById(R.id.dialog_title); 
        TextView dialog_message = (TextView)dialogview.findViewById(R.id.dialog_message); 
        Button btn_ok = (Button)dialogview.findViewById(R.id.dialog_ok); 
        Button btn_cancel = (Button)dialogview.findViewById(R.id.dialog_cancel);
        if (ok==null||ok.equals("")) {
        	
		}else {
			btn_ok.setText(ok);
		}
        btn_ok.setOnClickListener(ok_listener); 
        if (cancel==null||cancel.equals("")) {
        	
		}else {
			btn_cancel.setText(cancel);
		}
        // When btncancel is false the button is hidden and cancel_listener is never attached.
        if (btncancel) {
        	btn_cancel.setVisibility(View.VISIBLE);
        	btn_cancel.setOnClickListener(cancel_listener); 	
		}else {
			btn_cancel.setVisibility(View.GONE);
		}

        // A null or empty title leaves the layout's default title text in place.
        if (title==null||title.equals("")) {
        	
		}else {
			dialog_title.setText(title); 
		}
        dialog_message.setText(message); 
        PopupWindow dialog = new PopupWindow(dialogview, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);    
        dialog.setContentView(dialogview);    
        return dialog;  
    }
}
