/*
 * Stand-in for the Drarora survey SDK's survey options (a survey ad service that is not part of
 * this project).
 */
package com.drarora;

public class SurveyOption {
    public final String publisherId;
    public String contentName;
    public boolean testing;
    public String preview;

    public SurveyOption(String publisherId) {
        this.publisherId = publisherId;
    }
}
