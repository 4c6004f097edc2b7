/*
 * Serves the buttons of a new-download dialog and branches on the clicked view's id to share the
 * task URL, copy it, start the download or cancel. The start branch checks the typed name against
 * names DownloadManager already holds and then against files in the download folder. On a clash it
 * shows a message in textView; otherwise it hands the task to a new background thread. The dialog,
 * executor and root view are only passed on to those starter runnables.
 */
package app.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.documentfile.provider.DocumentFile;
import app.util.StringUtils;
import com.google.android.material.button.MaterialButton;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.FileNameEditText;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class DownloadClickListener implements View.OnClickListener {

    public final DownloadTask downloadTask;
    public final AlertDialog dialog;
    public final FileNameEditText fileNameEditText;
    public final TextView textView;
    /**
     * When a same-named task is resumable at the same size, these parts are joined as prefix,
     * name, suffix, a space, then se.
     */
    public final String messagePrefix;
    public final String messageSuffix;
    public final String se;
    public final MaterialButton materialButton;
    /**
     * Nonzero picks DownloadStartTask. Zero picks DownloadStarter, which also needs a size of at
     * least one.
     */
    public final int segments;
    public final ExecutorService executorService;
    public final View rootView;

    public DownloadClickListener(DownloadTask downloadTask1, AlertDialog appDialog1, FileNameEditText fileNameEditText1,
                                 TextView textView1, String messagePrefix1, String messageSuffix1, String message0,
                                 MaterialButton materialButton, int noSegments, ExecutorService executorService,
                                 View rootView) {
        this.downloadTask =downloadTask1;
        this.dialog =appDialog1;
        this.fileNameEditText =fileNameEditText1;
        this.textView =textView1;
        this.messagePrefix = messagePrefix1;
        this.messageSuffix = messageSuffix1;
        this.se =message0;
        this.materialButton =materialButton;
        this.segments =noSegments;
        this.executorService =executorService;
        this.rootView=rootView;
    }


    @Override
    public void onClick(View view) {
        String path,name;
        Editable editable;
        int id= view.getId();
        switch (id){
            case R.id.shareIB:
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setTypeAndNormalize("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,downloadTask.url);
                    // The chooser offers any app that takes plain text; if starting it throws, a
                    // toast says no app was found.
                    downloadTask.host.activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
                }catch(Exception e){
                    downloadTask.host.showToast(downloadTask.host.context,R.string.no_app_found_to_open_this_file);
                }
                break;

            case R.id.copyIB:
                // With no URL the click does nothing and no toast is shown.
                if(downloadTask.url==null)
                    return;
                ClipboardManager clipboard = (ClipboardManager)downloadTask.host.context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("file URL", downloadTask.url);
                // getSystemService may return null; the copied toast below is shown either way.
                if (clipboard != null)
                    clipboard.setPrimaryClip(clip);
                downloadTask.host.showToast(downloadTask.host.context,R.string.file_url_copied);
                break;

            case R.id.downloadButtonNewTaskPopup:
                try {
                    // Any exception thrown anywhere in this branch is caught at the end and shown
                    // as the generic error toast, and the dialog stays open.
                    path=DownloadManager.getDownloadPath();
                    editable = fileNameEditText.getText();
                    if(StringUtils.isNotEmpty(editable)){
                        name=editable.toString();
                        // A name already used by a task is handled first. The combined message
                        // appears only if that task is found and DownloadManager reports it
                        // resumable at this task's size; otherwise the same-name text is shown.
                        // The button label is reset to download in both cases.
                        if(DownloadManager.getAllFileNames().contains(name)){
                            textView.setVisibility(View.VISIBLE);
                            try{
                                // An id of -1 is treated as no matching task and gets the
                                // same-name text, like a match that is not resumable.
                                int i= DownloadManager.findTaskIdByName(name);
                                if(-1!=i&&
                                        DownloadManager.isSameSizeResumable(i,downloadTask.size))
                                    textView.setText(messagePrefix +name+ messageSuffix + " " +se);
                                else textView.setText(R.string.download_task_with_same_name_already_exists_change_name_and_try_again);
                            }
                            catch(Exception e){
                                textView.setText(R.string.enter_different_name_and_try_again);
                            }
                            materialButton.setText(R.string.download);
                        }
                        else{
                            // The download path is read as a tree URI and every child's name is
                            // gathered, so a file already on disk blocks the download even if no
                            // task knows it.
                            DocumentFile documentFile = DocumentFile.fromTreeUri(downloadTask.host.context, Uri.parse(path));
                            DocumentFile[] listFiles = documentFile.listFiles();
                            ArrayList<String> fileNameList = new ArrayList<>();
                            for (DocumentFile f : listFiles)
                                fileNameList.add(f.getName());

                            if(!fileNameList.contains(name)){
                                // Example: segments 4 starts DownloadStartTask whatever the size.
                                // Segments 0 with size 1 or more starts DownloadStarter. Segments
                                // 0 with size 0 or less only shows the too-few-segments message.
                                if(segments !=0){
                                    // The starter runs on a plain new thread, so this click
                                    // returns at once; the dialog is passed along and not
                                    // dismissed here.
                                    new Thread(new DownloadStartTask(downloadTask, name, path, segments, executorService, rootView, dialog)).start();
                                }
                                else if(downloadTask.size>=1){
                                    new Thread(new DownloadStarter(downloadTask, name, path, segments, executorService, rootView, dialog)).start();
                                }
                                else {
                                    textView.setText(R.string.segments_for_download_task_are_less);
                                    textView.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                textView.setText(R.string.file_with_same_name_exists);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else {
                        // An empty or null name only shows this prompt.
                        textView.setText(R.string.enter_file_name);
                        textView.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    downloadTask.host.showToast(downloadTask.host.context,R.string.oops_something_went_wrong);
                }
                break;

            case R.id.cancelBtn: dialog.dismiss();
                break;
        }
    }
}
