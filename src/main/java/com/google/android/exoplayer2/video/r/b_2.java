/*
 * Receives buffers for the "application/x-camera-motion" format, decodes each 16-byte payload into
 * three floats, and hands them with an offset-adjusted timestamp to the listener set through
 * message 7. Reading runs from a(long, long) in a loop. The loop stops once the last buffer time p
 * is 100000 past the current position, or when no further buffer is returned. Resets from a(long,
 * boolean) and v() both go through z(), which clears p and notifies the listener.
 */
package com.google.android.exoplayer2.video.r;

import b.c.a.a.d0;
import b.c.a.a.d1.e_2;
import b.c.a.a.m1.g0;
import b.c.a.a.m1.u;
import b.c.a.a.s0;
import b.c.a.a.t;
import b.c.a.a.y;

import java.nio.ByteBuffer;

public class b_2 extends t {
    private final e_2 l;
    private a_2 o;
    private long p;
    private final u m;
    private long n;

    public b_2() {
        super(5);
        this.l = new e_2(1);
        this.m = new u();
    }

    @Override
    protected void a(d0[] formats, long offsetUs) {
        this.n = offsetUs;
    }

    @Override
    public int a(d0 format) {
        // Only this exact format string gets s0.a(4); every other format, including a null
        // format.i, gets s0.a(0).
        return "application/x-camera-motion".equals(format.i) ? s0.a(4) : s0.a(0);
    }

    @Override
    protected void a(long positionUs, boolean joining) {
        z();
    }

    @Override
    public void a(long positionUs, long elapsedRealtimeUs) {
        // Reads ahead until p reaches positionUs + 100000, e.g. position 2000000 keeps reading
        // until p >= 2100000.
        while (!h() && this.p < 100000L + positionUs) {
            this.l.clear();
            // Any result other than -4, or an end-of-stream buffer, ends this call.
            if (a(r(), this.l, false) == -4 && !this.l.isEndOfStream()) {
                this.l.b();
                e_2 buffer2 = this.l;
                this.p = buffer2.d;
                if (this.o != null) {
                    ByteBuffer data = buffer2.b;
                    g0.a(data);
                    float[] rotation = a(data);
                    if (rotation != null) {
                        a_2 listener2 = this.o;
                        g0.a(listener2);
                        listener2.a(this.p - this.n, rotation);
                    }
                }
            } else {
                return;
            }
        }
    }

    @Override
    public boolean d() {
        return h();
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public void a(int what, Object object) throws y {
        if (what == 7) {
            this.o = (a_2) object;
        } else {
            super.a(what, object);
        }
    }

    @Override
    protected void v() {
        z();
    }

    /**
     * Clearing p lets the read-ahead loop read again from the new position.
     */
    private void z() {
        this.p = 0;
        a_2 listener2 = this.o;
        if (listener2 != null) {
            listener2.a();
        }
    }

    private float[] a(ByteBuffer data) {
        // Any other remaining size is skipped; 16 bytes covers the 4-byte offset given to m plus
        // three 4-byte ints.
        if (data.remaining() != 16) {
            return null;
        }
        this.m.a(data.array(), data.limit());
        this.m.e(data.arrayOffset() + 4);
        float[] vector = new float[3];
        for (int i = 0; i < 3; i++) {
            vector[i] = Float.intBitsToFloat(this.m.k());
        }
        return vector;
    }
}
