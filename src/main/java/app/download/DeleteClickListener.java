/*
 * Handles the two buttons of the download list's delete prompt, both closing refreshDialog first.
 * Type 0 calls removeSelectedTasksSafely. Any other type shows a bottom "deleting" dialog with
 * DialogDismissListener2 type 2 as its dismiss listener, then either asks DownloadingService to
 * delete the selected ids or, with none selected, starts a NotificationCancelThread straight away.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;

import java.util.ArrayList;

public final class DeleteClickListener implements View.OnClickListener {
	public final DownloadListAdapter owner;
	public final int type;

	public DeleteClickListener(final DownloadListAdapter owner, final int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		switch (type) {
			case 0:
				owner.refreshDialog.dismiss();
				owner.removeSelectedTasksSafely();
				break;
			default:
				owner.refreshDialog.dismiss();
				final Context manageDialogContext = owner.context;
				final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(manageDialogContext);
				final View popupView = owner.layoutInflater.inflate(
						R.layout.popup_action_message,
						owner.rootLayout,
						false);
				owner.popupMessageView = popupView.findViewById(R.id.popup_action_message);
				owner.popupMessageView.setText(R.string.deleting);
				alertBuilder.setView(popupView);
				final Window deleteDialogWindow;
				final AlertDialog deleteDialog = alertBuilder.create();
				if ((deleteDialogWindow = deleteDialog.getWindow()) != null) {
					final WindowManager.LayoutParams deleteDialogWindowLayoutParams = deleteDialogWindow.getAttributes();
					if (deleteDialogWindowLayoutParams != null) {
						deleteDialogWindowLayoutParams.windowAnimations = R.style.DialogStyle2;
						deleteDialogWindowLayoutParams.gravity = Gravity.BOTTOM;
						deleteDialogWindow.setAttributes(
								deleteDialogWindowLayoutParams);
					}
				}
				deleteDialog.setOnDismissListener(new DialogDismissListener2(
						2,
						owner));
				// Neither outside taps nor back close the dialog, so it stays until code dismisses
				// it.
				deleteDialog.setCanceledOnTouchOutside(false);
				deleteDialog.setCancelable(false);
				deleteDialog.show();

				final ArrayList<Integer>  selectedList    =  owner.selectedIds;
				// With ids selected, the service receives "deleteNow" and the id list, and the
				// NotificationCancelThread is only stored in owner.actionListener, not started
				// here; the select-all state and the dialog go to it in both branches.
				if (selectedList.size() > 0) {
					final Intent actionIntent = new Intent(manageDialogContext, DownloadingService.class);
					final Bundle deleteIntentExtras = new Bundle();
					deleteIntentExtras.putString("dStatus","deleteNow");
					deleteIntentExtras.putIntegerArrayList("dSelectedArrayList", selectedList);
					actionIntent.putExtras(deleteIntentExtras);
					manageDialogContext.startService(actionIntent);
					owner.actionListener = new NotificationCancelThread(owner, owner.selectAllCheckBox.isChecked(), deleteDialog);
				} else {
					final NotificationCancelThread actionListener = new NotificationCancelThread(owner, owner.selectAllCheckBox.isChecked(), deleteDialog);
					actionListener.start();
				}
				break;
		}
	}
}
