package app.model;

/**
 * Where a download task's file lives: the task id, the file name and the folder tree URI it was
 * written to (downloadTasksTBL dId, dFileName, dFolderUri).
 */
public class TaskFileRecord {
    /** dId */
    public int id;
    /** dFileName */
    public String fileName;
    /** the SAF tree URI of the folder holding the file */
    public String folderUri;

    public TaskFileRecord() {
    }

    public TaskFileRecord(int id, String fileName, String folderUri) {
        this.id = id;
        this.fileName = fileName;
        this.folderUri = folderUri;
    }
}
