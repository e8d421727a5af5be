package com.galletra.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.user.ContactListActivity;

/**
 * Base for text-entry screens that support @-mentions in the subclass-provided edit field. A
 * subclass calls startAtActivity with a cursor index. ContactListActivity is then opened for a
 * result, and onActivityResult inserts the mention at the index carried back in the result data.
 */
public abstract class TextInputActivity extends DefaultActionBarActivity {

	private static final int REQUEST_FOR_AT = 1;
	
	protected EditText edit = null;
	protected TextView atText = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_FOR_AT:
		{
			// Requests the soft keyboard for edit 100 ms after the result arrives, through a
			// Handler on the current thread's looper.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					
					imm.showSoftInput(edit, 
							InputMethodManager.SHOW_FORCED);
				}
			}, 100);
			
			if (data != null && resultCode == RESULT_OK) {
				String name = data.getStringExtra("name");
				int index = data.getIntExtra("index", 0);
				
				Editable editable = edit.getText();
				editable.insert(index, "@" + name + " ");
				// Example: index 5 and name "Li" insert "@Li " (name length plus 2 characters) at
				// 5, and the cursor moves to 9, just past the trailing space.
				edit.setSelection(index + name.length() + 2);
			} else if (resultCode == RESULT_CANCELED){
				int index = data.getIntExtra("index", 0);
				
				Editable editable = edit.getText();
				editable.insert(index, "@ ");
				// On cancel a bare "@ " is inserted, and the cursor lands between the @ and the
				// space (index 3 gives 4).
				edit.setSelection(index + 1);
			}
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The index travels as an extra so that the picker's result can return it to onActivityResult.
	 */
	protected void startAtActivity(int index) {
		Intent intent = new Intent(getActivity(), ContactListActivity.class);
		intent.putExtra("index", index);
		startActivityForResult(intent, REQUEST_FOR_AT);
		overridePendingTransition(R.anim.push_up_in, R.anim.hold);
	}
}
