package com.dalbelio.ads;

import android.app.Activity;
import android.os.SystemClock;

import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;
import com.drarora.Survey;
import com.drarora.SurveyOption;

import java.util.Date;
import java.util.Map;

/**
 * Drarora survey-wall adapter that credits one point per completed survey.
 */
public class DraroraImpl  extends AdBase {
    private static final String TAG = "draroraImpl";
    boolean m_enabled = false;
    Survey mSurvey;
     String publisherId;

    public  DraroraImpl(Activity context, IAdsManager listener, Map<String, String> keys) {
        super(context,listener,DraroraImpl.TAG);
        publisherId = keys.get("publisherId_drarora");
        if(!valid(publisherId))   throw new Error("Drarora fail , empty Keys");
        log("publisherId = " + publisherId);
        createSurvey();
    }

    void createSurvey() {
        log("createSurvey");
        SurveyOption surveyOption = new SurveyOption(publisherId);

        // The current date string (second precision) gives each created survey its own content
        // name.
        surveyOption.contentName = new Date().toString();
        if(DEBUG) {
            surveyOption.testing = true;
            surveyOption.preview = "YOUR_DRARORA_PREVIEW_ID";
        }
        mSurvey = new Survey(surveyOption);

        mSurvey.create(m_context, new Survey.SurveyAvailabilityListener() {
            @Override
            public void onSurveyAvailable(Survey.SurveyAvailability surveyAvailability) {
                log("onSurveyAvailable: " + surveyAvailability.toString());

                if (surveyAvailability == Survey.SurveyAvailability.AVAILABILITY) {
                    // m_enabled is only ever set true, so availability persists across survey
                    // recreations.
                    m_enabled =true;
                }
            }
        });
    }

    /**
     * After the first pause, every resume recreates the survey, because m_recreate_on_resume is never
     * reset to false.
     */
    @Override
    public void onResume() {
        log("onResume "+m_recreate_on_resume);
        if(m_recreate_on_resume) createSurvey();
    }

    boolean m_recreate_on_resume =false;
    @Override
     public void onPause() {
        log("onPause");
        m_recreate_on_resume = true;
    }

    /**
     * Starts at construction time, so showOffer() is also ignored during the first 2 s after
     * construction.
     */
    Long m_timer = SystemClock.uptimeMillis();
    @Override
    public boolean hasOffer(){
        return m_enabled;
    }

    @Override
    public void showOffer(){
        // A call within 2 s of the last accepted call is dropped. For example, a call 1500 ms
        // after the last one returns here and does not move m_timer.
        if(SystemClock.uptimeMillis()-m_timer<2*1000) return;
        m_timer = SystemClock.uptimeMillis();

        // The survey wall is created on the UI thread whatever thread showOffer() runs on.
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSurvey.createSurveyWall(m_context, new Survey.SurveyStatusListener() {
                    @Override
                    public void onEvent(Survey.SurveyEvents surveyEvents) {
                        log("surveyEvents: " + surveyEvents);

                        switch (surveyEvents) {
                            //SurveyEvents.STARTED - survey was started
                            //SurveyEvents.COMPLETED - end-user completed the survey
                            //SurveyEvents.PENDING_COMPLETE - user partially completed the survey (partial rewards and return type surveys)
                            //SurveyEvents.SCREENED - end-user was disqualified from the survey
                            //SurveyEvents.EXITED - end-user exited the survey
                            //SurveyEvents.TERMINATE - survey session is terminated (the end-user completed the first partial with a rewards page set to return).
                            case COMPLETED:
                                // Only COMPLETED credits a point. PENDING_COMPLETE and every other
                                // event are only logged.
                                addPoints_(1);
                                m_listener.notify(IAdsManagerCallback.CheckBonus, "drarora");
                                break;
                            default:
                        }
                    }
                });
            }
        });
    }
}
