/*
 * Holds one download task in memory as a plain mutable bean: public fields plus matching getters
 * and setters that return and store values unchanged, with no validation, copying or locking.
 * Per-part bookkeeping sits in two fixed sets of 32 numbered fields, a percentage (partState) and
 * a byte count (partProgress), where the same number names the same part. The class does not tie
 * partCount to how many numbered fields are in use. It also does not keep status, progress and the
 * byte counts consistent with each other; whoever sets them decides that. A new instance starts
 * with every number at zero and every string null.
 */
package app.model;

/**
 * One download task, one row of downloadTasksTBL.
 */
public class DownloadInfo {
    /** dId */
    public int id;
    /** dFileName */
    public String fileName;
    /** file URL */
    public String url;
    /** folder tree URI (SAF) */
    public String uri;
    /** total size in bytes, 0 when unknown */
    public long totalSize;
    /** dDownloadedBytes */
    public long downloadedBytes;
    /** dCurrentStatus: 0 deleted, 1 queued, 2 downloading, 3 starting, 4 paused, 5 error, 6 waiting for network, 7 complete */
    public int status;
    /** dCurrentProgress, percent */
    public int progress;
    /** dDownloadSpeed column text */
    public String speed;
    /** dTimeLeft column text */
    public String timeLeft;
    /** dWhichError */
    public String errorName;
    /** 1 when the server answers ranges with 206 */
    public int resumable;
    /** "Resumable" / "Unresumable" */
    public String resumeLabel;
    /** dSegmentsForDownloadTask: 1, 2, 4, 6, 8, 16 or 32 */
    public int partCount;
    /** dChunkMode: 0 known size (ranged parts), 1 unknown size (one stream) */
    public int mode;
    /** user agent sent with every request */
    public String userAgent;
    /** page the download came from */
    public String pageUrl;
    /** MIME type */
    public String mimeType;
    /** Content-Disposition of a browser download, not stored */
    public String contentDisposition;
    /** dTPBn: percent done inside part n */
    public int partState1;
    /**
     * partState2 through partState32 each hold the same percentage, each for its own part number;
     * partStateN pairs with partProgressN below, and together they describe one part.
     */
    public int partState2;
    public int partState3;
    public int partState4;
    public int partState5;
    public int partState6;
    public int partState7;
    public int partState8;
    public int partState9;
    public int partState10;
    public int partState11;
    public int partState12;
    public int partState13;
    public int partState14;
    public int partState15;
    public int partState16;
    public int partState17;
    /**
     * The 32 numbered fields match the largest partCount listed above; a task with fewer parts
     * leaves the higher-numbered fields with no part behind them.
     */
    public int partState18;
    public int partState19;
    public int partState20;
    public int partState21;
    public int partState22;
    public int partState23;
    public int partState24;
    public int partState25;
    public int partState26;
    public int partState27;
    public int partState28;
    public int partState29;
    public int partState30;
    public int partState31;
    public int partState32;
    /** dTSSn: bytes done inside part n, counted from the part's start */
    public long partProgress1;
    /**
     * These fields are long, unlike the int percentages, because a single part of a large file can
     * hold more than 2,147,483,647 bytes.
     */
    public long partProgress2;
    public long partProgress3;
    public long partProgress4;
    public long partProgress5;
    public long partProgress6;
    public long partProgress7;
    public long partProgress8;
    public long partProgress9;
    public long partProgress10;
    public long partProgress11;
    public long partProgress12;
    public long partProgress13;
    public long partProgress14;
    public long partProgress15;
    public long partProgress16;
    /**
     * Example: a part spanning bytes 1000 to 1999 with 250 bytes written has partProgress 250, not
     * 1250, because the count starts at the part's own first byte; its partState is 25.
     */
    public long partProgress17;
    public long partProgress18;
    public long partProgress19;
    public long partProgress20;
    public long partProgress21;
    public long partProgress22;
    public long partProgress23;
    public long partProgress24;
    public long partProgress25;
    public long partProgress26;
    public long partProgress27;
    public long partProgress28;
    public long partProgress29;
    public long partProgress30;
    public long partProgress31;
    /**
     * The class never sums these fields; downloadedBytes is a separate field that is set on its
     * own.
     */
    public long partProgress32;

