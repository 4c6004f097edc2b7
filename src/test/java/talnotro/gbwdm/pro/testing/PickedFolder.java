package talnotro.gbwdm.pro.testing;

import android.net.Uri;
import java.io.File;
import java.nio.file.Files;
import localdocs.LocalDocumentsProvider;
import org.robolectric.Robolectric;

/** The host's answer to OPEN_DOCUMENT_TREE in tests: a fresh local folder behind the stand-in documents provider. */
public final class PickedFolder {
	public final File dir;
	public final Uri treeUri;

	public PickedFolder() throws Exception {
		dir = Files.createTempDirectory("picked").toFile();
		LocalDocumentsProvider.setRoot(dir);
		Robolectric.setupContentProvider(LocalDocumentsProvider.class, LocalDocumentsProvider.AUTHORITY);
		treeUri = LocalDocumentsProvider.treeUri();
	}
}
