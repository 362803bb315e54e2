/*
 * Draws a progress bar. The load-bar bitmap is shown up to the current fraction, a rotating marker
 * bitmap sits at the fill edge, and an offscreen text view shows the percentage and an optional
 * status line. Progress comes from setPercent, either from outside code or from a background loop
 * started by playInfinity. That loop cycles from 0 to 1 until stop sets the shared isEnd flag or
 * cancels the task. setImage must be called before the view first draws, because draw reads both
 * bitmaps without checking them.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClippingImageView extends View{

    
    LinearLayout layout;
    TextView textView;
    /**
     * Drawn clipped to the fill width; it is null until setImage is called.
     */
    private Bitmap loadBar;
    private Bitmap devider;
    /**
     * Fraction of the bar to fill, expected in 0..1; draw scales widths, rotation, alpha and the
     * shown percentage by it.
     */
    private float percent;
    /**
     * Kept across calls: setPercent replaces it only with a non-null value, so a null argument
     * leaves the last status on screen.
     */
    private String status;
    public enum ProgressState{
    	NONE,
    	INFINITY,
    	CONTROLL
    };
    ProgressState progressState = ProgressState.NONE;
    
    private AsyncTask<Object, Float, Object> progressTask = null;
    /**
     * Read and written only under this view's monitor, shared by the UI thread and the background
     * loop.
     */
    Boolean isEnd = false;
    
    public ClippingImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClippingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClippingImageView(Context context) {
        super(context);
        init();
    }

    /**
     * The TextView lives in a LinearLayout that is never attached to a window; the manual measure
     * and layout give it bounds so layout.draw can paint it straight onto this view's canvas.
     */
    private void init(){
        textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        textView.setTextColor(Color.BLACK);
        textView.setVisibility(View.VISIBLE);
        textView.setTextSize(14);
        textView.setText("");
        
        layout = new LinearLayout(getContext());
        layout.addView(textView);
        layout.measure(0, 0);
        layout.layout(0, 0, 4000, 4000);
        status = null;
    }
    
    
    /**
     * The loop is stopped only in INFINITY state. Once layout is null, draw skips the text part.
     */
    public void Destroy(){

    	if (ProgressState.INFINITY == this.progressState)
    		stop();
    	
    	if(null != layout){
        	layout.removeAllViews();
        	layout = null;
    		textView = null;
    	}
    }
    
    
    public void setImage(@NonNull Bitmap loadBar, @NonNull Bitmap devider){
        // Clears the skip-drawing flag a plain View may have set, so draw runs and the bitmaps
        // appear.
        setWillNotDraw(false);
        this.devider = devider;
        this.loadBar = loadBar;
    }
    
    @Override
    public void draw(final Canvas canvas){
        // For example, a 400 px wide view at percent 0.25 fills 100 px.
        int fillWidth = (int)(getWidth() * percent);
        
        // Takes the same fraction of the source bitmap and stretches it to the fill area, so the
        // image is cut off rather than squeezed.
        Rect src = new Rect(0, 0, (int)(loadBar.getWidth() * percent), loadBar.getHeight());
        Rect dst = new Rect( 0, 0, fillWidth, getHeight());
        canvas.drawBitmap(loadBar, src, dst, null);

        // Centres the marker horizontally on the fill edge and vertically in the view.
        int translatePosX = fillWidth - (int)(devider.getWidth() * 0.5f);
        int translatePosY = (int)(getHeight() * 0.5f) - (int)(devider.getHeight() * 0.5f) ;
        
        Paint p = new Paint();
        float fadeRange = 0.2f;
        // Alpha rises over the first 0.2 and falls over the last 0.2. At 0.9, alpha is 0.1, a is
        // 0.5 and the paint alpha is 127. At 0.5, a is capped at 1 and the alpha is 255.
        float alpha = percent >= 0.8f ? 1.0f - percent : percent;   // в конце прозрачность снижаем плавной
        float a = Math.min(alpha, fadeRange)/fadeRange;                         // коэффициент прозранчости для крутяшки           
        p.setAlpha((int)(255 * a));
        Matrix m=new Matrix();
        // Two full turns over the whole bar; it rotates about the bitmap centre before being moved
        // into place.
        m.preRotate(360 * percent * 2, devider.getWidth() * 0.5f, devider.getHeight() * 0.5f);
        m.postTranslate(translatePosX, translatePosY);

        canvas.drawBitmap(devider, m, p);
        if (null != layout){
            canvas.translate(translatePosX + devider.getWidth(), translatePosY);
        
            // At 0.456 this shows "45%", since the cast truncates.
            String str = String.valueOf((int)(100 * percent)) + "%";
            if (null != status)
                str += "\n" + status;
            
    		textView.setText(str);
    		layout.draw(canvas);
        }
    }
    
    public ProgressState getStateProgress(){
    	return this.progressState;
    }
    
    /**
     * INFINITY hides the percentage text. CONTROLL shows it again and stops any running loop, so
     * outside calls to setPercent drive the bar.
     */
    public void changeStateProgress(ProgressState state){
    	if (state == this.progressState)
    		return;
    	
    	synchronized (this.progressState){
    		this.progressState = state;
    	}
    	
    	switch (this.progressState){
    	case INFINITY:
    		textView.setVisibility(View.GONE);
    		break;
    	case CONTROLL:
    		textView.setVisibility(View.VISIBLE);
			stop();
    		break;
		default:
			break;
    	}
    	
    }
    
    /**
     * invalidate schedules a redraw. The view does not clamp the value.
     */
    public void setPercent(float percent, String status){
        this.percent = percent;
        if(null != status)
            this.status = status;
        invalidate();
    }
    public void stop(){
    	// The background loop polls this flag and its own cancellation after each step, so a
    	// loop stopped here ends even if playInfinity clears the flag before the loop sees it.
    	synchronized (this) {
			isEnd = true;
		}
        if (null != progressTask)
            progressTask.cancel(false);
        progressTask = null;
    }
    public void playInfinity()
    {
    	changeStateProgress(ProgressState.INFINITY);
    	
    	synchronized (this) {
			isEnd = false;
		}
    	
    	
        // An AsyncTask runs only once, so a new one is built and started when none exists or the
        // last one finished; a running one just goes on.
        AsyncTask.Status st = AsyncTask.Status.FINISHED;
        if(null != progressTask)
            st = progressTask.getStatus();
        
        if(st == AsyncTask.Status.FINISHED){
            progressTask = new AsyncTask<Object, Float, Object>() {
            	float _percent;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    _percent = 0.0f;
                }
                @Override
                protected Object doInBackground(Object... params) {
                    while (true) {
                    	long startTime = SystemClock.uptimeMillis();
                    	try
                    	{
							Thread.sleep(30);
						} 
                    	catch (InterruptedException e) {
							e.printStackTrace();
						}
                    	long endTime = SystemClock.uptimeMillis();
                    	
                    	// Progress tracks real elapsed time: 30 ms gives 30/100·0.03 = 0.009, so
                    	// one cycle takes about 111 steps, roughly 3.3 s.
                    	_percent += (endTime - startTime) / 100f * 0.03f;
                    	// Once the value passes 1, the bar restarts from empty.
                    	_percent = _percent > 1.0f ? 0.0f : _percent;
                        publishProgress(_percent);
                        
                        synchronized (ClippingImageView.this) {
                        	 if (isEnd || isCancelled()){
	                        	 // Resets the bar to empty before the loop ends (a cancelled task's update is dropped).
	                        	 publishProgress(0.0f);
	                             break;
	                         }
						}
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                }
                @Override
                protected void onProgressUpdate(Float... values) {
                    super.onProgressUpdate(values);
                    setPercent(values[0], null);
                }
            }; 
            Utils.executeAsyncTask(progressTask, new Object());
        }
    }
}
