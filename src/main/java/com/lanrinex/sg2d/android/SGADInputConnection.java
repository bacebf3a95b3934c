/*
 * Routes input-method text and key events into GLESView unless GLESView.UseAndroidEdit is set. In
 * that case commitText just returns true, and sendKeyEvent does only the base handling.
 */
package com.lanrinex.sg2d.android;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

/**
 * SGADInputConnection
 * @see BaseInputConnection
 *
 */
public class SGADInputConnection extends BaseInputConnection {
    
    private GLESView mGLView;
    
    public SGADInputConnection(GLESView targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        mGLView = targetView;
    }
    
    @Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
    	if (!GLESView.UseAndroidEdit) {
    		mGLView.onInputText(text.toString());
    	}
		// Reports success even when the text is not forwarded.
		return true;
	}
    
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
    	
    	if (!GLESView.UseAndroidEdit) {
    		mGLView.onKeyEvent(event);
    		
    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
        		int keyCode = event.getKeyCode();
        		
        		// KEYCODE_0 = 7 ... KEYCODE_9 = 16
        		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
        			// Digit key-downs are also sent as text: KEYCODE_5 (12) minus KEYCODE_0 (7)
        			// gives "5". A digit therefore reaches the view both as a key event and as
        			// text.
        			mGLView.onInputText(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
        		}
        	}
    	}
    	
    	// Base handling runs in every case.
    	return super.sendKeyEvent(event);
    }

}
