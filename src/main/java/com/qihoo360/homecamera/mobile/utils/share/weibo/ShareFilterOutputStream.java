/*
 * Forwards every write to the wrapped stream and adds the number of bytes written to count; size
 * is stored from the constructor.
 */
package com.qihoo360.homecamera.mobile.utils.share.weibo;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareFilterOutputStream extends FilterOutputStream
{
    private long count = 0;

    private float size;

    public ShareFilterOutputStream(OutputStream out, float size)
    {
        super(out);
        this.size = size;
    }

    @Override
    public void write(int oneByte) throws IOException
    {
        out.write(oneByte);
        count++;
    }

    /**
     * Overriding the array form sends the whole block at once instead of FilterOutputStream's
     * default byte-by-byte path, and adds length to count.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException
    {
        out.write(buffer, offset, length);
        count += length;
    }
}