    /**
     * Leaves status at 0, the value listed as deleted, partCount and mode at 0, and every String
     * null until set.
     */
    public DownloadInfo() {
    }

    /**
     * Each accessor below only reads or writes its own field, and none locks; an instance shared
     * between threads gets no visibility guarantee from this class.
     */
    public int getId() {
        return id;
    }

    /**
     * Nothing here stops two objects from holding the same id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Null or empty names are accepted; the name is not checked against the URL or the MIME type.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stored as raw text, not parsed or normalised.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The source url and the destination folder uri are kept apart, and nothing here checks which
     * one is which.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * 0 stands for an unknown size, so any percentage worked out as downloadedBytes / totalSize
     * has to check for zero first.
     */
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Setting this does not update progress. With 50 of 200 bytes done, progress stays at its old
     * value until it is set to 25 on its own.
     */
    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted. setStatus(4) marks the task paused under the listed codes, and
     * setStatus(8) is stored as well, though no code is listed for it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Not derived from the byte counts; a value above 100 is stored as given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSpeed() {
        return speed;
    }

    /**
     * Display text, stored and returned without parsing.
     */
    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getErrorName() {
        return errorName;
    }

    /**
     * Left in place when status changes, so an old error name stays until it is overwritten.
     */
    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    public int getResumable() {
        return resumable;
    }

    /**
     * The int flag and resumeLabel are set separately, and nothing here keeps them in agreement.
     */
    public void setResumable(int resumable) {
        this.resumable = resumable;
    }

    public String getResumeLabel() {
        return resumeLabel;
    }

    public void setResumeLabel(String resumeLabel) {
        this.resumeLabel = resumeLabel;
    }

    public int getPartCount() {
        return partCount;
    }

