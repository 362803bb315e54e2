/*
 * Builds a full-screen overlay with an animated clock and sandglass, attaches it to a parent view
 * group, and switches its visibility on request. The constructor calls createWaiting, which picks
 * one of two drawable and animation sets from the game's "GameShortVariant" string, scales the
 * images from the screen size and places them on either side of the screen centre. showWaiting and
 * blockWaiting drive the private show and hide helpers, which keep visiblewaitingPanel in step
 * with the panel's visibility. While blocked, show requests are ignored, and destroy detaches the
 * panel and clears the reference.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalbelio.doodleeverything.Game;

public class WaitingScreen
{
	private static final String TAG =   "WaitingScreen";
    private static final String BACK_COLOR_WAITING_SCREEN = "#77221133";
    private static final String NAME_DRAWABLE_ROUND_SIMPLE_CLOCK = "round_the_clock";
    private static final String NAME_DRAWABLE_ROUND_EXTERNAL_CLOCK = "round_the_clock_pixel";
    private static final String NAME_DRAWABLE_SAND_SIMPLE_CLOCK = "sandglass";
    private static final String NAME_DRAWABLE_SAND_EXTERNAL_CLOCK = "sandglass_pixel";
    private static final String NAME_DRAWABLE_SMALL_ARROW_SIMPLE = "small_arrow";
    private static final String NAME_DRAWABLE_SMALL_ARROW_EXTERNAL = "small_arrow_pixel";
    private static final String NAME_DRAWABLE_BIG_ARROW_SIMPLE = "big_arrow";
    private static final String NAME_DRAWABLE_BIG_ARROW_EXTERNAL = "big_arrow_pixel";
    private static final String NAME_ANIM_SMALL_ARROW = "small_arrow_anim";
    private static final String NAME_ANIM_SMALL_ARROW_EXTERNAL = "small_arrow_anim_pixel";
    private static final String NAME_ANIM_BIG_ARROW = "big_arrow_anim";
    private static final String NAME_ANIM_BIG_ARROW_EXTERNAL = "big_arrow_anim_pixel";
    private static final String NAME_ANIM_SAND_GLASS = "sand_glass_anim";
    
    private static final void Log(String msg){
        android.util.Log.e(TAG,msg);
    }
    
    /**
     * The overlay built by createWaiting; it is null after destroy.
     */
    private ViewGroup                                       waitingPanel                    =   null;
    
    /**
     * Mirrors whether waitingPanel is VISIBLE; it is changed only inside the synchronized show and
     * hide helpers.
     */
    Boolean visiblewaitingPanel=false;
    /**
     * While true, showWaiting leaves the panel untouched.
     */
    boolean blockVisibleWaitingPanel                                                    =   false;
    
    /**
     * The panel is added to father already hidden, so it appears only after showWaiting(true).
     */
    public WaitingScreen( Context context, ViewGroup father,Utils.ScreenInfo screenInfo ){
    	waitingPanel = this.createWaiting(context, screenInfo);
    	waitingPanel.setVisibility(View.GONE);
    	visiblewaitingPanel=false;
    	father.addView(waitingPanel);
    	this.waitingHide();
    }
    
    /**
     * Uses an AbsoluteLayout so each image gets explicit pixel coordinates and size. If any of the
     * seven resource lookups throws, the error is logged and rethrown as IllegalStateException, so
     * the constructor fails too.
     */
    private AbsoluteLayout createWaiting(Context context,Utils.ScreenInfo screenInfo){
    	AbsoluteLayout waitingLayout = new AbsoluteLayout(context);
        waitingLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        waitingLayout.setBackgroundColor(Color.parseColor(BACK_COLOR_WAITING_SCREEN));
        
        // Only a "GameShortVariant" value of exactly "x" selects the "_pixel" drawables and arrow
        // animations; any other value, including the "" default, selects the plain ones. The
        // sandglass animation is the same in both cases.
        boolean externalDoodles=Game.getGameResource().getString("GameShortVariant", "").compareTo("x")==0;
        
        int idRound,idSand,idSmallArrow,idBigArrow,animSandId,idSmallAnim,idBigAnim;
        try{
       	    idRound =Game.getGameResource().getDrawableId(externalDoodles?NAME_DRAWABLE_ROUND_EXTERNAL_CLOCK:NAME_DRAWABLE_ROUND_SIMPLE_CLOCK);
       		idSand =Game.getGameResource().getDrawableId(externalDoodles?NAME_DRAWABLE_SAND_EXTERNAL_CLOCK:NAME_DRAWABLE_SAND_SIMPLE_CLOCK);
       		idSmallArrow =Game.getGameResource().getDrawableId(externalDoodles?NAME_DRAWABLE_SMALL_ARROW_EXTERNAL:NAME_DRAWABLE_SMALL_ARROW_SIMPLE);
       		idBigArrow =Game.getGameResource().getDrawableId(externalDoodles?NAME_DRAWABLE_BIG_ARROW_EXTERNAL:NAME_DRAWABLE_BIG_ARROW_SIMPLE);
       		
       		animSandId =Game.getGameResource().getAnimId(NAME_ANIM_SAND_GLASS);
       		idSmallAnim=Game.getGameResource().getAnimId(externalDoodles?NAME_ANIM_SMALL_ARROW_EXTERNAL:NAME_ANIM_SMALL_ARROW);
       		idBigAnim=Game.getGameResource().getAnimId(externalDoodles?NAME_ANIM_BIG_ARROW_EXTERNAL:NAME_ANIM_BIG_ARROW);
       		
        } catch(Exception ex){
       		// the waiting screen cannot be built without these resources
       		ex.printStackTrace();Log("resources from HelperLayouts");throw new IllegalStateException(ex);
        }   
        
		Bitmap clock = BitmapFactory.decodeResource( context.getResources(), idRound);
        Bitmap smallArrow = BitmapFactory.decodeResource( context.getResources(), idSmallArrow);
        Bitmap bigArrow = BitmapFactory.decodeResource( context.getResources(), idBigArrow);
        Bitmap glass= BitmapFactory.decodeResource( context.getResources(), idSand);
		
		// Scale grows with the sum of the screen sides: for 1080x1920, (1080+1920)/4000 = 0.75.
		// The widths and heights below are half the bitmap size times that scale, so a
		// 200-pixel-wide clock gives 100*0.75 = 75.
		final float scale = (screenInfo.mScreenWidth + screenInfo.mScreenHeight)/4000.0f;
        float screenCenterX = screenInfo.mScreenWidth/2.0f;
        float screenCenterY = screenInfo.mScreenHeight/2.0f;
        float clockWidth = clock.getWidth()/2.0f*scale;
        float clockHeight= clock.getHeight()/2.0f*scale;
        float textureSandWidth = glass.getWidth()/2.0f*scale;
        float textureSandHeight= glass.getHeight()/2.0f*scale;
                
        // These offsets push the two images apart from the centre, the clock right and up and the
        // sandglass left and down. With clock and sand half-widths of 75 each, offsetX =
        // 150*76/49/4 ≈ 58.
        float offsetX=(clockWidth+textureSandWidth)*76.0f/49.0f/2/2;
        float offsetY=(clockHeight+textureSandHeight)*4.0f/5.0f/2/2;
        
        // The clock box is twice the half-sizes, and its left edge sits at centreX - halfWidth +
        // offsetX, so its centre lies offsetX right of the screen centre. The int casts truncate.
        int clockLeft = (int) (screenCenterX - clockWidth +offsetX); 
        int clockTop = (int) (screenCenterY - clockHeight -offsetY);
        int clockWidthSM = (int) (clockWidth*2.0f);
        int clockHeightSM= (int) (clockHeight*2.0f);
		
		ImageView clockImg= new ImageView(context);
		clockImg.setImageBitmap(clock);
		clockImg.setLayoutParams(new AbsoluteLayout.LayoutParams(clockWidthSM, clockHeightSM,clockLeft,clockTop));
		
                
        // Both arrow images share the clock's exact box so they sit over its face; only their
        // bitmaps and the animations from idSmallAnim and idBigAnim differ.
        ImageView arrowImg= new ImageView(context);
        arrowImg.setImageBitmap(smallArrow);
        arrowImg.setLayoutParams(new AbsoluteLayout.LayoutParams(clockWidthSM, clockHeightSM,clockLeft,clockTop));
        {
        	Animation smallArrowAnim = AnimationUtils.loadAnimation(context, idSmallAnim);
        	arrowImg.setAnimation(smallArrowAnim);
        }
        
		ImageView arrowRotateImg= new ImageView(context);
		arrowRotateImg.setImageBitmap(bigArrow);
		arrowRotateImg.setLayoutParams(new AbsoluteLayout.LayoutParams(clockWidthSM, clockHeightSM,clockLeft,clockTop));
		{
			Animation bigArrowAnim = AnimationUtils.loadAnimation(context, idBigAnim);
			arrowRotateImg.setAnimation(bigArrowAnim);
		}
		        
		// Add order sets drawing order: clock first, then the small arrow, then the big arrow on
		// top.
		waitingLayout.addView(clockImg);
		waitingLayout.addView(arrowImg);
		waitingLayout.addView(arrowRotateImg);
		
        // Mirrors the clock placement: the sandglass centre lies offsetX left of and offsetY below
        // the screen centre.
        int glassLeft = (int) (screenCenterX - textureSandWidth - offsetX); 
        int glassTop = (int) (screenCenterY - textureSandHeight + offsetY);
        
        ImageView sandImg= new ImageView(context);
        sandImg.setImageBitmap(glass);
        sandImg.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (textureSandWidth*2.0f), (int) (textureSandHeight*2.0f), glassLeft, glassTop));

        Animation sandGlassAnim = AnimationUtils.loadAnimation(context, animSandId);
        sandImg.setAnimation(sandGlassAnim);
        waitingLayout.addView(sandImg);
        
        
    	return waitingLayout;
    }
    
    /**
     * Blocking also hides the panel at once, but unblocking does not reshow it; a later
     * showWaiting(true) is needed.
     */
    public void blockWaiting(boolean status){
        blockVisibleWaitingPanel = status;
        if (blockVisibleWaitingPanel)
            waitingHide();
    }
    private boolean waitingShow()
    {
    	// Locks this instance so the flag check and the visibility change happen as one step;
    	// showing while already visible changes nothing.
    	synchronized(this) {
            if (!this.visiblewaitingPanel)
            {
            	waitingPanel.setVisibility(View.VISIBLE);
            	this.visiblewaitingPanel = true;
            }
            return this.visiblewaitingPanel.booleanValue();
        }
    }
    
    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
     */
    private boolean waitingHide() {
        synchronized(this) {
            if (visiblewaitingPanel)
            {
            	waitingPanel.setVisibility(View.GONE);
            	visiblewaitingPanel = false;
            }
            return visiblewaitingPanel.booleanValue();
        }
    }
    
    /**
     * Returns the visibility that results from the helper. While blocked it returns status
     * unchanged without touching the panel, so showWaiting(true) returns true even though the
     * panel stays hidden.
     */
    public boolean showWaiting(boolean status){
        if (blockVisibleWaitingPanel)
            return status;
        return status ? waitingShow() : waitingHide();
    }


    /**
     * Detaches the panel from its parent, drops its children and nulls the field, so a second call
     * does nothing; exceptions are printed and swallowed.
     */
    public void destroy(){
    	
	    try{
	        if(waitingPanel != null){

	            ViewManager father =(ViewManager)waitingPanel.getParent();
	            if(father != null)
	                father.removeView(waitingPanel);
	            waitingPanel.removeAllViews();
	            waitingPanel = null;
	        }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    }
}
