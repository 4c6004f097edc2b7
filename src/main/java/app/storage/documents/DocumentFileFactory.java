package app.storage.documents;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * Thin wrapper over a storage-access-framework DocumentFile (the download folder and the files in
 * it). getDocument() is null when the folder can no longer be reached.
 */
public final class DocumentFileFactory {
    public final Context context;
    public final DocumentFile document;
    public final Uri uri;

    public DocumentFileFactory(Context context, DocumentFile document) {
        this.context = context;
        this.document = document;
        this.uri = document.getUri();
    }

    public static DocumentFileFactory fromTreeUri(Context context, Uri treeUri) {
        return new DocumentFileFactory(context, DocumentFile.fromTreeUri(context, treeUri));
    }

    public static DocumentFileFactory fromUri(Context context, Uri treeUri) {
        return fromTreeUri(context, treeUri);
    }

    public static DocumentFileFactory open(Context context, Uri treeUri) {
        return fromTreeUri(context, treeUri);
    }

    /**
     * The display name of the document, null when it is gone or not accessible.
     */
    public String getDocument() {
        return document.exists() ? document.getName() : null;
    }

    public String getName() {
        return document.getName();
    }

    public String getDisplayName() {
        return getDocument();
    }

    public DocumentFileFactory findFile(String name) {
        DocumentFile found = document.findFile(name);
        return found == null ? null : new DocumentFileFactory(context, found);
    }

    public DocumentFileFactory createFile(String mimeType, String name) {
        DocumentFile created = document.createFile(mimeType, name);
        return created == null ? null : new DocumentFileFactory(context, created);
    }

    public DocumentFileFactory[] listFiles() {
        DocumentFile[] files = document.listFiles();
        DocumentFileFactory[] result = new DocumentFileFactory[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new DocumentFileFactory(context, files[i]);
        }
        return result;
    }

    public boolean delete() {
        return document.delete();
    }
}