    /**
     * Changing the count neither clears nor moves the numbered part fields. Lowering it from 8 to
     * 4 leaves partState5 to partState8 holding their old values.
     */
    public void setPartCount(int partCount) {
        this.partCount = partCount;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Switching mode leaves the part fields unchanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Stored as given; a null value is kept as null.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Not checked against the file name's extension.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    /**
     * Setting this changes no other field.
     */
    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    /**
     * Part 1 accessors. The class has no indexed accessor, so reaching part n means calling the
     * methods whose names carry that number.
     */
    public int getPartState1() {
        return partState1;
    }

    public void setPartState1(int partState1) {
        this.partState1 = partState1;
    }

    public int getPartState2() {
        return partState2;
    }

    public void setPartState2(int partState2) {
        this.partState2 = partState2;
    }

    public int getPartState3() {
        return partState3;
    }

    public void setPartState3(int partState3) {
        this.partState3 = partState3;
    }

    public int getPartState4() {
        return partState4;
    }

    public void setPartState4(int partState4) {
        this.partState4 = partState4;
    }

    public int getPartState5() {
        return partState5;
    }

    public void setPartState5(int partState5) {
        this.partState5 = partState5;
    }

    public int getPartState6() {
        return partState6;
    }

    public void setPartState6(int partState6) {
        this.partState6 = partState6;
    }

    public int getPartState7() {
        return partState7;
    }

    public void setPartState7(int partState7) {
        this.partState7 = partState7;
    }

    public int getPartState8() {
        return partState8;
    }

    /**
     * Part 8 is the highest part in use when partCount is 8.
     */
    public void setPartState8(int partState8) {
        this.partState8 = partState8;
    }

    public int getPartState9() {
        return partState9;
    }

    public void setPartState9(int partState9) {
        this.partState9 = partState9;
    }

    public int getPartState10() {
        return partState10;
    }

    public void setPartState10(int partState10) {
        this.partState10 = partState10;
    }

    public int getPartState11() {
        return partState11;
    }

    public void setPartState11(int partState11) {
        this.partState11 = partState11;
    }

    public int getPartState12() {
        return partState12;
    }

    public void setPartState12(int partState12) {
        this.partState12 = partState12;
    }

    public int getPartState13() {
        return partState13;
    }

    public void setPartState13(int partState13) {
        this.partState13 = partState13;
    }

    public int getPartState14() {
        return partState14;
    }

    public void setPartState14(int partState14) {
        this.partState14 = partState14;
    }

    public int getPartState15() {
        return partState15;
    }

    public void setPartState15(int partState15) {
        this.partState15 = partState15;
    }

    public int getPartState16() {
        return partState16;
    }

    /**
     * Part 16 is the last one filled when partCount is 16.
     */
    public void setPartState16(int partState16) {
        this.partState16 = partState16;
    }

    public int getPartState17() {
        return partState17;
    }

    public void setPartState17(int partState17) {
        this.partState17 = partState17;
    }

    public int getPartState18() {
        return partState18;
    }

    public void setPartState18(int partState18) {
        this.partState18 = partState18;
    }

    public int getPartState19() {
        return partState19;
    }

    public void setPartState19(int partState19) {
        this.partState19 = partState19;
    }

    public int getPartState20() {
        return partState20;
    }

    public void setPartState20(int partState20) {
        this.partState20 = partState20;
    }

    public int getPartState21() {
        return partState21;
    }

    public void setPartState21(int partState21) {
        this.partState21 = partState21;
    }

    public int getPartState22() {
        return partState22;
    }

    public void setPartState22(int partState22) {
        this.partState22 = partState22;
    }

    public int getPartState23() {
        return partState23;
    }

    public void setPartState23(int partState23) {
        this.partState23 = partState23;
    }

    public int getPartState24() {
        return partState24;
    }

    public void setPartState24(int partState24) {
        this.partState24 = partState24;
    }

    /**
     * Parts 17 to 32 are reached only when partCount is 32.
     */
    public int getPartState25() {
        return partState25;
    }

    public void setPartState25(int partState25) {
        this.partState25 = partState25;
    }

    public int getPartState26() {
        return partState26;
    }

    public void setPartState26(int partState26) {
        this.partState26 = partState26;
    }

    public int getPartState27() {
        return partState27;
    }

    public void setPartState27(int partState27) {
        this.partState27 = partState27;
    }

    public int getPartState28() {
        return partState28;
    }

    public void setPartState28(int partState28) {
        this.partState28 = partState28;
    }

    public int getPartState29() {
        return partState29;
    }

    public void setPartState29(int partState29) {
        this.partState29 = partState29;
    }

    public int getPartState30() {
        return partState30;
    }

    public void setPartState30(int partState30) {
        this.partState30 = partState30;
    }

    public int getPartState31() {
        return partState31;
    }

    public void setPartState31(int partState31) {
        this.partState31 = partState31;
    }

    /**
     * Part 32 is the last percentage field.
     */
    public int getPartState32() {
        return partState32;
    }

    public void setPartState32(int partState32) {
        this.partState32 = partState32;
    }

    /**
     * The byte-count accessors start here; they take and return long, so part sizes above the int
     * range pass through unchanged.
     */
    public long getPartProgress1() {
        return partProgress1;
    }

    public void setPartProgress1(long partProgress1) {
        this.partProgress1 = partProgress1;
    }

    public long getPartProgress2() {
        return partProgress2;
    }

    public void setPartProgress2(long partProgress2) {
        this.partProgress2 = partProgress2;
    }

    public long getPartProgress3() {
        return partProgress3;
    }

    public void setPartProgress3(long partProgress3) {
        this.partProgress3 = partProgress3;
    }

    public long getPartProgress4() {
        return partProgress4;
    }

    public void setPartProgress4(long partProgress4) {
        this.partProgress4 = partProgress4;
    }

    public long getPartProgress5() {
        return partProgress5;
    }

    public void setPartProgress5(long partProgress5) {
        this.partProgress5 = partProgress5;
    }

    public long getPartProgress6() {
        return partProgress6;
    }

    public void setPartProgress6(long partProgress6) {
        this.partProgress6 = partProgress6;
    }

    public long getPartProgress7() {
        return partProgress7;
    }

    public void setPartProgress7(long partProgress7) {
        this.partProgress7 = partProgress7;
    }

    public long getPartProgress8() {
        return partProgress8;
    }

    public void setPartProgress8(long partProgress8) {
        this.partProgress8 = partProgress8;
    }

    /**
     * Part 9 byte count, measured from that part's start.
     */
    public long getPartProgress9() {
        return partProgress9;
    }

    public void setPartProgress9(long partProgress9) {
        this.partProgress9 = partProgress9;
    }

    public long getPartProgress10() {
        return partProgress10;
    }

    public void setPartProgress10(long partProgress10) {
        this.partProgress10 = partProgress10;
    }

    public long getPartProgress11() {
        return partProgress11;
    }

    public void setPartProgress11(long partProgress11) {
        this.partProgress11 = partProgress11;
    }

    public long getPartProgress12() {
        return partProgress12;
    }

    public void setPartProgress12(long partProgress12) {
        this.partProgress12 = partProgress12;
    }

    public long getPartProgress13() {
        return partProgress13;
    }

    public void setPartProgress13(long partProgress13) {
        this.partProgress13 = partProgress13;
    }

    public long getPartProgress14() {
        return partProgress14;
    }

    public void setPartProgress14(long partProgress14) {
        this.partProgress14 = partProgress14;
    }

    public long getPartProgress15() {
        return partProgress15;
    }

    public void setPartProgress15(long partProgress15) {
        this.partProgress15 = partProgress15;
    }

    /**
     * Part 16 byte count; with 16 parts it is the last one in use.
     */
    public long getPartProgress16() {
        return partProgress16;
    }

    public void setPartProgress16(long partProgress16) {
        this.partProgress16 = partProgress16;
    }

    public long getPartProgress17() {
        return partProgress17;
    }

    public void setPartProgress17(long partProgress17) {
        this.partProgress17 = partProgress17;
    }

    public long getPartProgress18() {
        return partProgress18;
    }

    public void setPartProgress18(long partProgress18) {
        this.partProgress18 = partProgress18;
    }

    public long getPartProgress19() {
        return partProgress19;
    }

    public void setPartProgress19(long partProgress19) {
        this.partProgress19 = partProgress19;
    }

    public long getPartProgress20() {
        return partProgress20;
    }

    public void setPartProgress20(long partProgress20) {
        this.partProgress20 = partProgress20;
    }

    public long getPartProgress21() {
        return partProgress21;
    }

    public void setPartProgress21(long partProgress21) {
        this.partProgress21 = partProgress21;
    }

    public long getPartProgress22() {
        return partProgress22;
    }

    public void setPartProgress22(long partProgress22) {
        this.partProgress22 = partProgress22;
    }

    public long getPartProgress23() {
        return partProgress23;
    }

    public void setPartProgress23(long partProgress23) {
        this.partProgress23 = partProgress23;
    }

    /**
     * Part 24 byte count, used only when partCount is 32.
     */
    public long getPartProgress24() {
        return partProgress24;
    }

    public void setPartProgress24(long partProgress24) {
        this.partProgress24 = partProgress24;
    }

    public long getPartProgress25() {
        return partProgress25;
    }

    public void setPartProgress25(long partProgress25) {
        this.partProgress25 = partProgress25;
    }

    public long getPartProgress26() {
        return partProgress26;
    }

    public void setPartProgress26(long partProgress26) {
        this.partProgress26 = partProgress26;
    }

    public long getPartProgress27() {
        return partProgress27;
    }

    public void setPartProgress27(long partProgress27) {
        this.partProgress27 = partProgress27;
    }

    public long getPartProgress28() {
        return partProgress28;
    }

    public void setPartProgress28(long partProgress28) {
        this.partProgress28 = partProgress28;
    }

    public long getPartProgress29() {
        return partProgress29;
    }

    public void setPartProgress29(long partProgress29) {
        this.partProgress29 = partProgress29;
    }

    public long getPartProgress30() {
        return partProgress30;
    }

    public void setPartProgress30(long partProgress30) {
        this.partProgress30 = partProgress30;
    }

    public long getPartProgress31() {
        return partProgress31;
    }

    public void setPartProgress31(long partProgress31) {
        this.partProgress31 = partProgress31;
    }

    /**
     * Part 32 byte count, the last numbered field of the class.
     */
    public long getPartProgress32() {
        return partProgress32;
    }

    /**
     * Like every setter here, it stores the value without checking it against the part's size or
     * against totalSize.
     */
    public void setPartProgress32(long partProgress32) {
        this.partProgress32 = partProgress32;
    }
}
