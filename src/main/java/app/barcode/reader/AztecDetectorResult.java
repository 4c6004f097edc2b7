/*
 * Holds a detection result: the matrix and corner points go to the superclass with a fixed tag,
 * and three extra values are kept alongside them.
 */
package app.barcode.reader;

import androidx.appcompat.widget.c0_2;

import o3.n_2;

import u3.b_2;

public final class AztecDetectorResult extends c0_2
{
    public final boolean d;
    public final int e;
    public final int f;
    
    public AztecDetectorResult(final b_2 matrix, final n_2[] points, final boolean d, final int e, final int f) {
        super(matrix, 23, points);
        this.d = d;
        this.e = e;
        this.f = f;
    }
}
