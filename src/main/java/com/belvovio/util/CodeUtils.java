/*
 * Draws a four-digit numeric captcha as a 140 by 80 bitmap and keeps the digits so an answer can
 * be checked. A caller gets the shared instance, calls createRandomBitmap to make a new code and
 * image, then calls getCode to read the digits of the latest image.
 */
package com.belvovio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CodeUtils {
    
    private static final char[] CHARS = new char[] { 
            '1','2','3','4','5','6','7','8','9','0'
            };  
    private static final int CodeLength = 4;//随机数长度
    private static final int base_padding_top = 45;//指定图片到画布的上边缘距离
    /**
     * Not final because createRandomBitmap uses it as the running x position of the next digit.
     */
    private static  int base_padding_left = 20;//字符左边距
    private static final int random_padding_top = 10;//图片随机上边距范围
    private static final int random_padding_left = 23;//字符间距
    private static final int HEIGHT = 80;//画布高度
    private static final int WIDTH = 140;//画布宽度
    private static final int LineNumber = 8;//干扰线数量
    private static final int FontSize = 40;
    private static CodeUtils bmpCode;
    /**
     * Null until createRandomBitmap first runs; each call replaces it.
     */
    private String code;
    private static Random random = new Random(); 
    /**
     * 获取单例
     * @return
     */
    public static CodeUtils getInstance(){
    	if(bmpCode==null){
    		bmpCode=new CodeUtils();
    	}
    	return bmpCode;
    }
    /**
     * 生成图片
     * @return
     */
    public  Bitmap createRandomBitmap(){
        float temp = 0;
        code = createRandomText();
        Bitmap image=Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(image);
        canvas.drawColor(Color.WHITE); 
        
        Paint paint=new Paint();
        paint.setTextSize(FontSize);

        // Reset on every call; otherwise each new image would start its digits where the previous
        // image ended.
        base_padding_left=20;
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(RandomColor());
            paint.setFakeBoldText(false);
            // nextInt(11)/10f gives 0.0 to 1.0 in tenths, and the sign flip below widens the range
            // to -1.0 to 1.0.
            temp = random.nextInt(11)/10f;//随机正负
            if(!random.nextBoolean()){
                temp = -temp;
            }
            paint.setTextSkewX( temp);//设置斜度
            // The baseline y is 45 plus 0 to 9, so it falls between 45 and 54 on the 80-pixel-high
            // canvas.
            int padding_top =( random.nextInt(random_padding_top) + base_padding_top);
            canvas.drawText(code.charAt(i)+"", base_padding_left, padding_top, paint);
            // With the 23-pixel step, the four digits start at x = 20, 43, 66 and 89.
            base_padding_left+=random_padding_left;
        }
       for (int i = 0; i < LineNumber; i++){
            // Lines are drawn after the digits so they cross over them. mdrawLine changes the
            // paint colour, which cannot affect the digits because each digit sets its own colour
            // first.
            mdrawLine(canvas, paint);
        }
       canvas.save( Canvas.ALL_SAVE_FLAG );  
       canvas.restore(); 
     return image;
    }
    /**
     * 返回验证码
     * @return
     */
    public String getCode(){
    	return code;
    }
    
    /**
     * 随机生成4位数字
     * @return
     */
    private   static String createRandomText() {  
        final StringBuilder buffer = new StringBuilder();  
        for (int i = 0; i < CodeLength; i++) {  
            buffer.append(CHARS[random.nextInt(CHARS.length)]);  
        } 
        System.out.println("CodeUtils:"+buffer.toString());
        return buffer.toString();  
    }  
    
    /**
     * 画干扰线
     * @param cs
     * @param paint
     */
    private void mdrawLine(Canvas cs ,Paint paint){
    	paint.setColor( Color.parseColor("#fff66a2e"));
    	int startX = random.nextInt(WIDTH);
    	int startY = random.nextInt(HEIGHT);
    	
    	int stopX = random.nextInt(WIDTH);
    	int stopY = random.nextInt(HEIGHT);
    	cs.drawLine(startX, startY, stopX, stopY, paint);
    }
      
    /**
     * 随机产生颜色
     * @return
     */
    private int RandomColor(){
		int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);
        return  Color.rgb(red, green, blue);
	}
   
}
