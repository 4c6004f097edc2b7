/*
 * Decodes an Aztec symbol from an image's matrix. The detector is run with flag false, and again
 * with true only if that first pass yields no decoded result. The decoded text, raw bytes and
 * corner points become a result tagged AZTEC, and byte segments and error correction level are
 * attached when present. Points are also reported to a callback found in the hints map. Any
 * failure leaves through sneakyThrow, so the interface methods need not declare the checked h_2
 * and d_2.
 */
package app.barcode.reader;

import androidx.appcompat.widget.c0_2;

import java.util.List;
import java.util.Map;

import o3.c_2;
import o3.d_2;
import o3.h_2;
import o3.j_2;
import o3.l_2;
import o3.m_2;
import o3.n_2;
import o3.o_2;

import u3.b_2;
import u3.e_2;

public final class AztecReader implements j_2
{
    @Override
    public final l_2 a(final c0_2 image) {
        // Delegates with no hints, so no point callback is notified.
        return this.b(image, null);
    }
    
    @Override
    public final l_2 b(final c0_2 image, final Map map) {
        try {
            final b_2 matrix = image.h();
            final r3.a_2 detector = new r3.a_2(matrix);
            e_2 decoded = null;
            n_2[] points = null;
            // Errors from the first pass are kept rather than thrown, so the second pass can still
            // run and the first error can be rethrown if it also fails.
            h_2 notFoundError = null;
            d_2 formatError = null;
            try {
                final AztecDetectorResult detectorResult = detector.a(false);
                // Points are read before decoding, so a decode failure still leaves this pass's
                // points assigned until the second pass replaces them.
                points = (n_2[])detectorResult.c;
                decoded = new q3.a_2().a(detectorResult);
            }
            catch (final h_2 ex) {
                notFoundError = ex;
            }
            catch (final d_2 ex) {
                formatError = ex;
            }
            // Retry with the mirrored image; report the first failure if both attempts fail
            if (decoded == null) {
                try {
                    final AztecDetectorResult detectorResult = detector.a(true);
                    points = (n_2[])detectorResult.c;
                    decoded = new q3.a_2().a(detectorResult);
                }
                catch (final h_2 | d_2 ex) {
                    // Each try stops at its first exception, so at most one of the two saved
                    // errors is set; a not-found error is checked first.
                    if (notFoundError != null) {
                        throw notFoundError;
                    }
                    if (formatError != null) {
                        throw formatError;
                    }
                    // Reached only when the first pass set neither saved error.
                    throw ex;
                }
            }
            // The callback is optional: a null map or a missing entry skips point reporting.
            if (map != null) {
                final o_2 callback = (o_2)map.get(c_2.NEED_RESULT_POINT_CALLBACK);
                if (callback != null) {
                    for (final n_2 point : points) {
                        callback.a(point);
                    }
                }
            }
            final String text = decoded.b;
            final byte[] rawBytes = decoded.a;
            final o3.a_2 format = o3.a_2.AZTEC;
            System.currentTimeMillis();
            final l_2 result = new l_2(text, rawBytes, points, format, 0);
            final List byteSegments = decoded.c;
            // Metadata is attached only when the decoder supplied it, so absent values never
            // appear as keys.
            if (byteSegments != null) {
                result.b(m_2.BYTE_SEGMENTS, byteSegments);
            }
            final String errorCorrectionLevel = decoded.d;
            if (errorCorrectionLevel != null) {
                result.b(m_2.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
            }
            return result;
        }
        catch (final Throwable thrown) {
            // sneakyThrow throws by itself, so this throw only satisfies the compiler and is never
            // reached.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * The reader has no fields, so a reset has nothing to clear.
     */
    @Override
    public final void c() {
    }
    
    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased and checks nothing, so the original throwable is thrown
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T)thrown;
    }
}
