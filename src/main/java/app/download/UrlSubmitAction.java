/*
 * Handles submission of the URL typed into FirstActivity's add-task input. Non-empty text is
 * stored as the activity's sharedText and the input is disabled; a Drive download link is first
 * sent as a file info request on the given queue, and any other URL goes to the second executor as
 * a DownloadTask2. Empty input dismisses the add-task dialog and shows a check-URL message.
 */
package app.download;

import android.text.Editable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.classes.URLEditText;

import app.callbacks.UrlSubmitCallback;
import app.util.StringUtils;

import java.util.concurrent.ExecutorService;

public final class UrlSubmitAction implements UrlSubmitCallback {
	public final FirstActivity activity;
	public final URLEditText urlInput;
	public final ExecutorService executor;
	public final View view;
	public final ImageButton button;
	public final MaterialTextView title;
	public final LinearLayout layout;
	public final RequestQueue queue;
	/**
	 * executor goes only to the Drive result callback, while executor2 runs the direct download
	 * task.
	 */
	public final ExecutorService executor2;

	public UrlSubmitAction(FirstActivity firstActivity, URLEditText uRLEditText, ExecutorService executorService, View view1, ImageButton imageButton, MaterialTextView title1, LinearLayout linearLayout, RequestQueue requestQueue, ExecutorService executorService2) {
		this.activity = firstActivity;
		this.urlInput = uRLEditText;
		this.executor = executorService;
		this.view = view1;
		this.button = imageButton;
		this.title = title1;
		this.layout = linearLayout;
		this.queue = requestQueue;
		this.executor2 = executorService2;
	}


	@Override
	public void onSubmit() {
		final ExecutorService executor = this.executor;
		final View view = this.view;
		final ImageButton button = this.button;
		final MaterialTextView title = this.title;
		final LinearLayout layout = this.layout;
		FirstActivity firstActivity = this.activity;

		Editable text1 = this.urlInput.getText();
		if (StringUtils.isNotEmpty(text1)) {
			firstActivity.sharedText = text1.toString();
			this.urlInput.setEnabled(false);
			// Google Drive download links are resolved through the Drive API first.
			if (firstActivity.sharedText.contains("export=download") && firstActivity.sharedText.contains("id=")) {
				String str = firstActivity.sharedText;
				// The file id is cut out as in TabWebViewClient: the text after the first "id=" up
				// to the next "&", so "...&id=abc&x=1" gives "abc".
				String url = TabWebViewClient.driveFilesUrl + str.substring(str.indexOf("id=")).replace("id=", "").split("&")[0] + "?fields=mimeType%2C%20name%2C%20size%2C%20webContentLink&key=" + "YOUR_API_KEY";
				// A null body makes this a GET request; DriveResultCallback handles the response
				// and PermissionCallback the error.
				JsonObjectRequest request = new JsonObjectRequest(url, null, new DriveResultCallback(firstActivity, executor, view, button, title, layout, 2), new PermissionCallback(firstActivity, 4));
				request.setTag("MyTag");
				this.queue.add(request);
			} else {
				executor2.submit(new DownloadTask2(firstActivity, firstActivity.sharedText, view, firstActivity.addTaskDialog, button, title, layout));
			}
		} else {
			firstActivity.addTaskDialog.dismiss();
			firstActivity.showMessage(R.string.check_url);
		}

	}
}
