/*
 * Shrinks an image file and returns the path to use: GIFs and files of 100 KB or less keep their
 * own path. Other images get a scale factor from their bounds through getScaleType and
 * getSampleSize, are resized by scaleImg or, if that yields nothing, by a subsampled decode, and
 * are saved through BitmapUtil. Any failure returns the input path.
 */
package cn.xiaoneng.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.xiaoneng.utils.XNLOG;

import java.io.File;

/**
 * 图片压缩工具
 *
 */
public class ImageCompress {
    /**
     * 图片压缩
     * @param imagefile  原始图片地址
     * @return 新的图片地址
     */
    public static  String compressImageFile(String imagefile){
    	String resultfile = imagefile;
    	Bitmap cameraBitmap = null;
		BitmapFactory.Options bitop = new BitmapFactory.Options();
		bitop.inJustDecodeBounds = true;
		try{
			//本来图片是gif的就不压缩
			if(imagefile.endsWith("gif")){
				return imagefile;
			}
			//文件小于100k的不压缩
			File  file = new File(imagefile);
			long size = file.length();
			// 102400 bytes or less returns early; a missing file has length 0 and returns here
			// too.
			if(size <= 100*1024 ){
				return imagefile;
			}
			
			//获取原始图片的宽高
			BitmapFactory.decodeFile(imagefile, bitop);
			int originw = bitop.outWidth;
			int originh = bitop.outHeight;
			//根据原始图片的宽高（宽高比），计算图片压缩比例  即scale的值。 
			int scaletype = ImageCompress.getScaleType(originw, originh);
			// Example: 3000x2000 is type 0, its longer side 3000 exceeds 2560, so scale is 1.875
			// and scaleImg yields about 1600x1067.
			float scale = ImageCompress.getSampleSize(scaletype, originw, originh);
			
			try{
			     //根据压缩比例生成缩放后的图片
			     cameraBitmap = scaleImg(imagefile,scale,originw, originh);
			}catch(OutOfMemoryError e){
				 XNLOG.i("OutOfMemoryError","postFile,cameraBitmap 1");
			}
			//为了防止 scaleImg 方法生成图片失败，再次尝试生成图片
		    if(cameraBitmap == null ){
				// bitop still holds the bounds from the first decode; a sample size outside 1 to
				// 39 falls back to 1, a full-size decode.
				bitop.inSampleSize =  BitmapUtil.calculateInSampleSize(bitop, 800, 600);
				if(bitop.inSampleSize>0&&bitop.inSampleSize<40){
				}else{
					bitop.inSampleSize = 1;
				}
				try{
				  // Must be cleared, or decodeFile would only fill the bounds again and return no
				  // bitmap.
				  bitop.inJustDecodeBounds = false;
				  cameraBitmap =  BitmapFactory.decodeFile(imagefile, bitop);
				}catch(OutOfMemoryError e){
					return imagefile;
				}
			}
			//保存生成的图片，返回地址 
			String imgName = String.valueOf(System.currentTimeMillis()) + "as";
			resultfile = BitmapUtil.saveImg( file, cameraBitmap ,imgName);

			if(resultfile == null){
				 XNLOG.i("OutOfMemoryError","postFile,cameraBitmap 3");
				 return imagefile;
			}
			
		}catch (Exception e){
			XNLOG.i("OutOfMemoryError","postFile,cameraBitmap 4");
			return imagefile;
		}finally{
			 // Runs on every exit, so the bitmap is freed after BitmapUtil has written it and also
			 // after an early return.
			 if (null != cameraBitmap && !cameraBitmap.isRecycled()) {
                 cameraBitmap.recycle();
                 cameraBitmap = null;
			 }
		} 
		return resultfile;
    }
    
    /**
     * 根据原有的宽高，生成缩放后的图片
     */
    private static  Bitmap scaleImg(String filepath,float scale,int originWidth,int originHeight){
	 Bitmap smallbitmap = null;
     Matrix matrix = new Matrix(); 
	 try{
     matrix.postScale(1/scale, 1/scale); 
     Bitmap sourcebitmap = null;
     try{
        sourcebitmap = BitmapFactory.decodeFile(filepath);
     }catch(Exception e){
    	 XNLOG.i("OutOfMemoryError","postFile,sourcebitmap failed");
     }
     if(sourcebitmap == null){
    	return smallbitmap; 
     }
     smallbitmap = Bitmap.createBitmap(sourcebitmap, 0, 0, originWidth, originHeight, matrix, true);
	 }catch (Exception e){
		XNLOG.i("OutOfMemoryError","postFile,cameraBitmap 4");
		return null; 
	 }
     return smallbitmap;
    }
    
    
    /**
     * 根据原图的宽高，判断图片属于 1横高图、2宽矮图、0正常图，窄边不超过960的长条图为10。
     */
    private static int getScaleType(int originwidth,int originheight){
    	int scaletype = 0;  
    	 // A ratio above 3 marks a strip; exactly 3 stays type 0. Example: 1000x4000 is type 1,
    	 // 900x4000 is type 10.
    	 if( (float)originheight/(float)originwidth > 3) {
    		 // 1长条图
    		 if(originwidth>960){
    		     scaletype = 1;  
    		 }else{
    			 scaletype = 10;
    		 }
    		     
 		 }else if ( (float)originwidth/(float)originheight>3){
 			 // 2长宽图
 			 if(originheight > 960){
 				 scaletype = 2;  
 			 }else{
    			 scaletype = 10;
    		 }
 		 }
     return scaletype;
    }
    
    /**
     * 根据判断处理，压缩比例
     */
    private static float getSampleSize(int scaletype,int originwidth,int originheight){
    	float scalevalue = 0F;
    	float large = 0F;
	    // Type 10 is never scaled; type 0 is scaled by its longer side, types 1 and 2 by their
	    // shorter side, so a strip's thin edge is not shrunk further.
	    if( scaletype == 10 ){
		   //分辨率为960*nn   n很大  
		   return 1.0F;
	    }else if(scaletype == 0){
           if(originwidth >= originheight){
       		large = originwidth;
           }else{
        	large = originheight;
           }
	    }else if( scaletype == 1 || scaletype ==2 ){
		   //取短边，保证不会出现 短边很短的情况
		   if(originwidth>=originheight){
			   large = originheight;
		   }else{
			   large = originwidth;
		   } 

	    }       
            // Bands target 960, 1280 or 1600 pixels: 1200 gives 1.25 and becomes 960, 2000 gives
            // 1.5625 and becomes 1280, 4000 gives 2.5 and becomes 1600.
            if(large <= 960){ 
				scalevalue = 1.0F;
			}else if(large > 960 && large <= 1280 ){
				scalevalue = large/960F;         
			}else if(large > 1280 && large <= 2560 ){
			    scalevalue = large/1280F;           
			}else if(large >2560 ){
			    scalevalue = large/1600F;           
			}
    	return scalevalue;
    }
}
