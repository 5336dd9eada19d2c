/*
 * Shrinks bitmaps and saves them as JPEG files. scaleBitmap encodes the image, re-encodes it at
 * quality 50 if the result exceeds 1 MB, then decodes it with an integer sample size taken from
 * the width or height limit. compressToFile lowers the quality until the output fits a kilobyte
 * limit and writes it out. compressAndSave runs the two in that order.
 */
package com.quavora.jcloud.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p/>
 * 图片压缩
 */
public class ImageCompressor
{
  /**
   * 对图片进行压缩，先通过压缩质量压缩，再通过压缩尺寸
   *
   * @param bitmap    原图
   * @param widthLmt  最大宽度限制
   * @param heightLmt 最大高度限制
   * @return 压缩后的图片
   */
  public Bitmap scaleBitmap(Bitmap bitmap, float widthLmt, float heightLmt)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

    // 如果超过1M，则压缩
    if(out.toByteArray().length / 1024 > 1024)
    {
      out.reset();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
    }

    ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());

    BitmapFactory.Options newOpts = new BitmapFactory.Options();
    //开始读入图片，此时把options.inJustDecodeBounds 设为true
    newOpts.inJustDecodeBounds = true;
    newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
    Bitmap b = BitmapFactory.decodeStream(is, null, newOpts);
    newOpts.inJustDecodeBounds = false;
    int w = newOpts.outWidth;
    int h = newOpts.outHeight;
    int be;//be=1表示不缩放
    // Square images are scaled by width; a longer side within its limit falls through to be = 1.
    if(w >= h && w > widthLmt)
    {//如果宽度大的话根据宽度固定大小缩放
      // Example: a width of 3000 with a limit of 1000 gives be = 3, while a width of 1500 gives 1
      // after truncation, so it is not scaled.
      be = (int)(newOpts.outWidth / widthLmt);
    }
    else if(w < h && h > heightLmt)
    {//如果高度高的话根据高度固定大小缩放
      be = (int)(newOpts.outHeight / heightLmt);
    }
    else
    {
      be = 1;
    }
    if(be <= 0) be = 1;
    newOpts.inSampleSize = be;//设置缩放比例

    //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
    is = new ByteArrayInputStream(out.toByteArray());
    // The first stream was read to its end, so a fresh stream over the same bytes is decoded; the
    // decoder rounds inSampleSize down to a power of two.
    b = BitmapFactory.decodeStream(is, null, newOpts);
    return b;
  }

  public Bitmap loadBitmap(String srcPath)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = false;
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inSampleSize = 1;
    options.inPreferredConfig = Bitmap.Config.RGB_565;

    return BitmapFactory.decodeFile(srcPath, options);
  }

  public void compressAndSave(Bitmap bitmap, String desPath, float widthLmt, float heightLmt, int kbLmt) throws IOException
  {
    bitmap = scaleBitmap(bitmap, widthLmt, heightLmt);
    compressToFile(bitmap, desPath, kbLmt);
    Log.d("ImageFactory", "compress image: " + desPath);
  }

  public void compressToFile(Bitmap bitmap, String filePath, int kbSize) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int options = 100;
    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

    //循环判断如果压缩后图片是否大于kbSize,大于继续压缩
    while(baos.toByteArray().length / 1024 > kbSize && options > 0)
    {
      baos.reset();//重置baos即清空baos
      // Quality falls by 10 on each pass, so there are at most ten retries; at 0 the loop stops
      // and the result is written even if it is still above kbSize.
      options -= 10;
      bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
    }

    FileOutputStream fos = new FileOutputStream(filePath);
    fos.write(baos.toByteArray());
    fos.flush();
    fos.close();
  }
}
