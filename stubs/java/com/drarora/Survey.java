/*
 * Stand-in for the Drarora survey SDK (a survey ad service that is not part of this project).
 * create finds a survey for any publisher id; the survey wall runs it at once to its completion.
 */
package com.drarora;

import android.app.Activity;
import android.content.Context;

public class Survey {
    public enum SurveyAvailability { AVAILABILITY, NOT_AVAILABILITY }

    public enum SurveyEvents { STARTED, COMPLETED, PENDING_COMPLETE, SCREENED, EXITED, TERMINATE }

    public interface SurveyAvailabilityListener {
        void onSurveyAvailable(SurveyAvailability surveyAvailability);
    }

    public interface SurveyStatusListener {
        void onEvent(SurveyEvents surveyEvents);
    }

    private final SurveyOption option;
    private boolean available;

    public Survey(SurveyOption option) {
        this.option = option;
    }

    public void create(Context context, SurveyAvailabilityListener listener) {
        available = option.publisherId != null && !option.publisherId.isEmpty();
        listener.onSurveyAvailable(available ? SurveyAvailability.AVAILABILITY : SurveyAvailability.NOT_AVAILABILITY);
    }

    public void createSurveyWall(Activity activity, SurveyStatusListener listener) {
        if (!available) {
            listener.onEvent(SurveyEvents.EXITED);
            return;
        }
        listener.onEvent(SurveyEvents.STARTED);
        listener.onEvent(SurveyEvents.COMPLETED);
    }
}
