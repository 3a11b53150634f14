/*
 * A multipart HTTP entity whose writeTo sends its parts through a ShareFilterOutputStream, passing
 * the accumulated progress as that stream's size. addProgress adds to progress before writing.
 */
package com.qihoo360.homecamera.mobile.utils.share.weibo;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ShareMultipartEntity extends MultipartEntity
{
    private float progress = 0;

    /**
     * progress is a float, so large long totals lose precision when added.
     */
    public void addProgress(long i)
    {
        progress += i;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException
    {
        try
        {
            // An IOException is printed and rethrown, so the caller sees the failed write.
            super.writeTo(new ShareFilterOutputStream(outstream, progress));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }
}
