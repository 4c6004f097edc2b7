/*
 * Runnable that shows an error toast through its BlobDownloadBridge host. Kind 0 reports an
 * unsupported file type and any other kind shows a generic retry message.
 */
package app.download;

import talnotro.gbwdm.pro.R;

public final class MessageRunnable implements Runnable
{
    public final int kind;
    public final BlobDownloadBridge host;
    
    public MessageRunnable(final BlobDownloadBridge host, final int kind) {
        this.kind = kind;
        this.host = host;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.host.showToast(this.host.context, R.string.unable_to_download_this_type_of_file);
                break;
            }
            default: {
                this.host.showToast(this.host.context, R.string.oops_something_went_wrong_try_again);
                break;
            }
        }
    }
}
